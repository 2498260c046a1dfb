package portal.stub;

/** The stand-in server's endpoints for one area of the app. */
final class LifeEndpoints {
    private LifeEndpoints() {
    }

    static void register(PortalServer s) {
    }
}

package portal.stub;

/** The stand-in server's endpoints for one area of the app. */
final class CoreEndpoints {
    private CoreEndpoints() {
    }

    static void register(PortalServer s) {
    }
}

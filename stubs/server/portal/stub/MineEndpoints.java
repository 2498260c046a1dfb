package portal.stub;

/** The stand-in server's endpoints for one area of the app. */
final class MineEndpoints {
    private MineEndpoints() {
    }

    static void register(PortalServer s) {
    }
}

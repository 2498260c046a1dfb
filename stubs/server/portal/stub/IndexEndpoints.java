package portal.stub;

/** The stand-in server's endpoints for one area of the app. */
final class IndexEndpoints {
    private IndexEndpoints() {
    }

    static void register(PortalServer s) {
    }
}

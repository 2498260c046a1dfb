package portal.stub;

/** The stand-in server's endpoints for one area of the app. */
final class VideoEndpoints {
    private VideoEndpoints() {
    }

    static void register(PortalServer s) {
    }
}

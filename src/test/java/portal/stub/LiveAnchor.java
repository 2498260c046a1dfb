package portal.stub;

/**
 * The other side of a live, for tests of the viewers' screens: whether a device listens to the
 * live's room, and the anchor's own device leaving it.
 */
public final class LiveAnchor {
    private LiveAnchor() {
    }

    /** True while some device listens to the live's room (the broker has seen it subscribe). */
    public static boolean listened(String contId) {
        return VideoEndpoints.listened(contId);
    }

    /** The anchor leaves the push screen: the server ends the live and tells its room. */
    public static void leaves(AppDriver app, String contId) {
        // Reads app.server, so call this only while the AppDriver rule is running.
        VideoEndpoints.anchorLeaves(app.server, contId);
    }
}

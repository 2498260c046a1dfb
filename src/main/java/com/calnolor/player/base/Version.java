package com.calnolor.player.base;

/**
 * Shared settings of the player library. SHARE_ICON_URL is the picture shared with a page that
 * names none; the app sets it once it knows its share icon's address (empty until then).
 */
public class Version {
    /**
     * Not final, so the app can assign it at run time. Shares made before that see "".
     */
    public static String SHARE_ICON_URL = "";
}

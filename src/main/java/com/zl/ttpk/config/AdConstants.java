package com.zl.ttpk.config;

public final class AdConstants {
    /** Broadcast that closes an open ad page. */
    public static final String CLOSE_ACTION = "com.zl.cover.action.CLOSE";
    /** Request type of the cover-ad list. */
    public static final int AD_REQUEST_TYPE = 1;
    /** Preferences file that keeps the show-at-screen-on setting. */
    public static final String SCREEN_ON_KEY = "zl_cover_screen_on";
    /** Key of the show-at-screen-on setting. */
    public static final String SCREEN_ON_SHOW_KEY = "show_at_screen_on";
}

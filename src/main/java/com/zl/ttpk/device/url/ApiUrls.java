package com.zl.ttpk.device.url;

public final class ApiUrls {
    /** System property holding the ad server's base address. */
    public static final String SERVER_PROPERTY = "zl.ad.server";

    public static String getCoverScreenAdListUrl() {
        return System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8080") + "/cover/list";
    }
}

package com.zl.ttpk.device.url;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestBuilder {
    /**
     * The body of an ad request: the request type and the package name of the app that asks.
     */
    public static JSONObject buildRequest(Context context, int type) {
        JSONObject request = new JSONObject();
        try {
            request.put("type", type);
            request.put("package", context.getPackageName());
        } catch (JSONException e) {
        }
        return request;
    }
}

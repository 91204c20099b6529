/*
 * Mutable result of HttpPoster.post holding the status code, the body text and any caught
 * exception.
 */
package com.zl.ttpk.c.net;

public final class HttpResult {

    public Exception exception;
    public int statusCode;
    public String body;

    @Override
    public final String toString() {
        // Example output: {statusCode: 0, exception: <exception text>,body: null}; the exception
        // part appears only when one is set.
        StringBuilder sb = new StringBuilder()
                .append("{")
                .append("statusCode").append(": ").append(statusCode)
                .append(", ");
                if (null != exception) {
                    sb.append("exception").append(": ").append(exception)
                    .append(",");
                }
                sb.append("body").append(": ").append(body)
                .append("}");
        return sb.toString();
    }
}

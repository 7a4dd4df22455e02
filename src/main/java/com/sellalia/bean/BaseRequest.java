/*
 * Request base with fixed empty session key and channel id, plus an editable comment.
 */
package com.sellalia.bean;

public class BaseRequest {
    public final String sessionKey = "";
    public final String channelId = "";
    public String comment = "";
}

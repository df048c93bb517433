/*
 * Sends a pride action for one article to "article/prideArticle", using the cached user id as uid
 * and an isPride value fixed at 2. Server code "200014" maps to 2002, and all other failures map
 * to 2001.
 */
package com.zenvator.humanities.api.article;

import android.content.Context;

import app.request.HttpRequestTask;

public class PrideArticleRequest extends HttpRequestTask<Void> {

    public PrideArticleRequest(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "article/prideArticle");
    }

    public void setArticleId(String id) {
        // The uid is read from the cache each time the setter runs.
        putStringParam("uid", getCache().getString("userId"));
        putStringParam("articleId", id);
        // The value is always 2; this request has no way to send another value.
        putIntParam("isPride",2);
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        if ("200014".equals(code)) {
            callbackFailure(sysTime, message, 2002);
        } else {
            callbackFailure(sysTime, message, 2001);
        }
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        // The result is always null; only the message reaches the caller.
        callbackSuccess(sysTime, message, null);
    }
}

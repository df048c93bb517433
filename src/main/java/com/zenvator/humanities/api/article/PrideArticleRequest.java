package com.zenvator.humanities.api.article;

import android.content.Context;

import app.request.HttpRequestTask;

public class PrideArticleRequest extends HttpRequestTask<Void> {

    public PrideArticleRequest(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "article/prideArticle");
    }

    /**
     * The user id is read from the cache at this point, not when the request is sent.
     */
    public void setArticleId(String id) {
        putStringParam("uid", getCache().getString("userId"));
        putStringParam("articleId", id);
        // isPride is always sent as 2; this class offers no way to send any other value.
        putIntParam("isPride",2);
    }

    @Override
    protected void onFailure(String errorCode, String errorMsg, String apiName, String rawData) {
        if ("200014".equals(errorCode)) {
            callbackFailure(apiName, rawData, 2002);
        } else {
            callbackFailure(apiName, rawData, 2001);
        }
    }

    @Override
    protected void onSuccess(String responseMark, String responseDetail, String apiName, String rawData) {
        // The result is always null; only the raw data reaches the caller.
        callbackSuccess(apiName, rawData, null);
    }
}

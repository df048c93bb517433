/*
 * Submits feedback text together with the current user id read from the cache. On success it
 * returns a localized confirmation instead of the server message, and it reports every failure
 * code as 2001.
 */
package com.zenvator.humanities.notice;

import android.content.Context;

import app.request.HttpRequestTask;
import com.zenvator.humanities.R;

/**
 * 意见反馈
 */

public class FeedbackRequest extends HttpRequestTask<Void> {

    public FeedbackRequest(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "feedback/submitFeedback");
    }

    public void setContent(String content) {
        // The user id is read from the cache when setContent is called, not when the request is
        // sent.
        putStringParam("uid", getCache().getString("userId"));
        putStringParam("content", content);
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        callbackFailure(sysTime, message, 2001);
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        // The success callback carries the localized confirmation text in the position where other
        // requests pass msg.
        callbackSuccess(sysTime, getString(R.string.success_submit), null);
    }
}

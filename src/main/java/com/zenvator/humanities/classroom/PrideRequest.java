/*
 * Sends a like for one class id and returns no data; setClassId puts the id into the classId
 * parameter.
 */
package com.zenvator.humanities.classroom;

import android.content.Context;

import app.request.HttpRequestTask;

/**
 * 点赞
 */

public class PrideRequest extends HttpRequestTask<Void> {

    public PrideRequest(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "classroom/pride");
    }

    public void setClassId(String id) {
        putStringParam("classId", id);
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        // Server code 400001 is reported as 2002; any other code, including null, is reported as
        // 2001.
        if ("400001".equals(code)) {
            callbackFailure(sysTime, message, 2002);
        } else {
            callbackFailure(sysTime, message, 2001);
        }
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        // There is no payload, and message is passed back unchanged.
        callbackSuccess(sysTime, message, null);
    }
}

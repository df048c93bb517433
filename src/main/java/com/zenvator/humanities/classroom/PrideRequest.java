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
    protected void onFailure(String code, String msg, String action, String userInfo) {
        // Server code 400001 maps to 2002 and every other code maps to 2001.
        if ("400001".equals(code)) {
            callbackFailure(action, userInfo, 2002);
        } else {
            callbackFailure(action, userInfo, 2001);
        }
    }

    @Override
    protected void onSuccess(String code, String msg, String action, String userInfo) {
        // There is no payload, and userInfo is passed back unchanged.
        callbackSuccess(action, userInfo, null);
    }
}

/*
 * Stores or un-stores a class. The endpoint is chosen once in the constructor from the store flag,
 * and the same flag picks the confirmation text on success.
 */
package com.zenvator.humanities.classroom;

import android.content.Context;

import app.request.HttpRequestTask;
import com.zenvator.humanities.R;

/**
 * 收藏
 */

public class StoreRequest extends HttpRequestTask<Void> {

    private boolean store;

    public StoreRequest(Context context, boolean store) {
        // true selects classroom/store and false selects classroom/noStore; the choice cannot
        // change after construction.
        super(context, "ip_port", "yxrw/openapi/v1/", store ? "classroom/store" : "classroom/noStore");
        this.store = store;
    }

    public void setClassId(String id) {
        putStringParam("classId", id);
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        if ("400001".equals(code)) {
            callbackFailure(sysTime, message, 2002);
        } else {
            callbackFailure(sysTime, message, 2001);
        }
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        // The server message is replaced by the localized text that matches the action.
        callbackSuccess(sysTime, getString(store ? R.string.success_store : R.string.success_nostore), null);
    }
}

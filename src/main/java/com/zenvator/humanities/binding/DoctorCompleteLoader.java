/*
 * Submits a doctor's profile completion to user/completeDoctor. The response body is ignored, so
 * success only signals that the server accepted it.
 */
package com.zenvator.humanities.binding;

import android.content.Context;
import android.text.TextUtils;

import app.request.HttpRequestTask;
import app.userconfig.UserConfig;

import com.zenvator.humanities.model.Department;

import java.util.List;

public class DoctorCompleteLoader extends HttpRequestTask<List<Department>> {

    public DoctorCompleteLoader(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "user/completeDoctor");
    }

    public void setDoctorInfo(String name, String hospitalId, String departId) {
        putStringParam("doctorName", name);
        // The mobile number is read from the shared UserConfig under bindMobile, the key
        // DoctorLoader writes after loading a doctor, so that load must run first.
        UserConfig config = getCache();
        putStringParam("areaId", "110000");
        putStringParam("hospitalId", hospitalId);
        putStringParam("mobile", config.getString("bindMobile"));
        if (!TextUtils.isEmpty(departId)) {
            putStringParam("departId", departId);
        }
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        // Although the task is typed as List<Department>, success always delivers null.
        callbackSuccess(sysTime, message, null);
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        callbackFailure(sysTime, message, 2001);
    }
}

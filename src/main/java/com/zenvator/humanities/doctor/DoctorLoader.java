/*
 * Loads the signed-in doctor's profile from user/queryDoctor, shows the login dialog while it
 * runs, and keeps the shared UserConfig in step with the result. On success it writes the id,
 * name, avatar, mobile and status to the cache and delivers a full Doctor. On any failure, from
 * the server or from parsing, it clears the cached user data. Other loaders read this cache, for
 * example DoctorCompleteLoader reads the bindMobile value.
 */
package com.zenvator.humanities.doctor;

import android.app.Dialog;
import android.content.Context;

import app.request.HttpRequestTask;
import app.userconfig.UserConfig;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.humanities.R;
import com.zenvator.humanities.model.Doctor;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorLoader extends HttpRequestTask<Doctor> {
    /**
     * Obtained once in the constructor from getCache(), and used both to store profile fields and
     * to clear them on failure.
     */
    private UserConfig cache;

    public DoctorLoader(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "user/queryDoctor");
        cache = getCache();
    }

    @Override
    protected Dialog createDialog() {
        return HttpRequestTask.createLoginDialog(getContext());
    }

    @Override
    protected boolean isPlain() {
        return false;
    }

    /**
     * Every failure path in this class goes through this override, including the parse-error
     * branch in onSuccess, so any failed load also wipes the cached user. The base callback runs
     * first, and the data is cleared after it.
     */
    @Override
    public void callbackFailure(String sysTime, String msg, int failureCode) {
        super.callbackFailure(sysTime, msg, failureCode);
        // 清除登录用户信息
        cache.clearUserData();
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        try {
            JSONObject result = new JSONObject(response);
            // doctor
            JSONObject json = JsonUtils.optJsonObject(result, "doctor");
            Doctor doctor = new Doctor();
            // id
            String id = JsonUtils.optString(json, "id");
            doctor.setId(id);
            // The cache is written one field at a time before callbackSuccess, so when success is
            // reported the cache already holds the new profile.
            cache.putString("userId", id);
            // name
            String userName = JsonUtils.optString(json, "doctorName");
            doctor.setDoctorName(userName);
            cache.putString("userName", userName);
            // userAvatar
            String userAvatar = JsonUtils.optString(json, "originalAvatar");
            cache.putString("userAvatar", userAvatar);
            // bindMobile
            String bindMobile = JsonUtils.optString(json, "mobile");
            cache.putString("bindMobile", bindMobile);
            doctor.setAvatar(userAvatar);
            // userStatus
            String userStatus = JsonUtils.optString(json, "status");
            doctor.setStatus(userStatus);
            cache.putString("userStatus", userStatus);
            // 信息补全
            doctor.setAreaId(JsonUtils.optString(json, "areaId"));
            doctor.setBirthday(JsonUtils.optString(json, "birthday"));
            doctor.setCreateTime(JsonUtils.optString(json, "createTime"));
            doctor.setCreateType(JsonUtils.optString(json, "createType"));
            doctor.setCreateUserId(JsonUtils.optString(json, "createUserId"));
            doctor.setDepartId(JsonUtils.optString(json, "departId"));
            doctor.setDepartName(JsonUtils.optString(json, "departName"));
            doctor.setDoctorTitle(JsonUtils.optString(json, "doctorTitle"));
            doctor.setDoctorTitleName(JsonUtils.optString(json, "doctorTitleName"));
            // Gender becomes a localized label: 1 gives R.string.male, 2 gives R.string.female,
            // and any other value, such as 0 or 3, gives an empty string.
            int gender = JsonUtils.optInt(json, "gender");
            if (1 == gender) {
                doctor.setGender(getString(R.string.male));
            } else if (2 == gender) {
                doctor.setGender(getString(R.string.female));
            } else {
                doctor.setGender("");
            }
            doctor.setHospitalId(JsonUtils.optString(json, "hospitalId"));
            doctor.setHospitalName(JsonUtils.optString(json, "hospitalName"));
            doctor.setTeachTitle(JsonUtils.optString(json, "teachTitle"));
            doctor.setTeachTitleName(JsonUtils.optString(json, "teachTitleName"));
            callbackSuccess(sysTime, message, doctor);
        } catch (JSONException e) {
            Logger.logException(e);
            // A parse error passes an empty message instead of the server's.
            callbackFailure(sysTime, "", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        callbackFailure(sysTime, message, 2001);
    }
}

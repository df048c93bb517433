/*
 * Reads the doctor notification settings as two lists and returns them in one map, under sortList
 * (integers from sort) and subjectList (strings from subject). Both keys are always present, and a
 * missing array gives an empty list. Server failures and JSON parse errors both report code 2001.
 */
package com.zenvator.humanities.notice;

import android.content.Context;

import app.util.JsonUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.request.HttpRequestTask;

/**
 * 获取医生通知
 */

public class DoctorNotifyRequest extends HttpRequestTask<Map<String, Object>> {

    public DoctorNotifyRequest(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "jpush/getDoctorNotify");
    }

    @Override
    protected boolean isPlain() {
        return false;
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        callbackFailure(sysTime, message, 2001);
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        try {
            // The values are typed as Object, so callers must cast them back to List<Integer> or
            // List<String> according to the key.
            Map<String, Object> result = new HashMap<>();
            JSONObject jsonObject = new JSONObject(response);
            List<Integer> intList = new ArrayList<>();
            JSONArray jsonArray = JsonUtils.optJsonArray(jsonObject, "sort");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // org.json's optInt turns an entry it cannot read as a number into 0; for
                    // example, sort [3, "x"] gives [3, 0].
                    intList.add(jsonArray.optInt(i));
                }
            }
            result.put("sortList", intList);
            List<String> stringList = new ArrayList<>();
            JSONArray jsonStrArray = JsonUtils.optJsonArray(jsonObject, "subject");
            if (jsonStrArray != null) {
                for (int i = 0; i < jsonStrArray.length(); i++) {
                    // optString converts non-string entries to text, so numeric entries are kept
                    // as their string form.
                    stringList.add(jsonStrArray.optString(i));
                }
            }
            result.put("subjectList", stringList);
            callbackSuccess(sysTime, message, result);
        } catch (JSONException e) {
            Logger.logException(e);
            // A parse error is reported with an empty msg instead of the one passed in, and
            // with no partial result.
            callbackFailure(sysTime, "", 2001);
        }
    }
}

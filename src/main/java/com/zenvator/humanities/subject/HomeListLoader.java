/*
 * Loads a list of subjects and picks the endpoint by mode: 1 uses subject/querySubject, and any
 * other value uses classroom/classroomHome. Both responses are parsed the same way, reading id and
 * subjectName from each object in a "subjects" array into a SubjectInfo.
 */
package com.zenvator.humanities.subject;

import android.content.Context;

import app.model.SubjectInfo;
import app.request.HttpRequestTask;
import app.util.JsonUtils;
import app.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeListLoader extends HttpRequestTask<ArrayList<SubjectInfo>> {
    /**
     * Kept so that isPlain follows the same choice the constructor made for the endpoint.
     */
    private int mode;

    public HomeListLoader(Context context, int mode) {
        super(context, "ip_port", "yxrw/openapi/v1/", mode == 1 ? "subject/querySubject" : "classroom/classroomHome");
        this.mode = mode;
    }

    @Override
    protected boolean isPlain() {
        // Ties isPlain to the endpoint: mode 1 returns true, while a mode of 2 or 0 returns false,
        // matching classroom/classroomHome.
        return mode == 1;
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        try {
            JSONObject result = new JSONObject(response);
            ArrayList<SubjectInfo> list = new ArrayList<>();
            // A missing array gives an empty list rather than a failure, and entries for which
            // optJsonObjectAt gives null are skipped.
            JSONArray array = JsonUtils.optJsonArray(result, "subjects");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = JsonUtils.optJsonObjectAt(array, i);
                    if (json != null) {
                        SubjectInfo subjectInfo = new SubjectInfo();
                        // id
                        subjectInfo.setId(JsonUtils.optString(json, "id"));
                        // subjectName
                        subjectInfo.setSubjectName(JsonUtils.optString(json, "subjectName"));
                        list.add(subjectInfo);
                    }
                }
            }
            callbackSuccess(sysTime, message, list);
        } catch (JSONException e) {
            Logger.logException(e);
            callbackFailure(sysTime, "", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        callbackFailure(sysTime, message, 2001);
    }
}

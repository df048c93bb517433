/*
 * Requests the activities of one subject from activity/queryActivites and turns each object in the
 * response's "activites" array into a MsgBean. Callers set subjectId and lastId before the task
 * runs. The base HttpRequestTask then calls onSuccess or onFailure, and each of them reports the
 * result through callbackSuccess or callbackFailure.
 */
package com.zenvator.humanities.activity;

import android.content.Context;

import app.request.HttpRequestTask;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.humanities.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListLoader extends HttpRequestTask<List<MsgBean>> {

    public ActivityListLoader(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "activity/queryActivites");
    }

    /**
     * Puts both parameters every time with no empty check, unlike the optional departName in
     * DepartListLoader.
     */
    public void setSubjectIdAndLastId(String subjectId, String lastId) {
        putStringParam("subjectId", subjectId);
        putStringParam("lastId", lastId);
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        try {
            JSONObject result = new JSONObject(response);
            List<MsgBean> list = new ArrayList<MsgBean>();
            // A missing array is not an error: the loop is skipped and an empty list still goes to
            // callbackSuccess.
            JSONArray array = JsonUtils.optJsonArray(result, "activites");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Entries for which optJsonObjectAt gives null are skipped, so three entries
                    // with one such gap deliver a list of two.
                    JSONObject json = JsonUtils.optJsonObjectAt(array, i);
                    if (json != null) {
                        //"activites":[{"subjectId": "页面分类id","subjectName":"分类名称","id": "活动id","title": "活动标题","createTime": "活动创建时间"
                        MsgBean msgBean = new MsgBean();
                        //subjectId
                        msgBean.setSubjectId(JsonUtils.optString(json, "subjectId"));
                        //subjectName
                        msgBean.setSubjectName(JsonUtils.optString(json, "subjectName"));
                        //id
                        msgBean.setId(JsonUtils.optString(json, "id"));
                        //title
                        msgBean.setTitle(JsonUtils.optString(json, "title"));
                        //createTime
                        msgBean.setCreateTime(JsonUtils.optLong(json, "createTime"));
                        list.add(msgBean);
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
        // Server failures keep the server's message but use the same code 2001 as a parse failure,
        // which passes an empty message.
        callbackFailure(sysTime, message, 2001);
    }
}

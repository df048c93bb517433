/*
 * Loads the per-subject activity list from activity/querySubjectActivity, and no request
 * parameters are set here. Each element of the "activites" array carries subject fields at its top
 * level and the activity in a nested "activity" object. Both levels are flattened into one
 * MsgBean, so each bean pairs a subject and its picture with one activity.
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

public class SubjectActivityListLoader extends HttpRequestTask<List<MsgBean>> {

    public SubjectActivityListLoader(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "activity/querySubjectActivity");
    }


    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        try {
            JSONObject result = new JSONObject(response);
            List<MsgBean> list = new ArrayList<MsgBean>();
            // When the array is absent the loop is skipped, and an empty list still goes to
            // callbackSuccess rather than to a failure.
            JSONArray array = JsonUtils.optJsonArray(result, "activites");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Entries for which optJsonObjectAt yields null are dropped, so the result can
                    // be shorter than the array.
                    JSONObject json = JsonUtils.optJsonObjectAt(array, i);
                    if (json != null) {
                        //"activites": [{"subjectId": "页面分类id","subjectName":"专题名称","subjectPicture": "专题海报","activity":{"id": "活动id","title": "活动标题","createTime": "活动创建时间"}}]
                        MsgBean msgBean = new MsgBean();
                        //subjectId
                        msgBean.setSubjectId(JsonUtils.optString(json, "subjectId"));
                        //subjectName
                        msgBean.setSubjectName(JsonUtils.optString(json, "subjectName"));
                        //subjectPicture
                        msgBean.setSubjectPicture(JsonUtils.optString(json, "subjectPicture"));
                        // The id, title and createTime below come from this nested object, not the
                        // outer entry, so the bean's id is the activity's while its subjectId
                        // belongs to the outer entry.
                        JSONObject activityJson = JsonUtils.optJsonObject(json, "activity");
                        //id
                        msgBean.setId(JsonUtils.optString(activityJson, "id"));
                        //title
                        msgBean.setTitle(JsonUtils.optString(activityJson, "title"));
                        //createTime
                        msgBean.setCreateTime(JsonUtils.optLong(activityJson, "createTime"));
                        list.add(msgBean);
                    }
                }
            }
            callbackSuccess(sysTime, message, list);
        } catch (JSONException e) {
            Logger.logException(e);
            // A body that fails to parse reports code 2001 with an empty message.
            callbackFailure(sysTime, "", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        callbackFailure(sysTime, message, 2001);
    }
}

/*
 * Fetches one activity by id from activity/queryActivity and maps the response's "activity" object
 * into a single MsgBean. Of the activity loaders, only this one also fills the url. The caller
 * sets activityId before the request runs.
 */
package com.zenvator.humanities.activity;

import android.content.Context;

import app.request.HttpRequestTask;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.humanities.model.MsgBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLoader extends HttpRequestTask<MsgBean> {

    public ActivityLoader(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "activity/queryActivity");
    }

    public void setActivityId(String activityId) {
        putStringParam("activityId", activityId);
    }

    @Override
    protected boolean isPlain() {
        return false;
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        try {
            MsgBean msgBean = new MsgBean();
            JSONObject result = new JSONObject(response);
            // Unlike the list loaders, nothing checks this object for null before its fields are
            // read, and the bean is delivered whatever it holds.
            JSONObject json = JsonUtils.optJsonObject(result, "activity");
            //"activity":{"subjectId": "页面分类id","subjectName":"专题名称","id": "活动id","title": "活动标题","url": "活动链接","createTime": "活动创建时间"}
            //subjectId
            msgBean.setSubjectId(JsonUtils.optString(json, "subjectId"));
            //subjectName
            msgBean.setSubjectName(JsonUtils.optString(json, "subjectName"));
            //id
            msgBean.setId(JsonUtils.optString(json, "id"));
            //title
            msgBean.setTitle(JsonUtils.optString(json, "title"));
            //url
            msgBean.setUrl(JsonUtils.optString(json, "url"));
            //createTime
            msgBean.setCreateTime(JsonUtils.optLong(json, "createTime"));
            callbackSuccess(sysTime, message, msgBean);
        } catch (JSONException e) {
            Logger.logException(e);
            // A body that fails to parse reports code 2001 with an empty message, while onFailure
            // uses the same code with the server's message.
            callbackFailure(sysTime, "", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        callbackFailure(sysTime, message, 2001);
    }
}

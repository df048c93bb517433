/*
 * Fetches one course by id and returns it as a CourseFile with its related courses attached.
 * setCourseId sets the id parameter. onSuccess fills the main file from the nested classroom
 * object, then builds a second list from the top-level list array and attaches it with setList
 * before the callback. onFailure maps server code 400001 to 2002 and any other code to 2001, and
 * JSON parse errors also give 2001.
 */
package com.zenvator.humanities.classroom;

import android.content.Context;

import app.util.JsonUtils;
import app.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.request.HttpRequestTask;
import com.zenvator.humanities.model.CourseFile;

/**
 * 课件信息
 */

public class CourseRequest extends HttpRequestTask<CourseFile> {

    public CourseRequest(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "classroom/queryCourse");
    }

    /**
     * 课程编号
     */
    public void setCourseId(String id) {
        // The value is sent as the id parameter; onSuccess does not compare it with the id of the
        // returned course.
        putStringParam("id", id);
    }

    @Override
    protected boolean isPlain() {
        return false;
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        // Calling equals on the literal means a null code is reported as 2001 rather than
        // throwing.
        if ("400001".equals(code)) {
            callbackFailure(sysTime, message, 2002);
        } else {
            callbackFailure(sysTime, message, 2001);
        }
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Course fields are read from the classroom object, while the related courses come
            // from list, which sits next to it at the top level.
            JSONObject jsonObj = JsonUtils.optJsonObject(jsonObject, "classroom");
            CourseFile courseFile = new CourseFile();
            courseFile.setId(JsonUtils.optString(jsonObj, "id"));
            courseFile.setTitle(JsonUtils.optString(jsonObj, "title"));
            courseFile.setSubjectId(JsonUtils.optString(jsonObj, "subjectId"));
            courseFile.setCourseDesc(JsonUtils.optString(jsonObj, "courseDesc"));
            courseFile.setFileUrl(JsonUtils.optString(jsonObj, "fileUrl"));
            // fileSize and createTime are read as longs, and the other numeric fields as ints.
            courseFile.setFileSize(JsonUtils.optLong(jsonObj, "fileSize"));
            courseFile.setFileType(JsonUtils.optInt(jsonObj, "fileType"));
            courseFile.setThumbPicture(JsonUtils.optString(jsonObj, "thumbPicture"));
            courseFile.setReadCount(JsonUtils.optInt(jsonObj, "readCount"));
            courseFile.setPrideCount(JsonUtils.optInt(jsonObj, "prideCount"));
            // Only the value 2 counts as stored or liked.
            courseFile.setStore(JsonUtils.optInt(jsonObj, "isStore") == 2);
            courseFile.setPride(JsonUtils.optInt(jsonObj, "isPride") == 2);
            courseFile.setCreateTime(JsonUtils.optLong(jsonObj, "createTime"));
            // The related list is created even when list is missing, so setList always receives a
            // non-null, possibly empty list.
            ArrayList<CourseFile> relatedList = new ArrayList<>();
            JSONArray jsonArray = JsonUtils.optJsonArray(jsonObject, "list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj2 = JsonUtils.optJsonObjectAt(jsonArray, i);
                    // Non-object entries in list are skipped rather than failing the whole parse.
                    if (jsonObj2 == null) continue;
                    CourseFile file = new CourseFile();
                    file.setId(JsonUtils.optString(jsonObj2, "id"));
                    file.setTitle(JsonUtils.optString(jsonObj2, "title"));
                    file.setSubjectId(JsonUtils.optString(jsonObj2, "subjectId"));
                    file.setCourseDesc(JsonUtils.optString(jsonObj2, "courseDesc"));
                    file.setFileUrl(JsonUtils.optString(jsonObj2, "fileUrl"));
                    file.setFileSize(JsonUtils.optLong(jsonObj2, "fileSize"));
                    file.setFileType(JsonUtils.optInt(jsonObj2, "fileType"));
                    file.setThumbPicture(JsonUtils.optString(jsonObj2, "thumbPicture"));
                    file.setReadCount(JsonUtils.optInt(jsonObj2, "readCount"));
                    file.setPrideCount(JsonUtils.optInt(jsonObj2, "prideCount"));
                    // Related items get the store flag but not the pride flag, unlike the main
                    // course above.
                    file.setStore(JsonUtils.optInt(jsonObj2, "isStore") == 2);
                    file.setCreateTime(JsonUtils.optLong(jsonObj2, "createTime"));

                    relatedList.add(file);
                }
            }
            courseFile.setList(relatedList);
            // On success, the server message is passed through unchanged.
            callbackSuccess(sysTime, message, courseFile);
        } catch (JSONException e) {
            Logger.logException(e);
            // A parse error is reported with an empty msg instead of the one passed in.
            callbackFailure(sysTime, "", 2001);
        }
    }
}

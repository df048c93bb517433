/*
 * Fetches one page of course files for a subject and returns them as a flat list. setQueryParams
 * puts subjectId and lastId into the request parameters, and onSuccess turns each object in the
 * classroom array into a CourseFile. onFailure maps server code 400001 to 2002 and every other
 * code to 2001.
 */
package com.zenvator.humanities.classroom;

import android.content.Context;

import app.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.request.HttpRequestTask;
import com.zenvator.humanities.model.CourseFile;

/**
 * 课件分页列表
 */

public class ClassroomListRequest extends HttpRequestTask<ArrayList<CourseFile>> {

    public ClassroomListRequest(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "classroom/queryClassroom");
    }

    /**
     * Both values are passed on unchanged, so the caller chooses the subject and the paging
     * position.
     */
    public void setQueryParams(String subjectId, String lastId) {
        putStringParam("subjectId", subjectId);
        putStringParam("lastId", lastId);
    }

    @Override
    protected boolean isPlain() {
        return false;
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        // Calling equals on the literal means a null code falls through to 2001 instead of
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
            ArrayList<CourseFile> returnList = new ArrayList<>();
            JSONArray jsonArray = JsonUtils.optJsonArray(jsonObject, "classroom");
            // A missing classroom array still ends in success, with an empty list.
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = JsonUtils.optJsonObjectAt(jsonArray, i);
                    // Non-object entries are skipped, so the list can be shorter than the array.
                    if (jsonObj == null) continue;
                    CourseFile courseFile = new CourseFile();
                    courseFile.setId(JsonUtils.optString(jsonObj, "id"));
                    courseFile.setTitle(JsonUtils.optString(jsonObj, "title"));
                    courseFile.setSubjectId(JsonUtils.optString(jsonObj, "subjectId"));
                    courseFile.setCourseDesc(JsonUtils.optString(jsonObj, "courseDesc"));
                    courseFile.setFileUrl(JsonUtils.optString(jsonObj, "fileUrl"));
                    courseFile.setFileSize(JsonUtils.optLong(jsonObj, "fileSize"));
                    courseFile.setFileType(JsonUtils.optInt(jsonObj, "fileType"));
                    courseFile.setThumbPicture(JsonUtils.optString(jsonObj, "thumbPicture"));
                    courseFile.setReadCount(JsonUtils.optInt(jsonObj, "readCount"));
                    courseFile.setPrideCount(JsonUtils.optInt(jsonObj, "prideCount"));
                    // Only isStore equal to 2 marks the file as stored; this request sets neither
                    // the pride flag nor the subject name.
                    courseFile.setStore(JsonUtils.optInt(jsonObj, "isStore") == 2);
                    courseFile.setCreateTime(JsonUtils.optLong(jsonObj, "createTime"));

                    returnList.add(courseFile);
                }
            }
            callbackSuccess(sysTime, message, returnList);
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error is reported with an empty msg and no partial list.
            callbackFailure(sysTime, "", 2001);
        }
    }
}

/*
 * Calls the classroom home endpoint and turns its JSON into a map from subject id to that
 * subject's course files. onSuccess first reads the subjects array into an id-to-name map and
 * syncs the subject list cached under key 2 with it. It then walks the classrooms array, keeping
 * only entries whose subjectId has a non-empty name in that map, and builds a CourseFile for each
 * item in their data array. Server failures and JSON parse errors are both reported with code
 * 2001.
 */
package com.zenvator.humanities.classroom;

import android.content.Context;
import android.text.TextUtils;

import app.model.SubjectInfo;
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
import com.zenvator.humanities.model.CourseFile;

/**
 * 课堂首页
 */

public class ClassroomHomeRequest extends HttpRequestTask<Map<String, List<CourseFile>>> {

    public ClassroomHomeRequest(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "classroom/classroomHome");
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
            JSONObject jsonObject = new JSONObject(response);
            // Maps each subject id to its name. It decides which classrooms are kept and which
            // subject name each course gets; if subjects is missing it stays empty, and every
            // classroom is then skipped.
            Map<String, String> subjectMap = new HashMap<>();
            JSONArray jsonArray = JsonUtils.optJsonArray(jsonObject, "subjects");
            if (jsonArray != null) {
                ArrayList<SubjectInfo> subjectList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = JsonUtils.optJsonObjectAt(jsonArray, i);
                    // Entries that are not JSON objects are skipped, so they reach neither the
                    // cache nor the map.
                    if (jsonObj == null) continue;
                    SubjectInfo subjectInfo = new SubjectInfo();
                    subjectInfo.setId(JsonUtils.optString(jsonObj, "id"));
                    subjectInfo.setSubjectName(JsonUtils.optString(jsonObj, "subjectName"));
                    subjectList.add(subjectInfo);

                    // With duplicate ids, the later entry's name replaces the earlier one.
                    subjectMap.put(subjectInfo.getId(), subjectInfo.getSubjectName());
                }
                // The first pass saves the whole list under key 2 and sets the flag. After that,
                // this branch only removes cached subjects whose id the server no longer returns;
                // for example, cached ids 1, 2, 3 against server ids 1, 3 removes 2.
                if (!getCache().hasCourseSubject()) {
                    getCache().saveArticleSubjects(2, subjectList);
                    getCache().setHasCourseSubject();
                } else {
                    // 删除服务端已不存在的科目
                    List<SubjectInfo> cachedSubjects = getCache().getArticleSubjects(2);
                    for (SubjectInfo subjectInfo : cachedSubjects) {
                        if (!subjectMap.containsKey(subjectInfo.getId())) {
                            getCache().removeArticleSubject(2, subjectInfo);
                        }
                    }
                }
            }
            Map<String, List<CourseFile>> subjectCourseMap = new HashMap<>();
            jsonArray = JsonUtils.optJsonArray(jsonObject, "classrooms");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = JsonUtils.optJsonObjectAt(jsonArray, i);
                    if (jsonObj == null) continue;
                    String subjectId = JsonUtils.optString(jsonObj, "subjectId");
                    String subjectName = subjectMap.get(subjectId);
                    // isEmpty catches both an id missing from the map (null) and a subject with an
                    // empty name. For example, subjects {1: History} with classrooms for subjectId
                    // 1 and 3 keeps only 1.
                    if (TextUtils.isEmpty(subjectName)) {
                        continue;
                    }
                    List<CourseFile> courseList = new ArrayList<>();
                    JSONArray jsonArray2 = JsonUtils.optJsonArray(jsonObj, "data");
                    if (jsonArray2 != null) {
                        for (int j = 0; j < jsonArray2.length(); j++) {
                            JSONObject jsonObj2 = JsonUtils.optJsonObjectAt(jsonArray2, j);
                            if (jsonObj2 == null) continue;
                            CourseFile courseFile = new CourseFile();
                            courseFile.setId(JsonUtils.optString(jsonObj2, "id"));
                            // The name comes from the enclosing classroom entry's subject, while
                            // subjectId is read from the course item itself.
                            courseFile.setSubjectName(subjectName);
                            courseFile.setTitle(JsonUtils.optString(jsonObj2, "title"));
                            courseFile.setSubjectId(JsonUtils.optString(jsonObj2, "subjectId"));
                            courseFile.setCourseDesc(JsonUtils.optString(jsonObj2, "courseDesc"));
                            courseFile.setFileUrl(JsonUtils.optString(jsonObj2, "fileUrl"));
                            courseFile.setFileSize(JsonUtils.optLong(jsonObj2, "fileSize"));
                            courseFile.setFileType(JsonUtils.optInt(jsonObj2, "fileType"));
                            courseFile.setThumbPicture(JsonUtils.optString(jsonObj2, "thumbPicture"));
                            courseFile.setReadCount(JsonUtils.optInt(jsonObj2, "readCount"));
                            courseFile.setPrideCount(JsonUtils.optInt(jsonObj2, "prideCount"));
                            // Only the value 2 marks a course as stored or liked; any other value
                            // gives false.
                            courseFile.setStore(JsonUtils.optInt(jsonObj2, "isStore") == 2);
                            courseFile.setPride(JsonUtils.optInt(jsonObj2, "isPride") == 2);
                            courseFile.setCreateTime(JsonUtils.optLong(jsonObj2, "createTime"));

                            courseList.add(courseFile);
                        }
                    }

                    // A repeated subjectId replaces the earlier list, and a classroom with no data
                    // array still maps to an empty list.
                    subjectCourseMap.put(subjectId, courseList);
                }
            }
            callbackSuccess(sysTime, message, subjectCourseMap);
        } catch (JSONException e) {
            Logger.logException(e);
            // The partial map is discarded, and the server message is replaced by an empty string.
            callbackFailure(sysTime, "", 2001);
        }
    }
}

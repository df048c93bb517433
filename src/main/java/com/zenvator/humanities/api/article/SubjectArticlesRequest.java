/*
 * Lists the articles of one subject from "subject/queryArticles" and parses the "articles" array
 * into Article objects. Both parameters are set together by setSubjectAndLastId, and the result is
 * delivered through callbackSuccess as a list. Every server failure is mapped to 2001.
 */
package com.zenvator.humanities.api.article;

import android.content.Context;

import app.request.HttpRequestTask;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.humanities.model.Article;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectArticlesRequest extends HttpRequestTask<List<Article>> {

    public SubjectArticlesRequest(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "subject/queryArticles");
    }

    public void setSubjectAndLastId(String subjectId, String lastId) {
        putStringParam("subjectId", subjectId);
        putStringParam("lastId", lastId);
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        // No server code is mapped to 2002 here.
        callbackFailure(sysTime, message, 2001);
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        try {
            List<Article> articles = new ArrayList<>();
            JSONObject json = new JSONObject(response);
            // If optJsonArray gives null, the caller gets an empty list on the success path.
            JSONArray items = JsonUtils.optJsonArray(json, "articles");
            Article item;
            JSONObject sub;
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    sub = JsonUtils.optJsonObjectAt(items, i);
                    // Entries for which optJsonObjectAt gives null are skipped. For example, an
                    // array of four with one such entry yields three articles.
                    if (sub == null) continue;
                    item = new Article();
                    // "id" goes into articleId. The fields id, storeId, articleSort and authorId
                    // stay at their defaults of null or 0.
                    item.setArticleId(JsonUtils.optString(sub, "id"));
                    item.setTitle(JsonUtils.optString(sub, "title"));
                    item.setReadCount(JsonUtils.optInt(sub, "readCount"));
                    item.setThumbPicture(JsonUtils.optString(sub, "thumbPicture"));
                    item.setArticleType(JsonUtils.optInt(sub, "articleType"));
                    item.setCreateTime(JsonUtils.optLong(sub, "createTime"));
                    articles.add(item);
                }
            }
            callbackSuccess(sysTime, message, articles);

        } catch (JSONException e) {
            Logger.logException(e);
            // A parse failure reports 2001 with an empty message rather than the received one.
            callbackFailure(sysTime, "", 2001);
        }
    }
}

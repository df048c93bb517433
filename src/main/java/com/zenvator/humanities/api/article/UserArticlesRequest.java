/*
 * Fetches the article list of the "user/queryUserArticles" endpoint, with an optional lastId
 * parameter set by setLastId. Parsing matches the subject article request: the "articles" array
 * becomes a list of Article, and entries for which optJsonObjectAt gives null are skipped. Server
 * failures map to 2001.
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

public class UserArticlesRequest extends HttpRequestTask<List<Article>> {

    public UserArticlesRequest(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "user/queryUserArticles");
    }
    
    public void setLastId(String id) {
        putStringParam("lastId", id);
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        // Every failure code maps to 2001, including "200014", which the detail request maps to
        // 2002.
        callbackFailure(sysTime, message, 2001);
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        try {
            List<Article> articles = new ArrayList<>();
            JSONObject json = new JSONObject(response);
            // A null array from optJsonArray still ends in a success with an empty list.
            JSONArray items = JsonUtils.optJsonArray(json, "articles");
            Article item;
            JSONObject sub;
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    sub = JsonUtils.optJsonObjectAt(items, i);
                    // Skipped entries leave no gap: the list holds only the articles built, in
                    // array order.
                    if (sub == null) continue;
                    item = new Article();
                    // The JSON "id" is stored as articleId, and id stays null.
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
            // A parse failure reports 2001 with an empty message.
            Logger.logException(e);
            callbackFailure(sysTime, "", 2001);
        }
    }
}

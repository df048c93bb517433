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

/**
 * This returns a flat article list, paged by lastId.
 */
public class UserArticlesRequest extends HttpRequestTask<List<Article>> {

    public UserArticlesRequest(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "user/queryUserArticles");
    }
    
    /**
     * This is the paging cursor sent as "lastId".
     */
    public void setLastId(String id) {
        putStringParam("lastId", id);
    }

    @Override
    protected void onFailure(String errorCode, String errorMsg, String apiName, String rawData) {
        callbackFailure(apiName, rawData, 2001);
    }

    @Override
    protected void onSuccess(String responseMark, String responseDetail, String apiName, String rawData) {
        try {
            List<Article> articles = new ArrayList<>();
            JSONObject json = new JSONObject(responseDetail);
            JSONArray items = JsonUtils.optJsonArray(json, "articles");
            Article item;
            JSONObject sub;
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    sub = JsonUtils.optJsonObjectAt(items, i);
                    // Entries that are not objects are dropped silently.
                    if (sub == null) continue;
                    item = new Article();
                    // The server's "id" becomes articleId, and id is left null.
                    item.setArticleId(JsonUtils.optString(sub, "id"));
                    item.setTitle(JsonUtils.optString(sub, "title"));
                    item.setReadCount(JsonUtils.optInt(sub, "readCount"));
                    item.setThumbPicture(JsonUtils.optString(sub, "thumbPicture"));
                    item.setArticleType(JsonUtils.optInt(sub, "articleType"));
                    item.setCreateTime(JsonUtils.optLong(sub, "createTime"));
                    articles.add(item);
                }
            }
            // If the "articles" array is absent, the list is empty, not null.
            callbackSuccess(apiName, rawData, articles);

        } catch (JSONException e) {
            // A parse failure reports 2001 with empty raw data.
            Logger.logException(e);
            callbackFailure(apiName, "", 2001);
        }
    }
}

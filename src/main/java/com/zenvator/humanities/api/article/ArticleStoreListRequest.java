/*
 * Fetches the user's stored articles from "user/queryArticleStore" and parses the "articles" array
 * into a list of Article. An optional lastId is sent as the "lastId" parameter, and no uid is set
 * by this class. Every server failure code is reported as 2001.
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

public class ArticleStoreListRequest extends HttpRequestTask<List<Article>> {

    public ArticleStoreListRequest(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "user/queryArticleStore");
    }

    public void setLastId(String id) {
        putStringParam("lastId", id);
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        callbackFailure(sysTime, message, 2001);
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        try {
            List<Article> articles = new ArrayList<>();
            JSONObject json = new JSONObject(response);
            // When optJsonArray gives null, an empty list is still delivered as a success.
            JSONArray items = JsonUtils.optJsonArray(json, "articles");
            Article item;
            JSONObject sub;
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    sub = JsonUtils.optJsonObjectAt(items, i);
                    // Entries for which optJsonObjectAt gives null are dropped, so the list can be
                    // shorter than the array.
                    if (sub == null) continue;
                    item = new Article();
                    // "id" fills articleId and "storeId" fills storeId. This list also reads
                    // articleSort and authorId, which the subject and user article requests leave
                    // unset.
                    item.setArticleId(JsonUtils.optString(sub, "id"));
                    item.setStoreId(JsonUtils.optString(sub, "storeId"));
                    item.setTitle(JsonUtils.optString(sub, "title"));
                    item.setReadCount(JsonUtils.optInt(sub, "readCount"));
                    item.setThumbPicture(JsonUtils.optString(sub, "thumbPicture"));
                    item.setArticleType(JsonUtils.optInt(sub, "articleType"));
                    item.setArticleSort(JsonUtils.optInt(sub, "articleSort"));
                    item.setAuthorId(JsonUtils.optString(sub, "authorId"));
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

/*
 * Loads the article home page, whose response holds an "articles" array and a "loops" array. These
 * are parsed into a list of Article and a list of ArticleBanner. onSuccess returns both lists in
 * one map under the keys "articles" and "loops", so callers must cast each value back to its list
 * type. setLastId adds the "lastId" parameter, and every server failure is reported as 2001.
 */
package com.zenvator.humanities.api.article;

import android.content.Context;

import app.request.HttpRequestTask;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.humanities.model.Article;
import com.zenvator.humanities.model.ArticleBanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleHomeRequest extends HttpRequestTask<Map<String,Object>> {

    public ArticleHomeRequest(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "article/home");
    }

    public void setLastId(String id) {
        putStringParam("lastId", id);
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        // Unlike the detail, pride and store requests, this request maps no server code to 2002.
        callbackFailure(sysTime, message, 2001);
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        try {
            // Both keys are always put, so each map entry is present on success. When optJsonArray
            // gives null, that entry holds an empty list.
            Map<String,Object> mapResult = new HashMap<>();
            List<Article> articles = new ArrayList<>();
            JSONObject json = new JSONObject(response);
            JSONArray items = JsonUtils.optJsonArray(json,"articles");
            // item and sub are reused across iterations, but each pass makes a fresh Article, so
            // the added entries stay distinct objects.
            Article item;
            JSONObject sub;
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    sub = JsonUtils.optJsonObjectAt(items, i);
                    // Any entry for which optJsonObjectAt gives null is skipped, so the list can
                    // be shorter than the array. For example, three entries with a null middle one
                    // give two articles.
                    if (sub == null) continue;
                    item = new Article();
                    // Here the JSON "id" fills id and "articleId" fills articleId. The other list
                    // requests instead put "id" into articleId.
                    item.setId(JsonUtils.optString(sub, "id"));
                    item.setArticleId(JsonUtils.optString(sub, "articleId"));
                    item.setTitle(JsonUtils.optString(sub, "title"));
                    item.setReadCount(JsonUtils.optInt(sub, "readCount"));
                    item.setThumbPicture(JsonUtils.optString(sub, "thumbPicture"));
                    item.setArticleType(JsonUtils.optInt(sub, "articleType"));
                    item.setCreateTime(JsonUtils.optLong(sub, "createTime"));
                    articles.add(item);
                }
            }
            mapResult.put("articles", articles);

            List<ArticleBanner> banners = new ArrayList<>();
            // items is reused for the second array. Banners read titlePicture and articleSort,
            // which the article entries above do not read.
            items = JsonUtils.optJsonArray(json, "loops");
            ArticleBanner banner;
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    sub = JsonUtils.optJsonObjectAt(items, i);
                    if (sub == null) continue;
                    banner = new ArticleBanner();
                    banner.setId(JsonUtils.optString(sub, "id"));
                    banner.setArticleId(JsonUtils.optString(sub, "articleId"));
                    banner.setTitle(JsonUtils.optString(sub, "title"));
                    banner.setArticleType(JsonUtils.optInt(sub, "articleType"));
                    banner.setArticleSort(JsonUtils.optInt(sub, "articleSort"));
                    banner.setReadCount(JsonUtils.optInt(sub, "readCount"));
                    banner.setTitlePicture(JsonUtils.optString(sub, "titlePicture"));
                    banner.setCreateTime(JsonUtils.optLong(sub, "createTime"));
                    banners.add(banner);
                }
            }
            mapResult.put("loops", banners);
            callbackSuccess(sysTime, message, mapResult);

        } catch (JSONException e) {
            // A body that cannot be parsed fails with 2001 and an empty message, not the
            // received text.
            Logger.logException(e);
            callbackFailure(sysTime, "", 2001);
        }
    }
}

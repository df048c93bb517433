/*
 * Fetches one article's details from the "article/queryArticle" endpoint and turns the JSON body
 * into a single Article. The caller sets the id with setArticleId before the task runs. The base
 * HttpRequestTask then calls onSuccess or onFailure, and each of these reports through
 * callbackSuccess or callbackFailure.
 */
package com.zenvator.humanities.api.article;

import android.content.Context;

import app.request.HttpRequestTask;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.humanities.model.Article;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailRequest extends HttpRequestTask<Article> {

    public ArticleDetailRequest(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "article/queryArticle");
    }

    public void setArticleId(String id) {
        putStringParam("articleId", id);
        // The uid is read from the task cache under "userId" each time this setter runs.
        putStringParam("uid", getCache().getString("userId"));
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        // Server code "200014" maps to 2002. Any other code, null included, maps to 2001.
        if ("200014".equals(code)) {
            callbackFailure(sysTime, message, 2002);
        } else {
            callbackFailure(sysTime, message, 2001);
        }
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        try {
            JSONObject json = new JSONObject(response);
            Article article = new Article();
            // The JSON "id" goes into articleId, not id.
            article.setArticleId(JsonUtils.optString(json, "id"));
            article.setPrideCount(JsonUtils.optInt(json, "prideCount"));
            // Only the value 2 counts as true: 2 gives true, while 1 or 0 gives false. isPride
            // below follows the same rule.
            article.setStore(JsonUtils.optInt(json, "isStore") == 2);
            article.setPride(JsonUtils.optInt(json, "isPride") == 2);
            article.setArticleType(JsonUtils.optInt(json, "articleType"));
            article.setUrl(JsonUtils.optString(json, "url"));

            callbackSuccess(sysTime, message, article);

        } catch (JSONException e) {
            Logger.logException(e);
            callbackFailure(sysTime, "", 2001);
        }
    }
}

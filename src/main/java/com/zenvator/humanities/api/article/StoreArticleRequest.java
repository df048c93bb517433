/*
 * Stores an article for the user, or removes it, through "article/storeArticle". setArticleStore
 * records the chosen action in the store field, and onSuccess reads that field to pick the success
 * message, so the setter must run before the request completes.
 */
package com.zenvator.humanities.api.article;

import android.content.Context;

import app.request.HttpRequestTask;

import com.zenvator.humanities.R;

public class StoreArticleRequest extends HttpRequestTask<Void> {

    /**
     * Defaults to false, so if setArticleStore is never called, a success shows the removal
     * message.
     */
    private boolean store;

    public StoreArticleRequest(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "article/storeArticle");
    }

    public void setArticleStore(String id, boolean isStore) {
        putStringParam("uid", getCache().getString("userId"));
        putStringParam("articleId", id);
        store = isStore;
        // 2 stores the article, 1 removes it from the store
        putIntParam("isStore", isStore ? 2 : 1);
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        // "200014" maps to 2002, and every other code maps to 2001.
        if ("200014".equals(code)) {
            callbackFailure(sysTime, message, 2002);
        } else {
            callbackFailure(sysTime, message, 2001);
        }
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        // The message is replaced by a localized one that depends on the action requested.
        callbackSuccess(sysTime, getString(store ? R.string.course_store_success : R.string.course_abandon_store_success), null);
    }
}

/*
 * Turns push-service callbacks into app broadcasts. Custom messages and arrived notifications both
 * carry a JSON extras string. Its "sort" field picks the broadcast action (1 article, 2 course, 3
 * activity message), and the other fields become intent extras. Any other sort sends nothing. Both
 * paths return early when push is stopped or the extras are null. The registration id reported by
 * the push service is handed to the user configuration.
 */
package com.zenvator.humanities.jpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.userconfig.UserConfig;
import app.util.BroadcastActions;
import app.util.JsonUtils;
import app.util.Logger;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends JPushMessageReceiver {

    /**
     * Parses the custom message's extra JSON and sends at most one broadcast. Example: extra
     * {"sort":2,"classId":"c7","type":1} yields pushCourseAction with id c7 and type 1.
     */
    private void dispatchMessage(Context context, CustomMessage message) {
        if (JPushInterface.isPushStopped(context.getApplicationContext()) || message.extra == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(message.extra);
            // -1 is passed as the fallback when sort is absent. It matches no case, so the message
            // is parsed but nothing is broadcast.
            int sort = JsonUtils.optIntOrDefault(json, "sort", -1);
            Intent intent = new Intent();
            // type and subjectId are attached before the switch, so every broadcast carries them
            // whatever the sort.
            intent.putExtra("type", JsonUtils.optInt(json, "type"));
            intent.putExtra("subjectId", JsonUtils.optString(json, "subjectId"));
            switch (sort) {
                case 1:
                    intent.setAction(BroadcastActions.pushArticleAction);
                    intent.putExtra("articleId", JsonUtils.optString(json, "articleId"));
                    context.sendBroadcast(intent);
                    break;
                case 2:
                    intent.setAction(BroadcastActions.pushCourseAction);
                    // Course and activity pushes both put their id under the key "id" (taken from
                    // classId or activityId), so receivers can tell them apart only by the action.
                    intent.putExtra("id", JsonUtils.optString(json, "classId"));
                    context.sendBroadcast(intent);
                    break;
                case 3:
                    intent.setAction(BroadcastActions.pushMsgAction);
                    intent.putExtra("id", JsonUtils.optString(json, "activityId"));
                    context.sendBroadcast(intent);
                    break;
            }
        } catch (JSONException | NumberFormatException e) {
            // Malformed extra JSON or a non-integer sort or type is logged and the message is dropped.
            Logger.logException(e);
        }
    }

    @Override
    public void onMessage(Context context, CustomMessage message) {
        Log.e("PushMessageReceiver", "[onMessage] " + message);
        dispatchMessage(context, message);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        // The library's own handling runs first. The sort-to-action mapping then matches
        // dispatchMessage, but reads notificationExtras instead.
        super.onNotifyMessageArrived(context, message);
        Log.e("PushMessageReceiver", "[onNotifyMessageArrived] " + message);
        if (JPushInterface.isPushStopped(context.getApplicationContext()) || message.notificationExtras == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(message.notificationExtras);
            int sort = JsonUtils.optIntOrDefault(json, "sort", -1);
            Intent intent = new Intent();
            intent.putExtra("type", JsonUtils.optInt(json, "type"));
            intent.putExtra("subjectId", JsonUtils.optString(json, "subjectId"));
            switch (sort) {
                case 1:
                    intent.setAction(BroadcastActions.pushArticleAction);
                    intent.putExtra("articleId", JsonUtils.optString(json, "articleId"));
                    context.sendBroadcast(intent);
                    break;
                case 2:
                    intent.setAction(BroadcastActions.pushCourseAction);
                    intent.putExtra("id", JsonUtils.optString(json, "classId"));
                    context.sendBroadcast(intent);
                    break;
                case 3:
                    intent.setAction(BroadcastActions.pushMsgAction);
                    intent.putExtra("id", JsonUtils.optString(json, "activityId"));
                    context.sendBroadcast(intent);
                    break;
            }
        } catch (JSONException | NumberFormatException e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
        Log.e("PushMessageReceiver", "[onRegister] " + registrationId);
        // Each registration id the push service reports is passed to the user configuration.
        UserConfig.getInstance().registerPush(registrationId);
    }
}

/*
 * Receives JPush broadcasts and acts on each one according to its intent action. The registration
 * id is passed to UserConfig, and a shown notification is re-broadcast as an app action chosen by
 * its "sort" field. A tapped notification opens the start screen, and the other known actions are
 * only logged. Each intent's extras are written to the debug log before any branch runs. The
 * re-broadcast actions are the ones the home activity registers for, which is how push updates
 * reach it.
 */
package com.zenvator.humanities.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.userconfig.UserConfig;
import app.util.BroadcastActions;
import app.util.JsonUtils;
import app.util.Logger;

import cn.jpush.android.api.JPushInterface;

import com.zenvator.humanities.ui.login.YibaoStartActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Logger.logDebug("JPush", "JPushReceiver=== onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

        // The registration id is handed to UserConfig; other actions here are mostly only
        // logged.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Logger.logDebug("JPush", "JPushReceiver=== 接收Registration Id : " + regId);
            UserConfig.getInstance().registerPush(regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Logger.logDebug("JPush", "JPushReceiver=== 接收到推送下来的自定义消息" +
                    "EXTRA_MESSAGE: " + bundle.getString("cn.jpush.android.MESSAGE"));
            Logger.logDebug("JPush", "JPushReceiver=== 接收到推送下来的自定义消息" +
                    "EXTRA_EXTRA: " + bundle.getString("cn.jpush.android.EXTRA"));
            Logger.logDebug("JPush", "JPushReceiver=== 接收到推送下来的自定义消息" +
                    "EXTRA_ALERT: " + bundle.getString("cn.jpush.android.ALERT"));
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Logger.logDebug("JPush", "JPushReceiver=== 接收到推送下来的通知");

            // The notification id is stored as an int extra, so it must be read with getInt.
            int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Logger.logDebug("JPush", "JPushReceiver=== 接收到推送下来的通知的ID: " + notificationId);

            // 分发给其它地方
            dispatchMessage(context, bundle);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Logger.logDebug("JPush", "JPushReceiver=== 用户点击打开了通知");

            // Tapping any notification opens the start screen, whatever its payload.
            openLauncherActivity(context);
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Logger.logDebug("JPush", "JPushReceiver=== 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // If the extra is missing, the state reads as false.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Logger.logInfo("JPush", "JPushReceiver===" + intent.getAction() + " connected state change to " + connected);
        } else {
            Logger.logDebug("JPush", "JPushReceiver=== Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    // 按通知的 sort 类型发送对应的广播
    private void dispatchMessage(Context context, Bundle bundle) {
        // Once push has been stopped, nothing is forwarded, even for notifications that still
        // arrive.
        if (JPushInterface.isPushStopped(context.getApplicationContext())) {
            return;
        }

        try {
            // EXTRA carries the notification's custom JSON payload; malformed JSON raises
            // JSONException, which is logged below, and no broadcast is sent.
            JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
            // -1 is the fallback when "sort" is absent, and it matches no case below, so no
            // broadcast is sent; any other unknown value is dropped the same way.
            int sort = JsonUtils.optIntOrDefault(json, "sort", -1);

            // type and subjectId go on every broadcast; each case adds its own action and id.
            Intent broadcastIntent = new Intent();
            broadcastIntent.putExtra("type", JsonUtils.optInt(json, "type"));
            broadcastIntent.putExtra("subjectId", JsonUtils.optString(json, "subjectId"));

            switch (sort) {
                case 1:
                    broadcastIntent.setAction(BroadcastActions.pushArticleAction);
                    broadcastIntent.putExtra("articleId", JsonUtils.optString(json, "articleId"));
                    context.sendBroadcast(broadcastIntent);
                    break;
                // Example: {"sort":2,"classId":"42"} goes out as pushCourseAction with extra "id"
                // = "42". Course and message broadcasts both use the key "id", while article
                // broadcasts use "articleId".
                case 2:
                    broadcastIntent.setAction(BroadcastActions.pushCourseAction);
                    broadcastIntent.putExtra("id", JsonUtils.optString(json, "classId"));
                    context.sendBroadcast(broadcastIntent);
                    break;
                case 3:
                    broadcastIntent.setAction(BroadcastActions.pushMsgAction);
                    broadcastIntent.putExtra("id", JsonUtils.optString(json, "activityId"));
                    context.sendBroadcast(broadcastIntent);
                    break;
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    private void openLauncherActivity(Context context) {
        Intent intent = new Intent(context, YibaoStartActivity.class);
        // MAIN plus LAUNCHER matches the intent the system launcher uses to start the app.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // A receiver's context is not an activity, so starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 打开自定义的Activity
        context.startActivity(intent);
    }
}

// Stand-in for the JPush Android SDK's cn.jpush.android.service.JPushMessageReceiver: a push is a
// broadcast with action "cn.jpush.android.intent.RECEIVE_MESSAGE" to the app's package. Its extras
// say what it is: "cn.jpush.android.REGISTRATION_ID" -> onRegister; "cn.jpush.android.ALERT" (the
// notification text) with "cn.jpush.android.EXTRA" (JSON) -> onNotifyMessageArrived; otherwise
// "cn.jpush.android.EXTRA" -> onMessage (a custom message).
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String registrationId = intent.getStringExtra("cn.jpush.android.REGISTRATION_ID");
        String extra = intent.getStringExtra("cn.jpush.android.EXTRA");
        if (registrationId != null) {
            onRegister(context, registrationId);
        } else if (intent.hasExtra("cn.jpush.android.ALERT")) {
            NotificationMessage message = new NotificationMessage();
            message.notificationExtras = extra;
            onNotifyMessageArrived(context, message);
        } else {
            CustomMessage message = new CustomMessage();
            message.extra = extra;
            onMessage(context, message);
        }
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onRegister(Context context, String registrationId) {
    }
}

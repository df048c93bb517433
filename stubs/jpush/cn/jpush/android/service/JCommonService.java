// Stand-in for the JPush Android SDK's cn.jpush.android.service.JCommonService, the service an app
// declares for JPush's core; here it does nothing and can't be bound.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

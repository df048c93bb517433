/*
 * Broadcast action names, each prefixed with the application's package name so the actions are
 * scoped to this package.
 */
package app.util;

import com.zenvator.base.BaseApplication;

public interface BroadcastActions {
    String refreshTokenAction = BaseApplication.packageName + ".refresh.token";
    String pushArticleAction = BaseApplication.packageName + ".push.article";
    String pushCourseAction = BaseApplication.packageName + ".push.course";
    String pushMsgAction = BaseApplication.packageName + ".push.msg";
}

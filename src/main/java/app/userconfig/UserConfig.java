/*
 * Keeps app-wide user settings as string key/value rows in UserDatabase's user_data table,
 * together with app metadata, a device-derived channel and push control. init must run first on
 * the single eager instance. It stores the application context, opens the database, reads the
 * manifest metadata and version name, and starts push in a paused state. Every getter and putter
 * goes through queryValue and saveValue and so needs the database. Per-user data such as article
 * history, subjects and flags is keyed by the stored userId, so it follows whichever user logged
 * in last.
 */
package app.userconfig;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.model.SubjectInfo;
import app.net.jpush.JPushRegistrationRequest;
import app.crypto.Md5Utils;
import app.util.CryptoUtil;
import app.util.DeviceInfo;
import app.util.JsonUtils;
import app.util.Logger;

import cn.jpush.android.api.JPushInterface;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.DebugActivity;

import java.util.List;

import org.json.JSONObject;

public class UserConfig {

    private String channel;//渠道
    private UserDatabase database;
    /**
     * Created eagerly when the class loads; getInstance only returns it.
     */
    private static UserConfig instance = new UserConfig();

    private String appSeparator;
    private String clientType;
    private String versionName = "1.0.0";
    private Context appContext;

    private UserConfig() {

    }

    /**
     * Upserts one row: when a row for the key exists it is updated by key, otherwise a new row is
     * inserted. An empty or null key is ignored.
     */
    private void saveValue(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(UserDatabase.COLUMN_KEY, key);
        values.put(UserDatabase.COLUMN_VALUE, value);
        if (queryValue(key) != null) {
            database.update(UserDatabase.TABLE_USER_DATA, values, UserDatabase.COLUMN_KEY + "=?", new String[]{key});
        } else {
            database.insert(UserDatabase.TABLE_USER_DATA, values);
        }
    }

    public static synchronized UserConfig getInstance() {
        return instance;
    }

    /**
     * Returns null when no row has the key, which saveValue relies on to choose between insert and
     * update; an empty or null key yields an empty string without touching the database.
     */
    private String queryValue(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return database.queryValue(UserDatabase.TABLE_USER_DATA, UserDatabase.COLUMN_KEY + "=?", new String[]{key});
    }

    /**
     * 从配置文件中加载部分数据
     *
     */
    private void loadAppMetadata() {
        try {
            ApplicationInfo appInfo = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);

            // Missing entries fall back to empty strings; clientType feeds getPlatform and
            // getClientVersion.
            appSeparator = appInfo.metaData.getString("YIBAO_APP_SEP", "");
            clientType = appInfo.metaData.getString("YIBAO_APP_CLIENT_TYPE", "");
            String pushAppKey = appInfo.metaData.getString("JPUSH_APPKEY", "");
            String pushAppSecret = appInfo.metaData.getString("JPUSH_MASTER_SECRET", "");

            //获取版本信息
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            // Replaces the 1.0.0 default only when the package lookup succeeds; a
            // NameNotFoundException is logged and leaves the earlier values in place.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }
    }

    public void putInt(String key, int value) {
        saveValue(key, String.valueOf(value));
    }

    /**
     * String.valueOf turns a null value into the text "null", so the NOT NULL value column always
     * receives a string.
     */
    public void putString(String key, String value) {
        saveValue(key, String.valueOf(value));
    }

    /**
     * 恢复推送服务
     */
    public void resumePush() {
        JPushInterface.resumePush(appContext);//恢复推送服务
        registerPush(JPushInterface.getRegistrationID(appContext));
    }

    /**
     * 停止推送服务
     */
    public void stopPush() {
        JPushInterface.stopPush(appContext);
    }

    /**
     * 用户注销
     */
    public void clearUserData() {
        // Empty strings read back as empty through getString and as the default through
        // getBoolean, so cleared keys behave like keys that were never set.
        this.putString("password", "");
        this.putString("userId", "");
        this.putString("userAvatar", "");
        this.putString("userName", "");
        this.putString("accessToken", "");
        this.putString("refreshToken", "");
        this.putString("sessionSecret", "");
        this.putString("userStatus", "");
        this.putBoolean("userHasService", false);
        JPushInterface.stopPush(appContext);
    }

    public void removeArticleSubject(int sourceType, SubjectInfo subjectInfo) {
        database.removeArticleSubject(getString("userId"), sourceType, subjectInfo);
    }

    // 获取 boolean 数据
    public boolean getBoolean(String key) {
        return this.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = this.queryValue(key);
        // Boolean.valueOf yields true only for "true" in any letter case, so other non-empty text
        // reads as false, while an empty or missing value gives defaultValue.
        return !TextUtils.isEmpty(value) ? Boolean.valueOf(value) : defaultValue;
    }

    //平台类型
    public String getPlatform() {
        // Returns the second dash-separated part of clientType, e.g. "a-b-c" gives "b".
        return clientType.split("-")[1];
    }

    //渠道
    public String getChannel() {
        return channel;
    }

    // 获取 int 数据
    public int getInt(String key) {
        String value = this.queryValue(key);

        // An empty or missing value reads as 0; non-numeric text makes Integer.parseInt throw
        // NumberFormatException.
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    public String getAppSeparator() {
        return appSeparator;
    }

    public String getString(String key) {
        String value = this.queryValue(key);

        return TextUtils.isEmpty(value) ? "" : value;
    }

    //版本名称
    public String getVersionName() {
        return versionName;
    }

    //客户端版本信息，格式 客户端类型-版本名称
    public String getClientVersion() {
        return clientType + "-" + versionName;
    }


    public boolean hasArticleSubject() {
        // The flag key ends with the current userId, e.g. userId u1 gives hasArticleSubjectu1, so
        // each user has a separate flag.
        return getBoolean("hasArticleSubject" + getString("userId"));
    }

    public boolean hasCourseSubject() {
        return getBoolean("hasCourseSubject" + getString("userId"));
    }

    public void init(Context context, boolean isDebug) {
        this.appContext = context;

        if (database == null) {
            database = new UserDatabase(context);
        }
        // The channel is the MD5 hex of the device id and is recomputed on every init.
        channel = Md5Utils.md5HexOfString(DeviceInfo.getDeviceId(context));

        loadAppMetadata();

        JPushInterface.setDebugMode(isDebug);//设置调试日志
        JPushInterface.init(context);
        // Push is initialised but paused at once; resumePush restarts it and sends the
        // registration id.
        JPushInterface.stopPush(context);//暂停推送服务
        Logger.setEnabled(isDebug);

        // Runs only on the first init against this database, because the hasInitConfig flag is
        // stored right after.
        if (!getBoolean("hasInitConfig")) {
            DebugActivity.resetToDefaultEnvironment();
            putBoolean("hasInitConfig", true);
        }

        // A stored 0 or a missing value is replaced by 440 scaled to the device.
        if (getInt("sofe_input_height") == 0) {
            putInt("sofe_input_height", AutoLayoutUtils.scaleSize(context, 440));
        }
    }

    public void addArticleHistory(String contentId) {
        database.addArticleHistory(getString("userId"), contentId);
    }

    public List<String> getArticleHistory() {
        return database.getArticleHistory(getString("userId"));
    }

    public List<SubjectInfo> getArticleSubjects(int sourceType) {
        return database.getArticleSubjects(getString("userId"), sourceType);
    }

    /**
     * 解密认证数据并保存登录信息
     *
     * @param authData 加密的认证数据
     * @param timestamp 末三位用作解密密钥
     * @return 绑定的手机号，失败时为空字符串
     */
    public String loginWithAuthData(String authData, String timestamp) {
        try {
            // The key is the last three characters of timestamp, e.g. "abcdef" gives "def"; a
            // timestamp shorter than three characters makes substring throw, and the catch turns
            // that into an empty result.
            String secretKey = timestamp.substring(timestamp.length() - 3);
            String authValue = CryptoUtil.decrypt(authData, secretKey, CryptoUtil.AuthMode.PASSWORD);
            Logger.logInfo("UserConfig", "AuthData received");
            JSONObject jsonObject = new JSONObject(authValue);
            putString("accessToken", JsonUtils.optString(jsonObject, "accessToken"));
            putString("refreshToken", JsonUtils.optString(jsonObject, "refreshToken"));

            putString("sessionSecret", JsonUtils.optString(jsonObject, "session_secret"));
            putString("userId", JsonUtils.optString(jsonObject, "openId"));
            // Returns the bindMobile field; any exception from decryption or JSON parsing is
            // caught and yields an empty string.
            return JsonUtils.optString(jsonObject, "bindMobile");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void saveArticleSubjects(int sourceType, List<SubjectInfo> subjectInfos) {
        database.replaceArticleSubjects(getString("userId"), sourceType, subjectInfos);
    }

    /**
     * 向服务端发送registrationID
     */
    public void registerPush(String registrationId) {
        // An empty or null id sends no request.
        if (TextUtils.isEmpty(registrationId)) {
            return;
        }
        JPushRegistrationRequest jPushRegistrationRequest = new JPushRegistrationRequest(appContext);
        jPushRegistrationRequest.setRegistrationId(registrationId);
        jPushRegistrationRequest.executeWithDialog(false);
    }

    public void putBoolean(String key, boolean value) {

        saveValue(key, String.valueOf(value));

    }

    public void setHasArticleSubject() {
        putBoolean("hasArticleSubject" + getString("userId"), true);
    }

    public void setHasCourseSubject() {
        putBoolean("hasCourseSubject" + getString("userId"), true);
    }
}

// Stand-in for the JPush Android SDK's custom (in-app) message: the extras JSON the app reads.
package cn.jpush.android.api;

public class CustomMessage {
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{extra='" + extra + "'}";
    }
}

/*
 * Moves OkHttp's background-thread callbacks onto the main thread. Each outcome is packed into a
 * Message and posted to a Handler bound to the main looper. That Handler then calls onResult with
 * the status code, body text and status message, or calls onError on a transport failure.
 * Subclasses can therefore touch the UI in both methods.
 */
package app.net.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.io.Serializable;

public abstract class HttpCallback implements Callback {

    private final Handler handler = new MainThreadHandler(this);

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Message message = Message.obtain();
        // The body is read fully into a string on OkHttp's worker thread, so the main thread gets
        // only plain values and does no network reads. string() consumes the body, so it can be
        // read only once.
        message.obj = new ResponseModel(response.code(), response.body().string(), response.message());
        // A what value of 2 marks a response and 1 marks a failure. These values must match the
        // switch in MainThreadHandler.
        message.what = 2;
        handler.sendMessage(message);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Message message = Message.obtain();
        // The IOException is not passed on, so onError receives no cause.
        message.what = 1;
        handler.sendMessage(message);
    }

    public abstract void onResult(int code, String body, String message);

    public abstract void onError();


    /**
     * Carries a response's status code, body and message across the hop to the main thread.
     */
    public static class ResponseModel implements Serializable {

        private static final long serialVersionUID = -2816363857296322801L;

        /**
         * 状态码
         */
        private int code;

        /**
         * 返回数据
         */
        private String body;

        /**
         * 提示信息
         */
        private String message;

        public ResponseModel(int code, String body, String message) {
            this.code = code;
            this.body = body;
            this.message = message;
        }

        public String getBody() {
            return body;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return "ProgressModel{" +
                    "code=" + code +
                    ", body='" + body + '\'' +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    /**
     * Holds the callback until its outcome is handed on, so an anonymous callback that nothing else
     * references still gets it.
     */
    private static class MainThreadHandler extends Handler {
        private final HttpCallback callback;

        public MainThreadHandler(HttpCallback callback) {
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread. The cast of obj holds only because every message with what
            // 2 is built in onResponse with a ResponseModel. Other what values are ignored.
            switch (msg.what) {
                case 1:
                    callback.onError();
                    break;
                case 2:
                    ResponseModel model = (ResponseModel) msg.obj;
                    callback.onResult(model.getCode(), model.getBody(), model.getMessage());
                    break;
            }
        }
    }
}

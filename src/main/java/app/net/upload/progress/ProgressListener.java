/*
 * Turns progress reports from a worker thread into main-thread callbacks. publishProgress posts
 * messages to a main-looper Handler. That Handler calls onStart once before the first progress
 * update, onProgressChanged for each report, and onComplete after the final one. The Handler holds
 * the listener only weakly, so once nothing else references the listener it can be collected and
 * its pending callbacks are dropped.
 */
package app.net.upload.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public abstract class ProgressListener {

    private final Handler handler = new ProgressHandler(this);

    /**
     * Set on the first publishProgress and never reset, so a reused listener gets onStart only
     * once.
     */
    private boolean started = false;

    public abstract void onProgressChanged(long bytesWritten, long contentLength);

    public void onStart() {

    }

    public void onComplete() {
    }

    public void publishProgress(long bytesWritten, long contentLength, boolean done) {
        if (!started) {
            started = true;
            // Queued before the first progress message, and the looper handles messages in order,
            // so onStart comes first.
            handler.sendEmptyMessage(2);
        }
        Message message = Message.obtain();
        message.what = 1;
        message.obj = new ProgressModel(bytesWritten, contentLength);
        handler.sendMessage(message);
        // onComplete is queued after the last progress message, so the final update arrives before
        // it.
        if (done) {
            handler.sendEmptyMessage(3);
        }
    }

    public static class ProgressModel implements Serializable {

        private long bytesWrite;

        private long contentLength;

        public ProgressModel(long bytesWrite, long contentLength) {
            this.bytesWrite = bytesWrite;
            this.contentLength = contentLength;
        }

        public long getBytesWrite() {
            return bytesWrite;
        }

        public long getContentLength() {
            return contentLength;
        }

        public void setBytesWrite(long bytesWrite) {
            this.bytesWrite = bytesWrite;
        }

        public void setContentLength(long contentLength) {
            this.contentLength = contentLength;
        }

        @Override
        public String toString() {
            return "ProgressModel{" +
                    "bytesWrite=" + bytesWrite +
                    ", contentLength=" + contentLength +
                    '}';
        }
    }

    private static class ProgressHandler extends Handler {
        /**
         * Unlike the strong reference in HttpCallback's handler, this weak reference lets the
         * listener be collected while messages are still queued.
         */
        private final WeakReference<ProgressListener> listenerRef;

        public ProgressHandler(ProgressListener listener) {
            super(Looper.getMainLooper());
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            ProgressListener listener = listenerRef.get();
            if (listener != null) {
                switch (msg.what) {
                    case 1:
                        ProgressModel model = (ProgressModel) msg.obj;
                        listener.onProgressChanged(model.getBytesWrite(), model.getContentLength());
                        break;
                    case 2:
                        listener.onStart();
                        break;
                    case 3:
                        listener.onComplete();
                        break;
                }
            }
        }
    }


}

package app.net.upload.progress;

import c.d0;
import c.v;

import d.c_2;
import d.e_2;
import d.h;
import d.l;
import d.s;

/**
 * Wraps another body and reports the cumulative bytes read through the listener.
 */
public class ProgressRequestBody extends d0 {

    private d0 responseBody;

    private ProgressListener listener;

    private e_2 bufferedSource;

    public ProgressRequestBody(d0 responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    private s wrapSource(s source) {
        return new h(source) {
            long totalBytesRead = 0L;

            @Override
            public long c(c_2 sink, long byteCount) {
                long bytesRead = super.c(sink, byteCount);
                // -1 marks end of stream. It adds nothing to the total and sets done.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (listener != null) {
                    listener.publishProgress(totalBytesRead, responseBody.r(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }

    @Override
    public long r() {
        return responseBody.r();
    }

    @Override
    public v t() {
        return responseBody.t();
    }

    @Override
    public e_2 x() {
        // Cached so that repeated calls share one wrapped source and one running total.
        if (bufferedSource == null) {
            bufferedSource = l.b(wrapSource(responseBody.x()));
        }
        return bufferedSource;
    }

}

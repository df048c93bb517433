/*
 * Wraps an OkHttp ResponseBody so that every read from it reports the running byte count and total
 * length to a ProgressListener. Reaching the end of the stream marks the report as done. Length
 * and type are passed through from the wrapped body.
 */
package app.net.upload.progress;

import okhttp3.ResponseBody;
import okhttp3.MediaType;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

public class ProgressRequestBody extends ResponseBody {

    private ResponseBody responseBody;

    private ProgressListener listener;

    private BufferedSource bufferedSource;

    public ProgressRequestBody(ResponseBody responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // End of stream (-1) adds nothing. For a 1000-byte body read as 600, then 400,
                // then end of stream, the listener gets (600, 1000, false), (1000, 1000, false)
                // and (1000, 1000, true).
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (listener != null) {
                    // contentLength() is -1 when the length is unknown, and that value is passed
                    // on unchanged.
                    listener.publishProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached, so the counter in the wrapping source keeps its total across
        // calls.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

}

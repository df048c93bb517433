/*
 * HTTP status code plus optional body text; the one-argument constructor leaves the body null, and
 * onPostExecute then reports that null as the failure message.
 */
package app.request;

public class ResponseResult {
    private int code;
    private String body;

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public ResponseResult(int code) {
        this.code = code;
    }

    public ResponseResult(int code, String body) {
        this.code = code;
        this.body = body;
    }
}

package app.request;

public class RequestCopy extends HttpRequestTask {
    private HttpRequestTask target;

    public RequestCopy(HttpRequestTask target) {
        super(target.getContext(), target.getUrl());
        this.target = target;
        setParams(target.getParamsString());
        setTimestamp(target.getTimestamp());
        setEncryptType(target.getEncryptType());
    }

    @Override
    protected void onFailure(String tag, String resp, String timestamp, String msg) {
        target.onFailure(tag, resp, timestamp, msg);
    }

    @Override
    protected void onSuccess(String tag, String resp, String timestamp, String msg) {
        target.onSuccess(tag, resp, timestamp, msg);
    }
}

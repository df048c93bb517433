package app.net.upload;

/**
 * code is empty for local, transport and parse failures. data carries the response's "data"
 * field.
 */
public interface UploadCallback {
    /**
     * 图片上传成功的回调方法
     *
     * @param serverPath 服务器返回的数据
     */
    void onSuccess(String serverPath);

    /**
     * 图片上传失败的回调方法
     */
    void onFailure(String code, String data, String msg);
}

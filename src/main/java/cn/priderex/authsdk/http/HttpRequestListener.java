package cn.priderex.authsdk.http;

/**
 * RequestManager 在主线程回调请求结果：HTTP 200 为 success，其余（含网络异常 -1）为 error
 */
public interface HttpRequestListener {

    void onHttpRequestSuccess(HttpRequest request, int responseCode);

    void onHttpRequestError(HttpRequest request, int code);
}

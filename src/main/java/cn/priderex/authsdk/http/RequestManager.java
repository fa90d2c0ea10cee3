package cn.priderex.authsdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在工作线程发送 HttpRequest，结果在主线程交给 HttpRequestListener
 */
public class RequestManager {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HttpRequestListener listener;

    public RequestManager(Context context, HttpRequestListener listener) {
        this.listener = listener;
    }

    public void sendRequest(final HttpRequest request) {
        EXECUTOR.execute(() -> {
            final int code = request.execute();
            mainHandler.post(() -> {
                if (code == 200) {
                    listener.onHttpRequestSuccess(request, code);
                } else {
                    listener.onHttpRequestError(request, code);
                }
            });
        });
    }

    /**
     * HTTP 状态码（网络异常为 -1）对应的提示
     */
    public String getErrorMessage(int code) {
        if (code == -1) {
            return "网络连接失败，请检查网络";
        }
        if (code == 401) {
            return "请求签名校验失败";
        }
        return "服务器异常（" + code + "）";
    }
}

/*
 * Collects static helpers for the OCR flow: a blocking POST that carries signature headers, stream
 * reading and closing, emptiness checks, and result delivery through a Handler. httpPost first
 * calls checkThread, so callers must run it on a worker thread, such as the executor in
 * BaseOCRManager. It returns the response body, or a fixed error text when an IOException occurs.
 * packRetunedDataBundle and sendMsg together deliver results: the bundle holds a function number
 * and the OCR text, and sendMsg sets the message's what code and queues it.
 */
package com.galrero.uimanager.data.ocrsdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.uimanager.data.ocrsdk.priderex.Const;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

public final class Utils {

    private Utils() {
    }

    /**
     * Posts a JSON message with HMAC auth headers and returns the response body,
     * or a network error text if an I/O error occurs.
     */
    public static String httpPost(String url, String message, long timestamps, String authSignature,
                                  String signature, String packageName) {
        // Throws RuntimeException on the main looper's thread, before any connection is opened.
        checkThread();
        String result = null;
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        OutputStream outputStream = null;
        BufferedWriter bufferedWriter;

        try {
            URL newUrl = new URL(url);
            conn = (HttpURLConnection) newUrl.openConnection();
            // Connect and read timeouts are 5 seconds each. A timeout raises IOException, which
            // yields the error text.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "text/json; charset=UTF-8");
            // The auth header joins APPID and the caller's HMAC signature with a colon. Callers
            // pass as the date the same timestamp they put into the signed header map.
            conn.setRequestProperty("x-hmac-auth-signature", Const.APPID + ":" + authSignature);
            conn.setRequestProperty("x-hmac-auth-date", timestamps + "");
            conn.setRequestProperty("sign", signature);
            conn.setRequestProperty("packageName", packageName);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");

            outputStream = conn.getOutputStream();
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
            bufferedWriter.write(message);
            // The writer is flushed before the streams close, so the whole message is handed to
            // the connection.
            bufferedWriter.flush();
            outputStream.close();
            bufferedWriter.close();

            // Reading the status code sends the request. For error statuses, getInputStream throws
            // IOException, so those responses also end as the error text.
            conn.getResponseCode();
            inputStream = conn.getInputStream();
            result = readStreamToString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            // Callers get this fixed, non-empty text instead of null.
            result = "网络异常";
        } finally {
            // close skips the nulls an early failure leaves behind, so this works wherever the try
            // stopped.
            close(inputStream, outputStream, conn);
        }
        return result;
    }

    private static String readStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Reads in 2 KB chunks until read returns -1, then decodes the joined bytes with the
        // platform default charset.
        byte[] bytes = new byte[2048];
        int len;
        while ((len = inputStream.read(bytes)) != -1) {
            outputStream.write(bytes, 0, len);
        }

        byte[] byteArray = outputStream.toByteArray();
        String str = null;
        if (byteArray != null) {
            str = new String(byteArray);
        }
        outputStream.close();
        return str;
    }

    public static void checkThread() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new RuntimeException("time consuming method in main thread");
        }
    }

    /**
     * Each argument is handled in turn: Closeables are closed, and an HttpURLConnection, which
     * isn't Closeable, is disconnected. Nulls and other types are ignored, and a failed close is
     * printed without stopping the rest.
     */
    public static void close(Object... closeables) {
        if (closeables == null) {
            return;
        }
        for (Object e : closeables) {
            if (e == null) {
                continue;
            }
            if (e instanceof Closeable) {
                try {
                    ((Closeable) e).close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            } else if (e instanceof HttpURLConnection) {
                ((HttpURLConnection) e).disconnect();
            }
        }
    }

    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        // Only null, an empty Collection and an empty Map count as empty. Any other object, even
        // an empty String, returns false.
        if (o instanceof Collection) {
            return ((Collection) o).size() == 0;
        } else if (o instanceof Map) {
            return ((Map) o).isEmpty();
        }
        return false;
    }

    /**
     * The array overloads are chosen at compile time. A byte[] passed as an Object goes to the
     * first overload and is empty there only when null.
     */
    public static boolean isEmpty(Object[] os) {
        return os == null || os.length < 1;
    }

    public static boolean isEmpty(byte[] data) {
        return data == null || data.length < 1;
    }

    public static Bundle packRetunedDataBundle(String orcdata) {
        // Uses Const.IDOCR_H5_FUNCNO as the function number.
        return packRetunedDataBundle(orcdata, Const.IDOCR_H5_FUNCNO);
    }

    public static Bundle packRetunedDataBundle(String orcdata, int code) {
        Bundle data = new Bundle();
        data.putInt("functionNO", code);
        data.putString(Const.ORC_DATA, orcdata);
        return data;
    }

    public static void sendMsg(Handler handler, int what, Bundle data) {
        if (handler == null) {
            return;
        }
        // obtainMessage binds the message to this handler, so sendToTarget queues it on that
        // handler's looper.
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.setData(data);
        msg.sendToTarget();
    }

}

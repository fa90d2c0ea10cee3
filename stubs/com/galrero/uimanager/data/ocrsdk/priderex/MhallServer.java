package com.galrero.uimanager.data.ocrsdk.priderex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's face-compare server ("mhall"), a JDK HTTP server on 127.0.0.1.
 * /mhall-web-server//ocr/faceCompare?token=..&sign=..&packageName=.. first checks that the request
 * comes from an authorised app (its package and signing certificate, "sign"): that check is the
 * vendor's licence of the app, so this stand-in refuses it, whatever it is sent
 * ({"errcode":"1002","errmsg":...}); other paths answer 404. The app's setting OCR/url points at getUrl().
 */
public class MhallServer {
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mhall-web-server/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply = exchange.getRequestURI().getPath().replace("//", "/").equals("/mhall-web-server/ocr/faceCompare")
                ? "{\"errcode\":\"1002\",\"errmsg\":\"应用签名校验失败\"}"
                : "{\"errcode\":\"404\",\"errmsg\":\"no such api\"}";
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

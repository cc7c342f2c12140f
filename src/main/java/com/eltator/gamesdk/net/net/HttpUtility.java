/*
 * Blocking HTTP helpers shared by the request classes: a cached pool of daemon worker threads, a
 * form encoder, and request. request sends one call over HttpURLConnection and returns its status
 * and body. Callers run request on EXECUTOR and deliver the result themselves.
 */
package com.eltator.gamesdk.net.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 同步的 HTTP 请求, 各个 Service 的基类
 */
public class HttpUtility {

    // 网络请求的工作线程
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "eltator-http");
            // Daemon threads do not keep the JVM alive, so pending requests never block process
            // exit.
            thread.setDaemon(true);
            return thread;
        }
    });

    public HttpUtility() {
    }

    public static String encodeForm(Map<String, String> params) throws Exception {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // A null value is sent as an empty value. For example, {uid=5, code=null} gives
            // uid=5&code= in the map's iteration order.
            String value = entry.getValue() == null ? "" : entry.getValue();
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return builder.toString();
    }

    /**
     * POST body 到 url (body 为 null 时 GET), 不能在主线程调用
     */
    public static HttpCallResult request(String url, String body, String contentType) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Allows 10 seconds to connect and 15 seconds per read. A timeout throws, and both
            // callers shown turn that into status 0.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Names the charset explicitly so it matches the UTF-8 bytes written below.
                connection.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            HttpCallResult result = new HttpCallResult();
            result.state = connection.getResponseCode();
            // Codes of 400 and up carry their body on the error stream, and getInputStream throws
            // for them. The error stream can be null, hence the check below.
            InputStream in = result.state < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] bytes = new byte[4096];
                int n;
                // Stops at end of stream, where read returns -1.
                while ((n = in.read(bytes)) > 0) {
                    buffer.write(bytes, 0, n);
                }
                in.close();
            }
            result.result = buffer.toString("UTF-8");
            return result;
        } finally {
            connection.disconnect();
        }
    }
}

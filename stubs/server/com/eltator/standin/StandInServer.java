/*
 * Stand-in for the SDK's backend (every BaseService host) and Boom's log host: a game's server, not rebuilt.
 * Plain Java on the JDK's HTTP server, on a loopback port, started in-process by the tests and the phone
 * stand-in. Every answer is computed from the request and the small state below; the public fields are its
 * settings, and the markPaid / smsCode calls stand for what only a test (or the phone stand-in) may do.
 */
package com.eltator.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInServer {

    // settings
    public volatile String appId = "1001";
    public volatile String appKey = "eltator-test-key";
    public volatile String boomFlag = "boom-flag-1";
    // the next Boom reports that answer an error
    public volatile int failReports;
    // backup domain entries handed out by backup_domain.php
    public final JSONArray backupLists = new JSONArray();

    // what the server saw
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<JSONObject> boomReports = Collections.synchronizedList(new ArrayList<JSONObject>());
    public volatile int boomChecks;

    private final Set<String> mPaidOrders = Collections.synchronizedSet(new HashSet<String>());
    private HttpServer mServer;

    public StandInServer start() {
        try {
            mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                serve(exchange);
            }
        });
        mServer.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** a test's own call: the order is paid */
    public void markPaid(String orderId) {
        mPaidOrders.add(orderId);
    }

    /** how many requests went to this path with this do (null: any) */
    public int count(String path, String doName) {
        int n = 0;
        synchronized (requests) {
            for (Map<String, String> request : requests) {
                if (request.get(":path").equals(path) && (doName == null || doName.equals(request.get("do")))) {
                    n++;
                }
            }
        }
        return n;
    }

    private void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            String answer;
            if (path.startsWith("/api/log/")) {
                answer = boom(path, new JSONObject(body)).toString();
            } else if (path.equals("/api/h5/inGame.php")) {
                answer = "<html><body>game " + exchange.getRequestURI().getQuery() + "</body></html>";
            } else {
                Map<String, String> params = parseForm(body);
                params.put(":path", path);
                requests.add(params);
                answer = answer(path, params).toString();
            }
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private JSONObject boom(String path, JSONObject body) throws Exception {
        if (path.equals("/api/log/check")) {
            boomChecks++;
            return new JSONObject().put("code", 0).put("data", new JSONObject().put("flag", boomFlag));
        }
        synchronized (this) {
            if (failReports > 0) {
                failReports--;
                return new JSONObject().put("code", 1).put("msg", "busy");
            }
        }
        if (body.optString("flag").isEmpty()) {
            return new JSONObject().put("code", 2).put("msg", "no flag");
        }
        boomReports.add(body);
        return new JSONObject().put("code", 0);
    }

    private JSONObject answer(String path, Map<String, String> p) throws Exception {
        String doName = p.get("do") == null ? "" : p.get("do");
        if (path.equals("/api/backup_domain.php")) {
            return ok("成功").put("lists", backupLists);
        }
        if (path.equals("/sdk/event_trace")) {
            return ok("ok");
        }
        if (path.equals("/api/pay_query.php") && doName.equals("Payquery")) {
            String key = p.get("key");
            if (!signOk(p) || !md5(md5(p.get("time") + key) + key).equals(p.get("flag"))) {
                return fail("签名错误");
            }
            return mPaidOrders.contains(p.get("orderid")) ? ok("支付成功") : fail("订单未支付");
        }
        return fail("未知请求 " + path + " do=" + doName);
    }

    private boolean signOk(Map<String, String> p) {
        return md5(appKey + p.get("time")).equals(p.get("sign"));
    }

    private static JSONObject ok(String msg) throws Exception {
        return new JSONObject().put("ret", 1).put("msg", msg);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("ret", 0).put("msg", msg);
    }

    static String md5(String s) {
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // a key sent twice keeps its non-empty value
    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
            String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!value.isEmpty() || !params.containsKey(key)) {
                params.put(key, value);
            }
        }
        return params;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        int n;
        while ((n = in.read(bytes)) > 0) {
            buffer.write(bytes, 0, n);
        }
        return buffer.toString("UTF-8");
    }
}

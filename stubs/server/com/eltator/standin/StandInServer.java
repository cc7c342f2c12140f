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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the SDK's HTTP traffic on a loopback port. Boom log paths go to boom(), and pay pages,
 * the notice page and the H5 game page get small HTML echoes. Every other request is parsed as a
 * form, recorded in requests and routed by its path and its do field through answer() and sdk().
 * SDK answers carry ret 1 or 0 with a msg, while Boom answers carry a code. Account, session, SMS
 * and order state live in the maps below and change under this object's lock while answer() runs.
 */
public class StandInServer {

    // settings
    public volatile String appId = "1001";
    public volatile String appKey = "eltator-test-key";
    /**
     * Handed out by /api/log/check. boom() only requires a report's flag to be non-empty and does
     * not compare it with this value.
     */
    public volatile String boomFlag = "boom-flag-1";
    // the next Boom reports that answer an error
    public volatile int failReports;
    // login_init switches
    public volatile int regHidden;
    /**
     * Sent as they are by login_init and read nowhere else here.
     */
    public volatile int onceLoginStatus;
    public volatile int check;
    public volatile int treatySwitch;
    // login_init sends the agreement's texts
    public volatile boolean treatyDetail = true;
    // the announcement (news) pops up
    public volatile int newsShow;
    // platform answered by state.php: "1" this SDK's own, "0" a channel's
    public volatile String channelPlatform = "1";
    // what pChange answers for alipay: w_a (web) or an SDK pay do
    public volatile String alipayPayDo = "w_a";
    // an order's discount (1: none)
    public volatile double discount = 1;
    // marquee notices of the pay dialog
    public final List<String> notices = Collections.synchronizedList(new ArrayList<String>());
    // customer service contacts and game-circle links answered by kf ("" or "0": none); kfError makes kf fail
    public volatile String kfPhone = "4001234567";
    public volatile String kfQqUrl = "mqqwpa://im/chat?uin=10001";
    public volatile String kfQqGroup = "mqqapi://card/show_pslcard?uin=20002";
    public volatile String kfGzh = "eltator_game";
    public volatile String kfContactUrl = "";
    public volatile String gameDownloadUrl = "";
    public volatile String gameCircleUrl = "";
    /**
     * When non-null, kf fails with this text as its msg instead of returning the contacts.
     */
    public volatile String kfError;
    // gift bag names
    public final List<String> gifts = Collections.synchronizedList(new ArrayList<String>());
    // backup domain entries handed out by backup_domain.php
    public final JSONArray backupLists = new JSONArray();

    // what the server saw
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /**
     * Report bodies in arrival order; anyone iterating the list must hold its lock, as count()
     * does for requests.
     */
    public final List<JSONObject> boomReports = Collections.synchronizedList(new ArrayList<JSONObject>());
    /**
     * Volatile so a test polling it sees each check the handler thread counts.
     */
    public volatile int boomChecks;

    /**
     * Filled only by markPaid, and read by Payquery and pay_record, so an order counts as paid
     * only after a test marks it.
     */
    private final Set<String> mPaidOrders = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Keyed by user name; uid lookups go through findUid's scan of all accounts.
     */
    private final Map<String, Account> mAccounts = new HashMap<>();
    /**
     * Maps a session id to a user name. unlogin removes the entry, so a second logout with the
     * same id fails.
     */
    private final Map<String, String> mSessions = new HashMap<>();
    // sms id -> {phone, code}
    private final Map<String, String[]> mSms = new HashMap<>();
    /**
     * Maps a phone to the last code sent to it. The entry stays after the code is used, so smsCode
     * can still read it.
     */
    private final Map<String, String> mLastSms = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    /**
     * One counter serves user names, uids and the order, SMS and pay ids, so each number is used
     * once within a server.
     */
    private int mNextId = 10000;
    private final Map<String, Order> mOrders = new HashMap<>();
    // "uname|notice id" read
    private final Set<String> mReadNotices = new HashSet<>();

    /**
     * What pay requests are checked against: the buyer's name for pay_record and the price that
     * the paid amount must match to within 0.5.
     */
    private static class Order {
        String uname;
        double price;
        String serverId;
    }

    /**
     * pwd is kept as given and login answers its MD5. bindPhone is the string "0" or "1".
     */
    private static class Account {
        String uid;
        String uname;
        String pwd;
        String phone;
        String bindPhone = "0";
        int isVerify;
    }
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
        // Valid only after start(), because mServer is null before then.
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** a test's own call: the order is paid */
    public void markPaid(String orderId) {
        // The set is synchronized on its own, so this call works without the lock that answer()
        // holds.
        mPaidOrders.add(orderId);
    }

    /** the SMS code last sent to this phone, as a test reads it off the phone */
    public synchronized String smsCode(String phone) {
        return mLastSms.get(phone);
    }

    /** how many requests went to this path with this do (null: any) */
    public int count(String path, String doName) {
        // Matches the exact path, and the do field only when doName is non-null; e.g.
        // count("/api/h5/sdk.php", "login") counts login calls only.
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

    /**
     * Reads the whole body first, then picks an answer by path. Any exception, such as a missing
     * time on state.php, is printed and turned into an empty 500 reply, and the exchange is closed
     * in every case.
     */
    private void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            String answer;
            // Boom requests carry a JSON body and are neither parsed as forms nor added to
            // requests, so count() never sees them.
            if (path.startsWith("/api/log/")) {
                answer = boom(path, new JSONObject(body)).toString();
            } else if (path.startsWith("/pay/") || path.equals("/notice.html")) {
                answer = "<html><body>" + path + " " + exchange.getRequestURI().getQuery() + "</body></html>";
            } else if (path.equals("/api/h5/inGame.php")) {
                answer = "<html><body>game " + exchange.getRequestURI().getQuery() + "</body></html>";
            } else {
                Map<String, String> params = parseForm(body);
                // The :path entry is put after parsing, so a form field of that name cannot
                // replace it.
                params.put(":path", path);
                requests.add(params);
                answer = answer(path, params).toString();
            }
            byte[] bytes = answer.getBytes("UTF-8");
            // The length is the UTF-8 byte count, which differs from the character count for the
            // Chinese messages.
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Headers may already be sent if the failure came while writing the body, and that
                // second error is dropped.
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private JSONObject boom(String path, JSONObject body) throws Exception {
        // The flag check is answered before the failure queue is consulted, so failReports never
        // blocks a check.
        if (path.equals("/api/log/check")) {
            boomChecks++;
            return new JSONObject().put("code", 0).put("data", new JSONObject().put("flag", boomFlag));
        }
        // Each report request takes one queued failure under this object's lock; e.g. with
        // failReports 2, the first two reports get code 1 and the third gets through.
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

    /**
     * Runs under this object's lock, so account, session and order state change one request at a
     * time. state.php and Payquery check their own signatures, and every path after them needs the
     * shared sign.
     */
    private synchronized JSONObject answer(String path, Map<String, String> p) throws Exception {
        String doName = p.get("do") == null ? "" : p.get("do");
        // Backup domains and log uploads are answered without any signature check.
        if (path.equals("/api/backup_domain.php")) {
            return ok("成功").put("lists", backupLists);
        }
        if (path.equals("/sdk/event_trace") || path.equals("/sdk/simulator") || path.equals("/log/sdkErrorLog.php")
                || path.equals("/androidLog.php")) {
            return ok("ok");
        }
        if (path.equals("/state.php")) {
            long time = Long.parseLong(p.get("time"));
            String sign = p.get("sign");
            // The sign is accepted for time or time - 1, so a signature made a second before the
            // stated time still passes; e.g. appId 1001, time 1000 and platform 1 hash "100110001"
            // or "10019991".
            if (!sign.equals(md5(appId + time + p.get("platform"))) && !sign.equals(md5(appId + (time - 1) + p.get("platform")))) {
                return fail("签名错误");
            }
            return ok("ok").put("platform", channelPlatform);
        }
        if (path.equals("/api/pay_query.php") && doName.equals("Payquery")) {
            String key = p.get("key");
            // Besides the shared sign, a pay query needs flag = md5(md5(time + key) + key) with
            // the key it sends, and it reports success only for orders a test has marked paid.
            if (!signOk(p) || !md5(md5(p.get("time") + key) + key).equals(p.get("flag"))) {
                return fail("签名错误");
            }
            return mPaidOrders.contains(p.get("orderid")) ? ok("支付成功") : fail("订单未支付");
        }
        // From here on, sign must equal md5(appKey + time); with appKey eltator-test-key and time
        // 1000, that is the MD5 of "eltator-test-key1000".
        if (!signOk(p)) {
            return fail("签名错误");
        }
        if (path.equals("/user/getUserInfo/index.php")) {
            return findUid(p.get("uid")) == null ? fail("用户不存在") : ok("上报成功");
        }
        if (path.equals("/api/h5/sdk_getOrderId.php")) {
            Order order = new Order();
            order.uname = p.get("uname");
            order.price = Double.parseDouble(p.get("paymoney"));
            order.serverId = p.get("serverid");
            // Order ids are ORD plus the shared counter, e.g. ORD10005, and the order keeps the
            // name and price for the pay checks below.
            String orderId = "ORD" + (mNextId++);
            mOrders.put(orderId, order);
            // extension is sent as a JSON string, not an object. With discount 0.8 and paymoney
            // 10, the label is Math.round(80.0) / 10.0 = 8.0 plus 折, and after_discount_money is
            // 8.0 plus 元.
            JSONObject extension = new JSONObject().put("has_discount", discount < 1 ? 1 : 0);
            if (discount < 1) {
                extension.put("discount_label", Math.round(discount * 100) / 10.0 + "折").put("after_discount_money", order.price * discount + "元");
            }
            return ok("下单成功").put("data", new JSONObject().put("orderID", orderId)).put("extension", extension.toString());
        }
        if (path.equals("/api/h5/sdk.php")) {
            return sdk(doName, p);
        }
        return fail("未知请求 " + path + " do=" + doName);
    }

    private JSONObject sdk(String doName, Map<String, String> p) throws Exception {
        // fastreg only proposes a free name and a password, and no account exists until reg is
        // called with them. The password is a number from 10000000 to 99999999 written in base 36,
        // which gives 5 or 6 characters.
        if (doName.equals("fastreg")) {
            String uname;
            do {
                uname = "el" + (mNextId++);
            } while (mAccounts.containsKey(uname));
            return ok("成功").put("uname", uname).put("pwd", Integer.toString(10000000 + mRandom.nextInt(90000000), 36));
        }
        if (doName.equals("reg")) {
            String uname = p.get("uname");
            String pwd = p.get("pwd");
            if (uname == null || uname.isEmpty() || pwd == null || pwd.isEmpty()) {
                return fail("账号和密码不能为空");
            }
            if (mAccounts.containsKey(uname)) {
                return fail("账号已存在");
            }
            Account account = create(uname, pwd, null);
            return ok("注册成功").put("uid", account.uid).put("uname", uname).put("pwd", pwd).put("sessionid", session(account));
        }
        if (doName.equals("login")) {
            Account account = mAccounts.get(p.get("uname"));
            if (account == null) {
                return fail("账号不存在");
            }
            // With type "2", the stored password is hashed with md5 before comparing; otherwise it
            // is compared as is. Case is ignored either way.
            String pwd = "2".equals(p.get("type")) ? account.pwd == null ? null : md5(account.pwd) : account.pwd;
            if (pwd == null || !pwd.equalsIgnoreCase(p.get("pwd"))) {
                return fail("密码错误");
            }
            return login(account, 0);
        }
        if (doName.equals("get_login_phone_code")) {
            return sendSms(p.get("phone"));
        }
        // The code is found by the SMS id that the send step returned, passed back as phpsessid,
        // and is removed once matched so it works only once.
        if (doName.equals("check_login_phone_code")) {
            String[] sms = mSms.get(p.get("phpsessid"));
            if (sms == null || !sms[1].equals(p.get("code"))) {
                return fail("验证码错误");
            }
            mSms.remove(p.get("phpsessid"));
            return phoneLogin(sms[0]);
        }
        if (doName.equals("once_login")) {
            String phone;
            try {
                // The token must be URL-safe Base64 of the phone number itself; a token that fails
                // to decode gets a failure answer instead of an exception.
                phone = new String(java.util.Base64.getUrlDecoder().decode(p.get("token")), "UTF-8");
            } catch (Exception e) {
                return fail("一键登录失败");
            }
            return phoneLogin(phone);
        }
        if (doName.equals("login_init")) {
            // When treatyDetail is false, org.json's put with null removes the key, so
            // treatySwitchDetail is left out of the answer.
            return ok("ok").put("regHidden", regHidden).put("onceLoginStatus", onceLoginStatus).put("check", check)
                    .put("treatySwitch", treatySwitch).put("treatySwitchDetail", !treatyDetail ? null : new JSONObject().put("gametitle", "用户协议")
                            .put("gametext", "请阅读用户协议").put("gametextment", "和隐私政策").put("gameage", "适龄提示: 12+"));
        }
        if (doName.equals("news")) {
            return ok("ok").put("show", newsShow).put("url", url() + "/notice.html");
        }
        if (doName.equals("accountUp")) {
            return findUid(p.get("uid")) == null ? fail("用户不存在") : ok("ok").put("state", 0);
        }
        if (doName.equals("unlogin")) {
            return mSessions.remove(p.get("sessionid")) == null ? fail("未登录") : ok("注销成功");
        }
        if (doName.equals("pmd")) {
            JSONArray data = new JSONArray();
            for (String title : notices) {
                data.put(new JSONObject().put("title", title).put("read", 0));
            }
            return ok("ok").put("data", data);
        }
        if (doName.equals("kf")) {
            if (kfError != null) {
                return fail(kfError);
            }
            return ok("ok").put("data", new JSONObject().put("u_qq", kfQqGroup).put("qq_url", kfQqUrl).put("gzh", kfGzh)
                    .put("phone", kfPhone).put("contactURL", kfContactUrl)
                    .put("game_circle", new JSONObject().put("download_url", gameDownloadUrl).put("game_url", gameCircleUrl)));
        }
        // Notice ids are their list index as text, and read state is tracked per user name and id
        // in mReadNotices, which read_gg fills.
        if (doName.equals("get_gg")) {
            JSONArray data = new JSONArray();
            for (int i = 0; i < notices.size(); i++) {
                data.put(new JSONObject().put("id", String.valueOf(i)).put("title", notices.get(i)).put("content", notices.get(i) + ": 详情")
                        .put("read", mReadNotices.contains(p.get("uname") + "|" + i) ? 1 : 0));
            }
            return ok("ok").put("data", data);
        }
        if (doName.equals("read_gg")) {
            mReadNotices.add(p.get("uname") + "|" + p.get("id"));
            return ok("已读");
        }
        if (doName.equals("gift_list")) {
            JSONArray data = new JSONArray();
            for (int i = 0; i < gifts.size(); i++) {
                data.put(new JSONObject().put("id", String.valueOf(i)).put("name", gifts.get(i)));
            }
            return ok("ok").put("data", data);
        }
        if (doName.equals("gift_code")) {
            Account account = findUid(p.get("uid"));
            if (account == null) {
                return fail("用户不存在");
            }
            // Gift codes are derived, not stored: they are the first 10 hex characters of
            // md5(uid|gift_id), upper-cased, so a user gets the same code for a gift every time.
            return ok("领取成功").put("code", md5(account.uid + "|" + p.get("gift_id")).substring(0, 10).toUpperCase());
        }
        if (doName.equals("pay_record")) {
            JSONArray data = new JSONArray();
            // Iterates a HashMap, so records are not listed in creation order.
            for (Map.Entry<String, Order> entry : mOrders.entrySet()) {
                if (entry.getValue().uname.equals(p.get("uname"))) {
                    data.put(new JSONObject().put("orderid", entry.getKey()).put("paymoney", String.valueOf(entry.getValue().price))
                            .put("state", mPaidOrders.contains(entry.getKey()) ? "已支付" : "未支付"));
                }
            }
            return ok("ok").put("data", data);
        }
        if (doName.equals("pChange")) {
            return ok("ok").put("payWay", new JSONObject().put("payDo", alipayPayDo));
        }
        if (doName.equals("bind_phone_code")) {
            return sendSms(p.get("phone"));
        }
        if (doName.equals("bind_phone")) {
            String[] sms = mSms.get(p.get("phpsessid"));
            Account account = findUid(p.get("uid"));
            if (sms == null || !sms[1].equals(p.get("code")) || account == null) {
                return fail("验证码错误");
            }
            mSms.remove(p.get("phpsessid"));
            // The bound phone goes on the account, so a later SMS or one-click login with that
            // number logs this account in.
            account.phone = sms[0];
            account.bindPhone = "1";
            return ok("绑定成功");
        }
        if (doName.equals("alipayUpload")) {
            return ok("ok").put("orderid", "ALI" + (mNextId++));
        }
        if (doName.equals("UpmpUpload") || doName.equals("wechatUpload")) {
            // Both do names share one answer whose orderid starts with the do name, e.g.
            // wechatUpload10007.
            return ok("ok").put("orderid", doName + (mNextId++)).put("partnerid", "2088" + appId).put("notify_url", url() + "/pay/notify");
        }
        if (doName.equals("heepayWechatUpload")) {
            return ok("ok");
        }
        // the pay host: w_w, w_a, unionpay, or the SDK alipay do from pChange
        String orderId = doName.equals("unionpay") ? p.get("ext") : p.get("orderid");
        Order order = mOrders.get(orderId);
        if (order == null) {
            return fail("订单不存在");
        }
        if (Math.abs(Double.parseDouble(p.get("paymoney")) - order.price) > 0.5) {
            return fail("金额不符");
        }
        if (doName.equals("w_w") || doName.equals("w_a")) {
            return ok("ok").put("pay_url", url() + "/pay/page?orderid=" + orderId + "&way=" + doName);
        }
        if (doName.equals("unionpay")) {
            return ok("ok").put("orderid", orderId);
        }
        // Any other do that finds its order, such as the SDK pay do from pChange, gets an order
        // string with the order id and price.
        return ok("ok").put("orderString", "out_trade_no=" + orderId + "&total_fee=" + order.price);
    }

    private JSONObject sendSms(String phone) throws Exception {
        // Only 11-digit numbers starting with 1 pass. Codes are 6 digits from 100000 to 999999 and
        // are printed to standard output, and the returned sessionid is the SMS id that the check
        // steps look up.
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        String code = String.valueOf(100000 + mRandom.nextInt(900000));
        String id = "sms" + (mNextId++);
        mSms.put(id, new String[]{phone, code});
        mLastSms.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok("发送成功").put("sessionid", id);
    }

    // a phone new to the server registers
    private JSONObject phoneLogin(String phone) throws Exception {
        // A phone already on an account, set at creation or by bind_phone, logs that account in
        // with reg 0. Otherwise a new account named p plus the phone gets a random base-36
        // password cut to 8 characters, and reg is 1.
        for (Account account : mAccounts.values()) {
            if (phone.equals(account.phone)) {
                return login(account, 0);
            }
        }
        Account account = create("p" + phone, Long.toString(mRandom.nextLong() & Long.MAX_VALUE, 36).substring(0, 8), phone);
        account.bindPhone = "1";
        return login(account, 1);
    }

    private Account create(String uname, String pwd, String phone) {
        Account account = new Account();
        account.uid = String.valueOf(mNextId++);
        account.uname = uname;
        account.pwd = pwd;
        account.phone = phone;
        mAccounts.put(uname, account);
        return account;
    }

    private Account findUid(String uid) {
        for (Account account : mAccounts.values()) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    private String session(Account account) {
        // Each login makes a new id from the MD5 of the uid and a random long, and earlier ids
        // stay valid until unlogin removes them.
        String id = md5(account.uid + mRandom.nextLong());
        mSessions.put(id, account.uname);
        return id;
    }

    private JSONObject login(Account account, int reg) throws Exception {
        // pwd in the answer is the MD5 of the stored password, and reg is 1 only for an account
        // phoneLogin has just created.
        return ok("登录成功").put("uid", account.uid).put("uname", account.uname).put("pwd", md5(account.pwd))
                .put("sessionid", session(account)).put("bindPhone", account.bindPhone).put("is_verify", account.isVerify).put("reg", reg);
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
            // Gives 32 lowercase hex characters for the MD5 of the string's UTF-8 bytes.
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
            // Pairs without = or with an empty name are skipped, so an empty body gives an empty
            // map.
            if (eq <= 0) {
                continue;
            }
            String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
            String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            // For example, a=1&a= keeps 1, while a=&a=2 keeps 2.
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
        // read returns -1 at the end of the body, which ends the loop.
        while ((n = in.read(bytes)) > 0) {
            buffer.write(bytes, 0, n);
        }
        return buffer.toString("UTF-8");
    }
}

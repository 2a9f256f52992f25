/*
 * Stand-in for the app's own server (NortalioHttpApi's base URL, LUtils' pages and images) and,
 * as a plain stand-in for a sign-in service, for WeChat's OAuth endpoints, neither of which can be
 * had here. It listens on 127.0.0.1 and keeps everything in memory: SMS codes (printed, since no
 * phone receives them), tokens, users, news and their counts, interests and the prize wheel.
 * Point the app at it with -Dlawboard.server=<url>/api and -Dlawboard.wechat=<url>.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

    private static final long ACCESS_TOKEN_MILLIS = 2 * 60 * 60 * 1000;

    /** The wheel's sectors: name, value, type (1: a WeChat red packet), gold radishes it gives. */
    private static final String[][] PRIZES = {
            {"金萝卜", "1个", "0", "1"},
            {"微信红包", "5元", "1", "0"},
            {"金萝卜", "3个", "0", "3"},
            {"图书券", "20元", "2", "0"},
    };

    private static final String[][] PAGES = {
            {"/license", "许可及服务协议"},
            {"/page/wheelrule", "游戏规则"},
            {"/page/radishdetail", "金萝卜详情"},
            {"/help/followmp", "关注公众号"},
            {"/event/final", "终极故事霸王"},
    };

    private static class Account {
        int id;
        String phone = "";
        String unionid = "";
        int phoneValidated;
        int wechatValidated;
        JSONObject profile;
        int goldRadish;
        boolean newUserDrawn;
        JSONArray prizes = new JSONArray();
    }

    private static class Session {
        Account account;
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        long expires = System.currentTimeMillis() + ACCESS_TOKEN_MILLIS;
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final List<Session> sessions = new ArrayList<>();
    private final List<JSONObject> news = new ArrayList<>();
    private final Set<Integer> followed = new HashSet<>();
    private final Set<Integer> approved = new HashSet<>();
    private final JSONArray interests = new JSONArray();
    private final Set<String> usedWechatCodes = new HashSet<>();
    private final Map<String, JSONObject> wechatTokens = new HashMap<>();
    private int draws;

    public StubServer(int port) throws IOException, JSONException {
        String[] interestNames = {"民法", "刑法", "劳动法", "合同法"};
        for (int i = 0; i < interestNames.length; i++) {
            interests.put(new JSONObject().put("id", i + 1).put("name", interestNames[i])
                    .put("image", "interest-" + (i + 1)).put("color", "#1976D2").put("medias", new JSONArray()));
        }
        addNews("合同违约金如何计算", "<p>约定的违约金过高时，可以请求适当减少。</p>", "法治日报", 4, "2026-12-01 09:00");
        addNews("电子合同的效力", "<p>数据电文形式的合同与书面合同具有同等效力。</p>", "律师说", 4, "2026-12-02 10:30");
        addNews("民法典中的居住权", "<p>居住权可以通过合同或遗嘱设立。</p>", "法治日报", 1, "2026-12-03 14:15");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void addNews(String title, String content, String userName, int interestId, String createTime) throws JSONException {
        news.add(new JSONObject().put("id", news.size() + 1).put("title", title).put("content", content)
                .put("user_name", userName).put("user_id", 100 + interestId).put("interest_id", interestId)
                .put("follow_count", 0).put("approve_count", 0).put("create_time", createTime));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String title = page(path);
            if (path.startsWith("/sns/") || path.equals("/api/auth/wechat/access_token")) {
                send(ex, 200, "application/json", wechat(path, query).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/image/")) {
                send(ex, 200, "image/png", image(path.substring("/api/image/".length())));
            } else if (title != null) {
                String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                        + title + "</h1></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/")) {
                JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                JSONObject reply = api(path.substring(4), query, json, authorized(ex));
                send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(ex, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
                query.merge(URLDecoder.decode(kv[0], "UTF-8"), value, (a, b) -> a + "," + b);
            }
        }
        return query;
    }

    private static String page(String path) {
        for (String[] page : PAGES) {
            if (("/api" + page[0]).equals(path)) {
                return page[1];
            }
        }
        return null;
    }

    /** A small PNG of one colour, chosen by the image's name. */
    private static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("status", 0).put("msg", "ok").put("data", data);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("status", 1).put("msg", msg);
    }

    private Account authorized(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        Session session = header == null ? null : sessionByAccess(header.replaceFirst("^HelloBoard ", ""));
        return session == null ? null : session.account;
    }

    private Session sessionByAccess(String accessToken) {
        for (Session session : sessions) {
            if (session.accessToken.equals(accessToken) && session.expires > System.currentTimeMillis()) {
                return session;
            }
        }
        return null;
    }

    private JSONObject issueTokens(Account account) throws JSONException {
        Session session = new Session();
        session.account = account;
        sessions.add(session);
        return new JSONObject().put("access_token", session.accessToken)
                .put("refresh_token", session.refreshToken).put("login_user_id", String.valueOf(account.id));
    }

    private Account newAccount() {
        Account account = new Account();
        account.id = accounts.size() + 1;
        accounts.add(account);
        return account;
    }

    private Account accountWith(String phone, String unionid) {
        for (Account account : accounts) {
            if ((phone != null && phone.equals(account.phone)) || (unionid != null && unionid.equals(account.unionid))) {
                return account;
            }
        }
        return null;
    }

    /** Takes the code sent to the phone for that purpose; each code works once. */
    private boolean takeCode(String type, String phone, String code) {
        String key = type + ":" + phone;
        if (!code.isEmpty() && code.equals(smsCodes.get(key))) {
            smsCodes.remove(key);
            return true;
        }
        return false;
    }

    /** The WeChat user that the posted WeChat access token was issued for, if its unionid matches. */
    private JSONObject wechatUser(JSONObject body) throws JSONException {
        JSONObject user = wechatTokens.get(body.optString("access_token"));
        return user != null && user.getString("unionid").equals(body.optString("unionid")) ? user : null;
    }

    private JSONObject api(String path, Map<String, String> query, JSONObject body, Account me) throws JSONException {
        Matcher m;
        switch (path) {
            case "/sendCodeSms": {
                String phone = body.optString("phone");
                String type = body.optString("type");
                if (!phone.matches("1[3-9]\\d{9}") || !(type.equals("login") || type.equals("register"))) {
                    return fail("手机号格式错误");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(type + ":" + phone, code);
                System.out.println("SMS code for " + phone + " (" + type + "): " + code);
                return ok("验证码已发送");
            }
            case "/auth/phone/login": {
                String phone = body.optString("phone");
                if (!takeCode("login", phone, body.optString("code"))) {
                    return fail("验证码错误");
                }
                Account account = accountWith(phone, null);
                if (account == null) {
                    account = newAccount();
                    account.phone = phone;
                    account.phoneValidated = 1;
                }
                return ok(issueTokens(account));
            }
            case "/auth/token/check": {
                Session session = sessionByAccess(query.getOrDefault("access_token", ""));
                if (session == null || !String.valueOf(session.account.id).equals(query.get("login_user_id"))) {
                    return fail("access_token无效");
                }
                return ok(null);
            }
            case "/auth/token/refresh": {
                for (Session session : sessions) {
                    if (session.refreshToken.equals(query.get("refresh_token"))
                            && String.valueOf(session.account.id).equals(query.get("login_user_id"))) {
                        sessions.remove(session);
                        return ok(issueTokens(session.account));
                    }
                }
                return fail("refresh_token无效，请重新登录");
            }
            case "/auth/wechat/login": {
                JSONObject user = wechatUser(body);
                if (user == null) {
                    return fail("微信授权无效");
                }
                Account account = accountWith(null, user.getString("unionid"));
                if (account == null) {
                    account = newAccount();
                    account.unionid = user.getString("unionid");
                    account.wechatValidated = 1;
                }
                return ok(issueTokens(account));
            }
            default:
                break;
        }
        if (path.equals("/interest")) {
            return ok(interests);
        }
        if (path.equals("/newlist") || path.equals("/list/follow/new") || path.equals("/list/approve/new")) {
            List<String> interestIds = Arrays.asList(query.getOrDefault("interest_ids[]", "").split(","));
            JSONArray list = new JSONArray();
            for (JSONObject item : news) {
                int id = item.getInt("id");
                boolean listed = path.equals("/newlist") ? interestIds.contains(String.valueOf(item.getInt("interest_id")))
                        : (path.equals("/list/follow/new") ? followed : approved).contains(id);
                if (listed) {
                    list.put(item);
                }
            }
            return ok(list);
        }
        if ((m = Pattern.compile("/new/(\\d+)").matcher(path)).matches()) {
            int id = Integer.parseInt(m.group(1));
            if (id < 1 || id > news.size()) {
                return fail("文章不存在");
            }
            JSONObject item = new JSONObject(news.get(id - 1).toString());
            return ok(item.put("created_at", item.remove("create_time")));
        }
        if ((m = Pattern.compile("/action/(follow|approve)/new/(\\d+)/(add|del)").matcher(path)).matches()) {
            int id = Integer.parseInt(m.group(2));
            if (id < 1 || id > news.size()) {
                return fail("文章不存在");
            }
            Set<Integer> set = m.group(1).equals("follow") ? followed : approved;
            boolean changed = m.group(3).equals("add") ? set.add(id) : set.remove(id);
            if (changed) {
                String count = m.group(1) + "_count";
                JSONObject item = news.get(id - 1);
                item.put(count, item.getInt(count) + (m.group(3).equals("add") ? 1 : -1));
            }
            return ok(null);
        }
        if (me == null) {
            return fail("登录已失效，请重新登录");
        }
        return userApi(path, body, me);
    }

    /** The endpoints that want a logged-in user. */
    private JSONObject userApi(String path, JSONObject body, Account me) throws JSONException {
        Matcher m;
        switch (path) {
            case "/auth/phone/bind": {
                String phone = body.optString("phone");
                if (!takeCode("register", phone, body.optString("code"))) {
                    return fail("验证码错误");
                }
                Account holder = accountWith(phone, null);
                if (holder != null && holder != me) {
                    return fail("该手机号已绑定其他账号");
                }
                me.phone = phone;
                me.phoneValidated = 1;
                return ok(null);
            }
            case "/auth/wechat/bind": {
                JSONObject user = wechatUser(body);
                if (user == null) {
                    return fail("微信授权无效");
                }
                Account holder = accountWith(null, user.getString("unionid"));
                if (holder != null && holder != me) {
                    return fail("该微信已绑定其他账号");
                }
                me.unionid = user.getString("unionid");
                me.wechatValidated = 1;
                return ok(null);
            }
            case "/auth/wechat/info/set":
                if (!body.optString("unionid").equals(me.unionid)) {
                    return fail("微信信息与账号不符");
                }
                me.profile = body;
                return ok(null);
            case "/redpaper/wheel/isAlreadyGetNewUserGoldRadish":
                return ok(me.newUserDrawn ? 1 : 0);
            case "/redpaper/getMyPrizeResult":
                return ok(new JSONObject().put("phone_validated", me.phoneValidated)
                        .put("wechat_validated", me.wechatValidated).put("gold_radish_count", me.goldRadish)
                        .put("prize_result_data", me.prizes));
            default:
                break;
        }
        if ((m = Pattern.compile("/redpaper/wheel/(canPlayWheel|getWheelPrize)/(\\w+)").matcher(path)).matches()) {
            boolean newUser = m.group(2).equals("newuser");
            if (newUser && me.newUserDrawn) {
                return fail("新人礼只能领取一次");
            }
            if (m.group(1).equals("canPlayWheel")) {
                return ok(null);
            }
            // The wheel goes round its sectors in turn, so every prize comes up.
            int id = draws++ % PRIZES.length + 1;
            String[] prize = PRIZES[id - 1];
            me.newUserDrawn |= newUser;
            me.goldRadish += Integer.parseInt(prize[3]);
            me.prizes.put(new JSONObject().put("image", "prize-" + id).put("name", prize[0]).put("value", prize[1])
                    .put("type", Integer.parseInt(prize[2]))
                    .put("content", "<p>" + prize[0] + " " + prize[1] + "，可在“我的红包”中查看。</p>"));
            return ok(new JSONObject().put("id", id).put("name", prize[0]).put("win", 1)
                    .put("info", "恭喜获得<b>" + prize[0] + " " + prize[1] + "</b>")
                    .put("give_user_image_name", "giver-" + id).put("prize_image_name", "prize-" + id)
                    .put("phone_valid", me.phoneValidated).put("wechat_valid", me.wechatValidated)
                    .put("prize_type_count", PRIZES.length));
        }
        return fail("未知请求 " + path);
    }

    /**
     * WeChat's OAuth endpoints, and the app's server exchanging a code on the app's behalf with the
     * app secret that it keeps: each code gives a token for a new WeChat user, once.
     */
    private JSONObject wechat(String path, Map<String, String> query) throws JSONException {
        if (path.equals("/api/auth/wechat/access_token")) {
            String code = query.getOrDefault("code", "");
            if (code.isEmpty() || !usedWechatCodes.add(code)) {
                return new JSONObject().put("errcode", 40163).put("errmsg", "code been used");
            }
            // Each accepted code yields a new WeChat user, numbered by how many codes have been
            // taken (the third code gives unionid-3). In WeChat a code resolves to the user who
            // authorized it, so two codes from one person give one unionid there but two users
            // here.
            int n = usedWechatCodes.size();
            JSONObject user = new JSONObject().put("openid", "openid-" + n).put("unionid", "unionid-" + n)
                    .put("nickname", "微信用户" + n).put("sex", 1).put("province", "广东").put("city", "深圳")
                    .put("country", "中国").put("headimgurl", "").put("privilege", new JSONArray());
            String token = UUID.randomUUID().toString();
            wechatTokens.put(token, user);
            // The 7200 seconds are never enforced in this stub, so the token keeps working for
            // userinfo, login and bind; WeChat rejects an access token once it has expired.
            return new JSONObject().put("access_token", token).put("expires_in", 7200)
                    .put("refresh_token", UUID.randomUUID().toString()).put("openid", user.getString("openid"))
                    .put("scope", "snsapi_userinfo").put("unionid", user.getString("unionid"));
        }
        if (path.equals("/sns/userinfo")) {
            JSONObject user = wechatTokens.get(query.getOrDefault("access_token", ""));
            if (user == null || !user.getString("openid").equals(query.get("openid"))) {
                return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential");
            }
            return user;
        }
        // Every other /sns/ path, WeChat's /sns/oauth2/access_token included, gets errcode 40066
        // here, although WeChat serves that endpoint.
        return new JSONObject().put("errcode", 40066).put("errmsg", "invalid url");
    }
}

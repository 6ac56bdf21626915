// Stand-in for the FG platform server (the app's backend), not the real server.
// Written from the requests the app makes; it keeps users, tokens, phone codes, orders, roles,
// reports and devices in memory and answers from that state.

package stub.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velritec.fgsdk.utils.SignUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every answer is JSON {errno, message, statusCode, data}: errno 1001 / statusCode 200 on
 * success, errno 0 / statusCode 302 otherwise (404 for an unknown path). Each signed endpoint
 * recomputes the app's sign, md5Hex(buildSignString(signed fields present) + "&key=" +
 * FG_APP_KEY), over the fields the app puts before "sign"; fields put after it are not signed.
 *
 * Settings read: API_URL (host and port to listen on), FG_APP_KEY (sign key), SDK_APP_ID
 * (when set, a request's sdkappid/sdkAppid must equal it), FG_GAME_TYPE (maps to PLATFORM),
 * UC_APP_KEY (key of UC's pay sign, default {@link #DEFAULT_UC_APP_KEY}).
 */
public class PlatformServer {
    public static final int OK = 1001;
    public static final int FAIL = 0;
    public static final String DEFAULT_UC_APP_KEY = "uc_app_key_stand_in";

    /** eLogin ordinals. */
    public static final int GUEST = 0, QQ = 1, WX = 2, PHONE = 3, ANZHI = 4, SAMSUNG = 5, ALIJIUYOU = 6;
    /** eContentVersion ordinals. */
    public static final int PLATFORM = 0, THIRDPARTY = 1;
    /** Order status. */
    public static final int UNPAID = 0, PAID = 1, FAILED = 2;

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final String appKey;
    private final String sdkAppId;
    private final String ucKey;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    private final Random random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<String, Route>();

    // ---- state (guarded by this) ----
    private final Map<String, User> usersByName = new LinkedHashMap<String, User>();
    private final Map<String, User> usersByIdentity = new HashMap<String, User>(); // "type:openid"
    private final Map<String, User> usersByToken = new HashMap<String, User>();
    private final Map<String, String> phoneCodes = new HashMap<String, String>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, List<Map<String, String>>> roles = new LinkedHashMap<String, List<Map<String, String>>>();
    private final List<Map<String, String>> gameRecords = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> roleReports = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> devices = new ArrayList<Map<String, String>>();
    private final Map<String, Integer> gameTypes = new HashMap<String, Integer>();
    private long openTime;
    private String loginRefusal;
    private String hostUrl;
    private int latestVersion = -1;
    private String latestContent;
    private int userSeq;
    private int orderSeq;

    private static final class User {
        String username, nickname = "", headico = "", openid, unionid, realname, idcard;
        int type;
    }

    private static final class Order {
        String orderNo, orderid, money, uid, goodsname, goodsdesc, channelId, accountId;
        int status = UNPAID;
    }

    /** A request the app made; throw {@link Fail} for an errno 0 answer. */
    private interface Endpoint {
        Object handle(JSONObject req) throws Exception;
    }

    private static final class Route {
        final String[] signed; // null: the app sends no sign
        final Endpoint endpoint;

        Route(String[] signed, Endpoint endpoint) {
            this.signed = signed;
            this.endpoint = endpoint;
        }
    }

    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int statusCode;

        Fail(String message) {
            this(message, 302);
        }

        Fail(String message, int statusCode) {
            super(message);
            this.statusCode = statusCode;
        }
    }

    /** An errno 0 answer that still carries data (openprep while waiting). */
    private static final class FailWithData extends Exception {
        private static final long serialVersionUID = 1L;
        final JSONObject data;

        FailWithData(String message, JSONObject data) {
            super(message);
            this.data = data;
        }
    }

    // ---- start / stop ----------------------------------------------------------------------

    public static PlatformServer start(File settings) throws IOException {
        Properties props = new Properties();
        InputStream in = new FileInputStream(settings);
        try {
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            props.load(reader);
        } finally {
            in.close();
        }
        return start(props);
    }

    public static PlatformServer start(Properties settings) throws IOException {
        PlatformServer server = new PlatformServer(settings);
        server.http.start();
        server.log("listening on " + server.baseUrl);
        return server;
    }

    private PlatformServer(Properties settings) throws IOException {
        appKey = required(settings, "FG_APP_KEY");
        URI api = URI.create(required(settings, "API_URL"));
        String host = api.getHost() == null ? "127.0.0.1" : api.getHost();
        int port = api.getPort() < 0 ? 80 : api.getPort();
        sdkAppId = blankToNull(settings.getProperty("SDK_APP_ID"));
        ucKey = settings.getProperty("UC_APP_KEY", DEFAULT_UC_APP_KEY).trim();
        String gameType = blankToNull(settings.getProperty("FG_GAME_TYPE"));
        if (gameType != null) {
            gameTypes.put(gameType, PLATFORM);
        }

        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        baseUrl = "http://" + host + ":" + http.getAddress().getPort();
        hostUrl = baseUrl + "/game";
        registerRoutes();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        log("stopped");
    }

    /** http://host:port, the API_URL the server answers on. */
    public String getBaseUrl() {
        return baseUrl;
    }

    // ---- test hooks ------------------------------------------------------------------------

    /** The game server opens at this time; 0 (or a time already past) means open now. */
    public synchronized void setOpenTime(long epochMillis) {
        openTime = epochMillis;
    }

    /** While set, every platform login is refused with this message (errno 0). */
    public synchronized void setLoginRefusal(String message) {
        loginRefusal = message;
    }

    public synchronized long getOpenTime() {
        return openTime;
    }

    /** The last code "sent" to this phone by /api/appsdk/logincode, or null. */
    public synchronized String lastCode(String phone) {
        return phoneCodes.get(phone);
    }

    /** Holds an unpaid order with this order_no (also used as the game's orderid). */
    public synchronized void addOrder(String orderNo, String money, String uid, String goodsname) {
        Order order = new Order();
        order.orderNo = orderNo;
        order.orderid = orderNo;
        order.money = normalizeMoney(money);
        if (order.money == null) {
            throw new IllegalArgumentException("bad money: " + money);
        }
        order.uid = uid;
        order.goodsname = goodsname;
        orders.put(orderNo, order);
    }

    public synchronized void markPaid(String orderNo) {
        order(orderNo).status = PAID;
    }

    public synchronized void markFailed(String orderNo) {
        order(orderNo).status = FAILED;
    }

    /** Maps an FG_GAME_TYPE number to an eContentVersion ordinal (PLATFORM 0, THIRDPARTY 1). */
    public synchronized void setGameType(String number, int ordinal) {
        gameTypes.put(number, ordinal);
    }

    public synchronized void setHostUrl(String url) {
        hostUrl = url;
    }

    public synchronized String getHostUrl() {
        return hostUrl;
    }

    /** The version checkversion offers; before this is called there is no update. */
    public synchronized void setLatestVersion(int code, String content) {
        latestVersion = code;
        latestContent = content;
    }

    /** Reports from aljyrolesend, each {sdkappid, uid, account_id}. */
    public synchronized List<Map<String, String>> getRoleReports() {
        return copy(roleReports);
    }

    /** Roles created for this uid (createrole), each {uid, serverId, roleId, serverName, ...}. */
    public synchronized List<Map<String, String>> getRoles(String uid) {
        List<Map<String, String>> list = roles.get(uid);
        return list == null ? new ArrayList<Map<String, String>>() : copy(list);
    }

    /** Records from gamerecord. */
    public synchronized List<Map<String, String>> getGameRecords() {
        return copy(gameRecords);
    }

    /** Device records from mobilevice, all fields but sign. */
    public synchronized List<Map<String, String>> getDevices() {
        return copy(devices);
    }

    /** Signs a user in as the platform login does and returns the new api token. */
    public synchronized String loginUser(int type, String openid, String nickname) {
        User user = findOrMakeUser(type, openid);
        if (nickname != null) {
            user.nickname = nickname;
        }
        return issueToken(user);
    }

    /** The username an api token belongs to, or null. */
    public synchronized String usernameOfToken(String token) {
        User user = token == null ? null : usersByToken.get(token);
        return user == null ? null : user.username;
    }

    /** The username signed in with (type, openid), or null. */
    public synchronized String usernameOf(int type, String openid) {
        User user = usersByIdentity.get(type + ":" + openid);
        return user == null ? null : user.username;
    }

    /** The real name stored for this user by realname, or null. */
    public synchronized String realNameOf(String username) {
        User user = usersByName.get(username);
        return user == null ? null : user.realname;
    }

    /** The sign the app puts on a request: md5Hex(buildSignString(fields) + "&key=" + FG_APP_KEY). */
    public String signOf(JSONObject signedFields) {
        return SignUtils.md5Hex(SignUtils.buildSignString(signedFields) + "&key=" + appKey);
    }

    public String ucAppKey() {
        return ucKey;
    }

    /**
     * UC's pay sign, as MainActivity.signParams makes it: sorted key=value pairs without sign,
     * signType and null values, joined with no separator, the key appended, "&" removed, md5
     * lower case.
     */
    public static String ucSign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (!"sign".equals(e.getKey()) && !"signType".equals(e.getKey()) && e.getValue() != null) {
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        sb.append(key);
        return md5Lower(sb.toString().replaceAll("&", ""));
    }

    // ---- endpoints -------------------------------------------------------------------------

    private void route(String path, String[] signed, Endpoint endpoint) {
        routes.put(path, new Route(signed, endpoint));
    }

    private static String[] fields(String... names) {
        return names;
    }

    private void registerRoutes() {
        route("/api/appsdk/aljyuser", fields("sdkappid", "sid"), req -> {
            String sid = need(req, "sid");
            String accountId;
            String nickName;
            try {
                accountId = cn.uc.gamesdk.UCGameSdk.accountIdOf(sid);
                nickName = cn.uc.gamesdk.UCGameSdk.nickNameOf(sid);
            } catch (LinkageError e) {
                throw new Fail("UC service unavailable: " + e);
            }
            if (accountId == null) {
                throw new Fail("unknown sid");
            }
            return new JSONObject().put("accountId", accountId)
                    .put("nickName", nickName == null ? "" : nickName);
        });

        // The platform login: the app posts to API_URL itself.
        route("/", fields("username", "sdkappid", "channel_id", "type", "openid", "time", "code", "logbind", "token"),
                req -> platformLogin(req));

        route("/api/sdklogin", fields("sdkappid", "code"), req -> {
            String token = need(req, "code");
            return userRecord(userOf(token), token);
        });
        route("/api/appsdk/checktoken", fields("sdkappid", "code"), req -> {
            String token = need(req, "code");
            return userRecord(userOf(token), token);
        });

        route("/api/appsdk/openprep", fields("sdkappid", "type"), req -> {
            long now = System.currentTimeMillis();
            if (openTime > now) {
                long left = (openTime - now + 999) / 1000;
                JSONObject wait = new JSONObject().put("date", formatDate(openTime)).put("time", left);
                throw new FailWithData("the server opens at " + formatDate(openTime), wait);
            }
            return new JSONObject().put("open", true)
                    .put("date", formatDate(openTime > 0 ? openTime : now)).put("time", 0);
        });

        route("/api/appsdk/aljyrolesend", fields("sdkappid", "uid", "account_id"), req -> {
            String uid = need(req, "uid");
            String accountId = need(req, "account_id");
            if (!usersByName.containsKey(uid)) {
                throw new Fail("unknown uid");
            }
            Map<String, String> report = new LinkedHashMap<String, String>();
            report.put("sdkappid", str(req, "sdkappid"));
            report.put("uid", uid);
            report.put("account_id", accountId);
            roleReports.add(report);
            return new JSONObject().put("uid", uid).put("account_id", accountId);
        });

        route("/api/appsdk/createorder", fields("orderid", "money", "uid", "sdkappid"), req -> {
            String orderid = need(req, "orderid");
            String uid = need(req, "uid");
            if (!usersByName.containsKey(uid)) {
                throw new Fail("unknown uid");
            }
            String money = normalizeMoney(str(req, "money"));
            if (money == null) {
                throw new Fail("bad money");
            }
            for (Order o : orders.values()) {
                if (orderid.equals(o.orderid)) {
                    throw new Fail("duplicate orderid");
                }
            }
            Order order = new Order();
            order.orderNo = "FG" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    + String.format("%04d", ++orderSeq);
            order.orderid = orderid;
            order.money = money;
            order.uid = uid;
            order.goodsname = str(req, "goodsname");
            order.goodsdesc = str(req, "goodsdesc");
            order.channelId = str(req, "channel_id");
            orders.put(order.orderNo, order);
            log("order " + order.orderNo + " created: " + money + " for " + uid);
            return new JSONObject().put("order_no", order.orderNo);
        });

        route("/api/appsdk/aljysign", fields("sdkappid", "order_no", "account_id"), req -> {
            Order order = orders.get(need(req, "order_no"));
            if (order == null) {
                throw new Fail("unknown order");
            }
            String accountId = need(req, "account_id");
            order.accountId = accountId;
            Map<String, String> pay = new HashMap<String, String>();
            pay.put("callbackInfo", order.uid + "|" + order.orderNo);
            pay.put("notifyUrl", baseUrl + "/api/appsdk/aljynotify");
            pay.put("amount", order.money);
            pay.put("cpOrderId", order.orderNo);
            pay.put("accountId", accountId);
            return new JSONObject().put("callback_info", pay.get("callbackInfo"))
                    .put("notify_url", pay.get("notifyUrl")).put("money", order.money)
                    .put("order_no", order.orderNo).put("sign", ucSign(pay, ucKey));
        });

        String[] codeSigned = fields("regtime", "sdkappid", "channel_id", "phone", "username", "token");
        route("/api/appsdk/logincode", codeSigned, req -> {
            String phone = need(req, "phone");
            if (!phone.matches("1[3-9]\\d{9}")) {
                throw new Fail("bad phone number");
            }
            String code = String.format("%04d", random.nextInt(10000));
            phoneCodes.put(phone, code);
            log("SMS to " + phone + ": your login code is " + code);
            return new JSONObject().put("phone", phone);
        });

        route("/api/appsdk/getorder", fields("sdkappid", "order_no", "type"), req -> {
            Order order = orders.get(need(req, "order_no"));
            if (order == null) {
                throw new Fail("unknown order");
            }
            return new JSONObject().put("order_no", order.orderNo).put("orderid", order.orderid)
                    .put("status", order.status).put("money", order.money).put("uid", order.uid)
                    .put("goodsname", order.goodsname == null ? "" : order.goodsname);
        });

        route("/api/app/gametype", null, req -> {
            Integer ordinal = gameTypes.get(need(req, "number"));
            if (ordinal == null) {
                throw new Fail("unknown game type");
            }
            return ordinal;
        });

        route("/api/appsdk/gethosturl", null, req -> {
            if (hostUrl == null) {
                throw new Fail("no host url");
            }
            return new JSONObject().put("hosturl", hostUrl);
        });

        route("/api/appsdk/createrole", fields("uid", "sdkAppid", "serverId", "roleId"), req -> {
            Map<String, String> role = roleFields(req, "vip", "level", "partyName");
            List<Map<String, String>> list = roles.get(role.get("uid"));
            if (list == null) {
                list = new ArrayList<Map<String, String>>();
                roles.put(role.get("uid"), list);
            }
            for (Iterator<Map<String, String>> it = list.iterator(); it.hasNext(); ) {
                Map<String, String> old = it.next();
                if (old.get("serverId").equals(role.get("serverId")) && old.get("roleId").equals(role.get("roleId"))) {
                    it.remove();
                }
            }
            list.add(role);
            return new JSONObject(role);
        });

        route("/api/appsdk/gamerecord", fields("uid", "sdkAppid", "serverId", "roleId"), req -> {
            Map<String, String> record = roleFields(req, "type", "data", "ext");
            gameRecords.add(record);
            return new JSONObject(record);
        });

        route("/api/appsdk/roleinfo", fields("sdkappid", "uid"), req -> {
            JSONArray array = new JSONArray();
            List<Map<String, String>> list = roles.get(need(req, "uid"));
            if (list != null) {
                for (Map<String, String> role : list) {
                    array.put(new JSONObject(role));
                }
            }
            return new JSONObject().put("roles", array);
        });

        route("/api/appsdk/mobilevice", fields("sdkappid", "deviceId", "simserialNumber", "channel_id"), req -> {
            Map<String, String> device = new LinkedHashMap<String, String>();
            for (Iterator<String> it = req.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!"sign".equals(key)) {
                    device.put(key, str(req, key));
                }
            }
            String deviceId = device.get("deviceId");
            if (deviceId != null) {
                for (Iterator<Map<String, String>> it = devices.iterator(); it.hasNext(); ) {
                    if (deviceId.equals(it.next().get("deviceId"))) {
                        it.remove();
                    }
                }
            }
            devices.add(device);
            return new JSONObject().put("deviceId", deviceId == null ? "" : deviceId);
        });

        route("/api/appsdk/realname", fields("sdkappid", "code", "realname", "idcard"), req -> {
            User user = userOf(need(req, "code"));
            String name = str(req, "realname") == null ? "" : str(req, "realname").trim();
            if (name.isEmpty()) {
                throw new Fail("real name missing");
            }
            String idcard = str(req, "idcard");
            if (!isValidIdCard(idcard)) {
                throw new Fail("invalid id card number");
            }
            user.realname = name;
            user.idcard = idcard.toUpperCase();
            return new JSONObject().put("username", user.username).put("realname", name);
        });

        route("/api/appsdk/checkversion", fields("versioncode", "channel_id"), req -> {
            int posted;
            try {
                posted = Integer.parseInt(need(req, "versioncode").trim());
            } catch (NumberFormatException e) {
                throw new Fail("bad versioncode");
            }
            if (latestVersion < 0) {
                throw new Fail("no version information");
            }
            if (posted >= latestVersion) {
                throw new Fail("already the latest version");
            }
            return new JSONObject().put("versioncode", latestVersion)
                    .put("content", latestContent == null ? "" : latestContent)
                    .put("url", baseUrl + "/download/app.apk");
        });
    }

    private Object platformLogin(JSONObject req) throws Exception {
        if (loginRefusal != null) {
            throw new Fail(loginRefusal);
        }
        int type;
        try {
            type = Integer.parseInt(need(req, "type").trim());
        } catch (NumberFormatException e) {
            throw new Fail("bad login type");
        }
        if (type < GUEST || type > ALIJIUYOU) {
            throw new Fail("bad login type");
        }
        String openid = str(req, "openid");
        if (type == PHONE) {
            if (openid == null || openid.isEmpty()) {
                throw new Fail("phone number missing");
            }
            String sent = phoneCodes.get(openid);
            if (sent == null || !sent.equals(str(req, "code"))) {
                throw new Fail("wrong login code");
            }
        } else if (type != GUEST && (openid == null || openid.isEmpty())) {
            throw new Fail("openid missing");
        }
        User user = findOrMakeUser(type, openid);
        String nickname = str(req, "nickname");
        if (nickname != null && !nickname.isEmpty()) {
            user.nickname = nickname;
        }
        String headico = str(req, "headico");
        if (headico != null) {
            user.headico = headico;
        }
        String unionid = str(req, "unionid");
        if (unionid != null && !unionid.isEmpty()) {
            user.unionid = unionid;
        }
        String token = issueToken(user);
        log("login type " + type + " openid " + user.openid + " -> " + user.username);
        return new JSONObject().put("api_token", token).put("username", user.username);
    }

    private User findOrMakeUser(int type, String openid) {
        if (openid == null || openid.isEmpty()) {
            openid = "guest_" + UUID.randomUUID().toString().replace("-", "");
        }
        String identity = type + ":" + openid;
        User user = usersByIdentity.get(identity);
        if (user == null) {
            user = new User();
            user.type = type;
            user.openid = openid;
            user.username = "fg" + (100000 + ++userSeq);
            user.nickname = type == PHONE && openid.length() >= 7
                    ? openid.substring(0, 3) + "****" + openid.substring(openid.length() - 4) : user.username;
            usersByIdentity.put(identity, user);
            usersByName.put(user.username, user);
        }
        return user;
    }

    private String issueToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(token, user);
        return token;
    }

    private User userOf(String token) throws Fail {
        User user = usersByToken.get(token);
        if (user == null) {
            throw new Fail("unknown token", 401);
        }
        return user;
    }

    /** The user record sdklogin answers; openid only for QQ and WX (the app reloads on an empty one). */
    private JSONObject userRecord(User user, String token) throws JSONException {
        JSONObject data = new JSONObject().put("api_token", token).put("username", user.username)
                .put("nickname", user.nickname).put("type", user.type).put("headico", user.headico);
        if (user.type == QQ || user.type == WX) {
            data.put("openid", user.openid);
        }
        if (user.realname != null) {
            data.put("realname", user.realname);
        }
        return data;
    }

    /** uid, serverId, roleId (all required), serverName, roleName and the given extra fields. */
    private Map<String, String> roleFields(JSONObject req, String... extra) throws Fail {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("uid", need(req, "uid"));
        map.put("serverId", need(req, "serverId"));
        map.put("roleId", need(req, "roleId"));
        map.put("serverName", orEmpty(str(req, "serverName")));
        map.put("roleName", orEmpty(str(req, "roleName")));
        for (String key : extra) {
            map.put(key, orEmpty(str(req, key)));
        }
        return map;
    }

    /** 18 characters: 17 digits and the ISO 7064 MOD 11-2 check character, with a real birth date. */
    static boolean isValidIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return false;
        }
        SimpleDateFormat birth = new SimpleDateFormat("yyyyMMdd");
        birth.setLenient(false);
        try {
            Date date = birth.parse(id.substring(6, 14));
            return date.getTime() <= System.currentTimeMillis() && Integer.parseInt(id.substring(6, 10)) >= 1900;
        } catch (ParseException e) {
            return false;
        }
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod()) && "/download/app.apk".equals(path)) {
                byte[] apk = packageBody();
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                send(exchange, 200, apk);
                log("GET " + path + " -> " + apk.length + " bytes");
                return;
            }
            JSONObject reply = answer(path, readRequest(exchange));
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, routes.containsKey(path) ? 200 : 404, reply.toString().getBytes(StandardCharsets.UTF_8));
            log(exchange.getRequestMethod() + " " + path + " -> " + reply.optInt("errno") + " "
                    + reply.optString("message"));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, ("{\"errno\":0,\"message\":\"server error\",\"statusCode\":500,\"data\":null}")
                    .getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JSONObject answer(String path, JSONObject req) throws JSONException {
        Route route = routes.get(path);
        if (route == null) {
            return reply(FAIL, "no such api: " + path, 404, JSONObject.NULL);
        }
        synchronized (this) {
            try {
                if (route.signed != null && !signMatches(req, route.signed)) {
                    throw new Fail("sign error", 403);
                }
                checkAppId(req);
                Object data = route.endpoint.handle(req);
                return reply(OK, "success", 200, data);
            } catch (Fail f) {
                return reply(FAIL, f.getMessage(), f.statusCode, new JSONObject());
            } catch (FailWithData f) {
                return reply(FAIL, f.getMessage(), 302, f.data);
            } catch (Exception e) {
                e.printStackTrace();
                return reply(FAIL, "bad request: " + e.getMessage(), 302, new JSONObject());
            }
        }
    }

    private boolean signMatches(JSONObject req, String[] signed) throws JSONException {
        String sign = req.has("sign") ? req.optString("sign") : null;
        if (sign == null || sign.isEmpty()) {
            return false;
        }
        JSONObject fields = new JSONObject();
        for (String name : signed) {
            if (req.has(name)) {
                fields.put(name, req.get(name)); // as it arrived: getString then gives what the app signed
            }
        }
        return sign.equals(signOf(fields));
    }

    private void checkAppId(JSONObject req) throws Fail {
        for (String key : new String[] {"sdkappid", "sdkAppid"}) {
            String id = str(req, key);
            if (sdkAppId != null && id != null && !sdkAppId.equals(id)) {
                throw new Fail("unknown sdkappid");
            }
        }
    }

    private static JSONObject reply(int errno, String message, int statusCode, Object data) throws JSONException {
        return new JSONObject().put("errno", errno).put("message", message).put("statusCode", statusCode)
                .put("data", data == null ? JSONObject.NULL : data);
    }

    /** The JSON body the app posts; a form body or the query string also work. */
    private static JSONObject readRequest(HttpExchange exchange) throws IOException, JSONException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buf.write(chunk, 0, n);
        }
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        JSONObject req = body.startsWith("{") ? new JSONObject(body) : query(body);
        JSONObject fromQuery = query(exchange.getRequestURI().getRawQuery());
        for (Iterator<String> it = fromQuery.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!req.has(key)) {
                req.put(key, fromQuery.get(key));
            }
        }
        return req;
    }

    private static JSONObject query(String raw) throws JSONException {
        JSONObject obj = new JSONObject();
        if (raw == null || raw.isEmpty()) {
            return obj;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                obj.put(key, value);
            } catch (IOException e) {
                throw new JSONException("bad form field: " + pair);
            }
        }
        return obj;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A small zip made for the latest version: a manifest, the version text and filler bytes. */
    private byte[] packageBody() throws IOException {
        int code;
        String content;
        synchronized (this) {
            code = latestVersion < 0 ? 1 : latestVersion;
            content = latestContent == null ? "" : latestContent;
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(buf);
        zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
        zip.write("Manifest-Version: 1.0\r\nCreated-By: FG platform stand-in\r\n".getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("assets/version.txt"));
        zip.write(("versioncode=" + code + "\ncontent=" + content + "\n").getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        byte[] filler = new byte[8192];
        new Random(code).nextBytes(filler);
        zip.write(filler);
        zip.close();
        return buf.toByteArray();
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** A field as a string (numbers in their JSON form), or null when absent or JSON null. */
    private static String str(JSONObject req, String key) {
        Object value = req.opt(key);
        return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
    }

    private static String need(JSONObject req, String key) throws Fail {
        String value = str(req, key);
        if (value == null || value.isEmpty()) {
            throw new Fail(key + " missing");
        }
        return value;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** Money as two decimals ("6" -> "6.00"), or null if it is not a positive amount. */
    private static String normalizeMoney(String money) {
        try {
            BigDecimal value = new BigDecimal(money.trim());
            return value.signum() > 0 ? value.setScale(2, RoundingMode.HALF_UP).toPlainString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Order order(String orderNo) {
        Order order = orders.get(orderNo);
        if (order == null) {
            throw new IllegalArgumentException("unknown order " + orderNo);
        }
        return order;
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> map : list) {
            out.add(Collections.unmodifiableMap(new LinkedHashMap<String, String>(map)));
        }
        return out;
    }

    private static String formatDate(long millis) {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date(millis));
    }

    private static String md5Lower(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String required(Properties props, String key) {
        String value = blankToNull(props.getProperty(key));
        if (value == null) {
            throw new IllegalArgumentException(key + " missing from the settings");
        }
        return value;
    }

    private static String blankToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    private void log(String line) {
        System.out.println("[fg-platform] " + line);
    }

    /**
     * java stub.platform.PlatformServer [settings] [--open-in SECONDS | --open-at "yyyy-MM-dd HH:mm:ss"]
     * [--latest-version CODE]. Runs until killed.
     */
    public static void main(String[] args) throws Exception {
        String settings = "src/main/assets/fg_config.properties";
        long open = 0;
        int latest = -1;
        for (int i = 0; i < args.length; i++) {
            if ("--open-in".equals(args[i]) && i + 1 < args.length) {
                open = System.currentTimeMillis() + Long.parseLong(args[++i]) * 1000L;
            } else if ("--open-at".equals(args[i]) && i + 1 < args.length) {
                open = new SimpleDateFormat(DATE_FORMAT).parse(args[++i]).getTime();
            } else if ("--latest-version".equals(args[i]) && i + 1 < args.length) {
                latest = Integer.parseInt(args[++i]);
            } else if (!args[i].startsWith("--")) {
                settings = args[i];
            } else {
                System.err.println("unknown option " + args[i]);
                System.exit(2);
            }
        }
        final PlatformServer server = start(new File(settings));
        if (open > 0) {
            server.setOpenTime(open);
            server.log("game server opens at " + formatDate(open));
        }
        if (latest >= 0) {
            server.setLatestVersion(latest, "version " + latest);
            server.log("offering version " + latest);
        }
        final CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop();
                done.countDown();
            }
        });
        done.await();
    }
}

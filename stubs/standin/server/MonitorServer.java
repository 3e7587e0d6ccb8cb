/*
 * Stand-in of the monitoring server of the remote part, written for this project (not the real
 * server): a small working replacement on the JDK's com.sun.net.httpserver, on 127.0.0.1, holding
 * everything in memory, seeded from stubs/standin/server/monitor-data.json. It does the work of
 * every endpoint the app calls (session cookie, captcha, accounts, stations, devices, readings,
 * alerts, shares, update record and file), answering in the app's JSON envelope
 * {"result", "message", "data"} with HTTP 200.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import standin.server.MonitorData.Station;
import standin.server.MonitorData.User;

public class MonitorServer {

    public static final String DEFAULT_DATA_FILE = "stubs/standin/server/monitor-data.json";
    static final String COOKIE = "SOLARSID";
    /** Lifetime of the session cookie: 30 days (the app keeps a login for 7 days). */
    static final int COOKIE_MAX_AGE = 30 * 24 * 3600;

    static final int OK = 0;
    static final int INTERNAL_ERROR = 10001;
    static final int ILLEGAL_REQUEST = 10002;
    static final int LOGIN_FIRST = 20001;
    static final int WRONG_USER_OR_PASSWORD = 20002;
    static final int CAPTCHA_WRONG = 20004;
    static final int CAPTCHA_REQUIRED = 20005;
    static final int USER_REGISTERED = 20008;
    static final int OLD_PASSWORD_WRONG = 20010;
    static final int GROUP_MISSING = 20012;
    static final int SN_MISSING = 20013;
    static final int SN_ILLEGAL = 20014;
    static final int PARAMETER_ERROR = 30001;
    /** Wrong passwords in one session after which the captcha is required. */
    static final int FAILURES_BEFORE_CAPTCHA = 2;

    static final class Session {
        int userId;
        int failures;
        String captcha;
        boolean zh = true;
    }

    /** One request: its parameters (query, form or JSON body), session and language. */
    final class Request {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<>();
        JsonObject json;
        Session session;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery());
            String body = new String(readAll(exchange.getRequestBody()), "UTF-8").trim();
            if (body.startsWith("{")) {
                json = new JsonParser().parse(body).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    if (entry.getValue().isJsonPrimitive()) {
                        params.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            } else if (!body.isEmpty()) {
                parseForm(body);
            }
            session = findSession();
            String lang = param("lang") != null ? param("lang") : param("language");
            if (lang != null) {
                session.zh = lang.toLowerCase(Locale.ROOT).startsWith("zh");
            }
        }

        private void parseForm(String text) throws UnsupportedEncodingException {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(name, value);
            }
        }

        private Session findSession() {
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String cookie : cookies.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && COOKIE.equals(pair[0]) && sessions.containsKey(pair[1])) {
                        return sessions.get(pair[1]);
                    }
                }
            }
            // A new session: the cookie goes out with this response and lasts past the app's 7 days.
            String id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            Session session = new Session();
            sessions.put(id, session);
            SimpleDateFormat expires = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            expires.setTimeZone(TimeZone.getTimeZone("GMT"));
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/; Max-Age=" + COOKIE_MAX_AGE
                    + "; Expires=" + expires.format(new Date(System.currentTimeMillis() + COOKIE_MAX_AGE * 1000L))
                    + "; HttpOnly");
            return session;
        }

        String param(String name) {
            return params.get(name);
        }

        String text(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        String msg(String en, String zh) {
            return session.zh ? zh : en;
        }
    }

    /** Thrown to answer with a result code other than 0. */
    static final class Failure extends Exception {
        final int result;
        final String message;
        final Object data;

        Failure(int result, String message, Object data) {
            super(message);
            this.result = result;
            this.message = message;
            this.data = data;
        }
    }

    final MonitorData data;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final SecureRandom random = new SecureRandom();
    final Map<String, File> files = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private volatile String lastCaptcha;
    private volatile boolean updateFails;

    MonitorServer(File dataFile) throws IOException {
        data = new MonitorData(dataFile);
        files.put("SolarAssist.apk", new File("target/resources.ap_"));
    }

    public static MonitorServer start(int port) throws IOException {
        return start(port, DEFAULT_DATA_FILE);
    }

    public static MonitorServer start(int port, String dataFile) throws IOException {
        MonitorServer monitor = new MonitorServer(new File(dataFile));
        monitor.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        monitor.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "monitor-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        monitor.server.setExecutor(monitor.executor);
        final MonitorServer target = monitor;
        monitor.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                target.handle(exchange);
            }
        });
        monitor.server.start();
        return monitor;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        MonitorServer monitor = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println(monitor.url());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Text of the captcha picture issued last (test hook). */
    public String lastCaptcha() {
        return lastCaptcha;
    }

    /** Serves GET /files/name from the given file. */
    public void serveFile(String name, File file) {
        files.put(name, file);
    }

    /** Changes the update record's Android version code and force flag. */
    public void setUpdate(int versionCode, boolean force) {
        synchronized (data) {
            JsonObject update = data.seed.update;
            update.addProperty("versionCode", versionCode);
            update.addProperty("force", force);
        }
    }

    /** While true, the update's file download is answered with HTTP 500. */
    public void setUpdateFails(boolean fails) {
        updateFails = fails;
    }

    /** Fixes the server's clock (epoch millis) for the figures; -1 returns to the system clock. */
    public void setNow(long millis) {
        data.fixedNow = millis;
    }

    // ---- dispatch ------------------------------------------------------------------------------

    void handle(HttpExchange exchange) throws IOException {
        try {
            Request r = new Request(exchange);
            if (r.path.startsWith("/files/")) {
                sendFile(r);
            } else if (r.path.equals("/captcha")) {
                captcha(r);
            } else {
                Object answer;
                try {
                    synchronized (data) {
                        answer = route(r);
                    }
                } catch (Failure failure) {
                    sendJson(exchange, failure.result, failure.message, failure.data);
                    return;
                }
                if (answer == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    sendJson(exchange, OK, r.msg("Success", "成功"), answer == NO_DATA ? null : answer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(exchange, INTERNAL_ERROR, "Internal error: " + e, null);
        } finally {
            exchange.close();
        }
    }

    /** Answer of a request whose envelope carries no data. */
    static final Object NO_DATA = new Object();

    /** Returns the data of the answer (NO_DATA for none), or null for an unknown path. */
    Object route(Request r) throws Failure {
        String m = r.method;
        String[] s = r.path.substring(1).split("/");
        if (r.path.equals("/login") && m.equals("GET")) {
            return login(r);
        } else if (r.path.equals("/register") && m.equals("POST")) {
            return register(r);
        } else if (r.path.equals("/share/public/stations") && m.equals("GET")) {
            return publicStations(r);
        }
        User user = data.user(r.session.userId);
        if (user == null) {
            throw new Failure(LOGIN_FIRST, r.msg("Please log in first", "请先登录"), null);
        }
        if (r.path.equals("/logout") && m.equals("GET")) {
            r.session.userId = 0;
            return NO_DATA;
        } else if (r.path.equals("/account/profile")) {
            return m.equals("GET") ? userJson(user) : m.equals("PUT") ? modifyProfile(r, user) : null;
        } else if (r.path.equals("/account/password") && m.equals("PUT")) {
            return modifyPassword(r, user);
        } else if (r.path.equals("/account/checkname") && m.equals("GET")) {
            return checkName(r);
        } else if (r.path.equals("/stations") && m.equals("GET")) {
            return stationList(user);
        }
        return null;
    }

    // ---- session and account -------------------------------------------------------------------

    void captcha(Request r) throws IOException {
        String code = Captcha.newCode(random);
        byte[] png = Captcha.png(code, random);
        r.session.captcha = code;
        lastCaptcha = code;
        r.exchange.getResponseHeaders().set("Content-Type", "image/png");
        r.exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        r.exchange.sendResponseHeaders(200, png.length);
        OutputStream out = r.exchange.getResponseBody();
        out.write(png);
        out.close();
    }

    /** Checks the typed code against the session's captcha; a captcha serves one check only. */
    void checkCaptcha(Request r) throws Failure {
        String expected = r.session.captcha;
        r.session.captcha = null;
        if (expected == null || !expected.equalsIgnoreCase(r.text("valid_code").trim())) {
            throw new Failure(CAPTCHA_WRONG, r.msg("Wrong verification code", "验证码错误"), null);
        }
    }

    Object login(Request r) throws Failure {
        Session session = r.session;
        if (session.failures >= FAILURES_BEFORE_CAPTCHA) {
            if (r.text("valid_code").trim().isEmpty()) {
                throw new Failure(CAPTCHA_REQUIRED, r.msg("Please enter the verification code", "请输入图片验证码"), null);
            }
            checkCaptcha(r);
        }
        User user = data.userByName(r.text("username"));
        if (user == null || !user.password.equals(r.param("password"))) {
            session.failures++;
            throw new Failure(WRONG_USER_OR_PASSWORD, r.msg("Wrong user name or password", "用户名或密码错误"), null);
        }
        session.failures = 0;
        session.userId = user.id;
        user.lastLoginDatetime = data.nowText();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("user", userJson(user));
        answer.put("platform", 0);
        return answer;
    }

    Object register(Request r) throws Failure {
        checkCaptcha(r);
        String name = r.text("loginName").trim();
        String password = r.text("loginPass");
        if (name.length() < 2 || name.length() > 25 || password.length() < 6 || password.length() > 25) {
            throw new Failure(PARAMETER_ERROR, r.msg("User name 2-25 and password 6-25 characters", "用户名2-25位，密码6-25位"), null);
        }
        if (data.userByName(name) != null) {
            throw new Failure(USER_REGISTERED, r.msg("The user is already registered", "该用户已注册"), null);
        }
        User user = new User();
        user.id = data.nextUserId();
        user.loginName = name;
        user.password = password;
        user.mobile = r.text("mobile");
        user.email = r.text("email");
        user.microUsername = r.text("microUsername");
        user.qq = r.text("qq");
        user.workPhone = r.text("workPhone");
        user.contact = r.text("contact");
        user.address = r.text("address");
        user.zip = r.text("zip");
        user.defaultLanguageId = r.session.zh ? 1 : 2;
        user.lastLoginDatetime = data.nowText();
        data.seed.users.add(user);
        r.session.userId = user.id;
        r.session.failures = 0;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("user", userJson(user));
        answer.put("platform", r.intParam("platform", 0));
        return answer;
    }

    Map<String, Object> userJson(User user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("address", user.address);
        json.put("contact", user.contact);
        json.put("defaultLanguageId", user.defaultLanguageId);
        json.put("email", user.email);
        json.put("id", user.id);
        json.put("lastLoginDatetime", user.lastLoginDatetime);
        json.put("loginName", user.loginName);
        json.put("microUsername", user.microUsername);
        json.put("mobile", user.mobile);
        json.put("qq", user.qq);
        json.put("workPhone", user.workPhone);
        json.put("zip", user.zip);
        return json;
    }

    Object modifyProfile(Request r, User user) {
        if (r.param("mobile") != null) {
            user.mobile = r.param("mobile");
        }
        if (r.param("email") != null) {
            user.email = r.param("email");
        }
        if (r.param("microUsername") != null) {
            user.microUsername = r.param("microUsername");
        }
        if (r.param("qq") != null) {
            user.qq = r.param("qq");
        }
        if (r.param("workPhone") != null) {
            user.workPhone = r.param("workPhone");
        }
        if (r.param("contact") != null) {
            user.contact = r.param("contact");
        }
        if (r.param("address") != null) {
            user.address = r.param("address");
        }
        if (r.param("zip") != null) {
            user.zip = r.param("zip");
        }
        return NO_DATA;
    }

    Object modifyPassword(Request r, User user) throws Failure {
        if (!user.password.equals(r.param("old_password"))) {
            throw new Failure(OLD_PASSWORD_WRONG, r.msg("The old password is wrong", "原密码错误"), null);
        }
        String password = r.text("new_password");
        if (password.length() < 6 || password.length() > 25) {
            throw new Failure(PARAMETER_ERROR, r.msg("The password must have 6-25 characters", "密码须为6-25位"), null);
        }
        user.password = password;
        return NO_DATA;
    }

    Object checkName(Request r) throws Failure {
        User found = data.userByName(r.text("name").trim());
        if (found == null) {
            throw new Failure(WRONG_USER_OR_PASSWORD, r.msg("The user does not exist", "该用户不存在"), null);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", found.id);
        json.put("name", found.loginName);
        return json;
    }

    // ---- stations ------------------------------------------------------------------------------

    Object stationList(User user) {
        List<Object> own = new ArrayList<>();
        List<Object> shared = new ArrayList<>();
        for (Station station : data.seed.stations) {
            if (station.userownerId == user.id) {
                own.add(stationJson(station));
            } else if (data.canSee(user, station)) {
                shared.add(stationJson(station));
            }
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("total", own.size() + shared.size());
        json.put("pageSize", own.size() + shared.size());
        json.put("pageIndex", 1);
        json.put("stations", own);
        json.put("sharedStations", shared);
        return json;
    }

    Object publicStations(Request r) {
        List<Station> all = new ArrayList<>();
        for (Station station : data.seed.stations) {
            if (station.publicShare) {
                all.add(station);
            }
        }
        int index = Math.max(1, r.intParam("page_index", 1));
        int size = Math.max(1, r.intParam("page_size", 10));
        List<Object> page = new ArrayList<>();
        for (int i = (index - 1) * size; i < all.size() && i < index * size; i++) {
            page.add(stationJson(all.get(i)));
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("total", all.size());
        json.put("pageSize", size);
        json.put("pageIndex", index);
        json.put("stations", page);
        return json;
    }

    Map<String, Object> stationJson(Station station) {
        int online = 0;
        int alerts = 0;
        int faults = 0;
        double power = 0;
        double day = 0;
        double month = 0;
        double year = 0;
        double total = 0;
        Long last = null;
        List<MonitorData.Device> devices = data.devicesOf(station);
        for (MonitorData.Device device : devices) {
            MonitorData.Figures f = data.figures(device);
            online += f.online ? 1 : 0;
            alerts += f.state == 2 ? 1 : 0;
            faults += f.state == 3 ? 1 : 0;
            power += f.currentPower;
            day += f.dayEnergy;
            month += f.monthEnergy;
            year += f.yearEnergy;
            total += f.totalEnergy;
            if (f.last != null && (last == null || f.last > last)) {
                last = f.last;
            }
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", station.id);
        json.put("createDate", station.createDate);
        json.put("userownerId", station.userownerId);
        json.put("stationName", station.stationName);
        json.put("name", station.stationName);
        json.put("longitude", station.longitude);
        json.put("latitude", station.latitude);
        json.put("provinceName", station.provinceName);
        json.put("cityName", station.cityName);
        json.put("countryName", station.countryName);
        json.put("address", station.address);
        json.put("capacity", station.capacity);
        json.put("timezoneId", station.timezoneId);
        json.put("energyPrice", station.energyPrice);
        json.put("currencySymbol", station.currencySymbol);
        json.put("monitorBegin", station.monitorBegin);
        json.put("monitorEnd", station.monitorEnd);
        json.put("imagUrls", station.imagUrls);
        json.put("deviceCount", devices.size());
        json.put("deviceOnlineCount", online);
        json.put("deviceAlertCount", alerts);
        json.put("deviceFaultCount", faults);
        json.put("lastUpdateTime", last == null ? null : data.format(last));
        json.put("currentPower", MonitorData.round(power, 1));
        json.put("dayEnergy", MonitorData.round(day, 2));
        json.put("monthEnergy", MonitorData.round(month, 2));
        json.put("yearEnergy", MonitorData.round(year, 2));
        json.put("totalEnergy", MonitorData.round(total, 2));
        json.put("publicShare", station.publicShare);
        return json;
    }

    // ---- transport -----------------------------------------------------------------------------

    void sendJson(HttpExchange exchange, int result, String message, Object payload) throws IOException {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("result", result);
        envelope.put("message", message);
        envelope.put("data", payload);
        byte[] body = gson.toJson(envelope).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    void sendFile(Request r) throws IOException {
        File file = files.get(r.path.substring("/files/".length()));
        if (!r.method.equals("GET") || file == null || !file.isFile()) {
            r.exchange.sendResponseHeaders(404, -1);
            return;
        }
        if (updateFails) {
            r.exchange.sendResponseHeaders(500, -1);
            return;
        }
        r.exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        r.exchange.sendResponseHeaders(200, file.length());
        OutputStream out = r.exchange.getResponseBody();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

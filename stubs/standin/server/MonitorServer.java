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
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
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
        } else if (r.path.equals("/mobile/update") && m.equals("GET")) {
            return update();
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
        } else if (r.path.equals("/stations") && m.equals("POST")) {
            return addStation(r, user);
        } else if (s[0].equals("stations") && s.length == 2 && m.equals("POST")) {
            return modifyStation(r, ownStation(r, user, s[1]));
        } else if (s[0].equals("stations") && s.length == 3 && s[2].equals("units") && m.equals("GET")) {
            return units(visibleStation(r, user, s[1]));
        } else if (s[0].equals("stations") && s.length == 3 && s[2].equals("samples") && m.equals("POST")) {
            return bindCollector(r, ownStation(r, user, s[1]));
        } else if (r.path.equals("/share/stations/observer") && m.equals("POST")) {
            return addObserver(r, user);
        } else if (r.path.equals("/share/stations/observer") && m.equals("DELETE")) {
            return removeObserver(r, user);
        } else if (s[0].equals("share") && s.length == 3 && s[1].equals("stations") && m.equals("GET")) {
            return shareState(ownStation(r, user, s[2]));
        } else if (s[0].equals("share") && s.length == 3 && s[1].equals("stations") && m.equals("POST")) {
            return setShareState(r, ownStation(r, user, s[2]));
        } else if (s[0].equals("stations") && s.length == 2 && m.equals("GET")) {
            return stationJson(visibleStation(r, user, s[1]));
        } else if (s[0].equals("stations") && s.length == 3 && s[2].equals("devices") && m.equals("GET")) {
            return deviceList(visibleStation(r, user, s[1]));
        } else if (r.path.equals("/power") && m.equals("GET")) {
            return powerCurve(r, user);
        } else if (r.path.equals("/energy") && m.equals("GET")) {
            return energy(r, user);
        } else if (r.path.equals("/alerts/station") && m.equals("GET")) {
            return alerts(r, user);
        } else if (s[0].equals("devices") && s.length == 3 && s[2].equals("realtime") && m.equals("GET")) {
            return realtime(r, visibleDevice(r, user, s[1], false));
        } else if (s[0].equals("devices") && s.length == 3 && s[2].equals("report") && m.equals("GET")) {
            return report(r, visibleDevice(r, user, s[1], false));
        } else if (s[0].equals("devices") && s.length == 2 && m.equals("POST")) {
            return renameDevice(r, visibleDevice(r, user, s[1], true));
        }
        return null;
    }

    Station visibleStation(Request r, User user, String id) throws Failure {
        Station station = data.station(parseId(id));
        if (station == null || !data.canSee(user, station)) {
            throw new Failure(ILLEGAL_REQUEST, r.msg("No such station", "电站不存在"), null);
        }
        return station;
    }

    Station ownStation(Request r, User user, String id) throws Failure {
        Station station = visibleStation(r, user, id);
        if (station.userownerId != user.id) {
            throw new Failure(ILLEGAL_REQUEST, r.msg("Only the owner may change the station", "只有电站所有者可以修改电站"), null);
        }
        return station;
    }

    MonitorData.Device visibleDevice(Request r, User user, String id, boolean owner) throws Failure {
        MonitorData.Device device = data.device(parseId(id));
        Station station = device == null ? null : data.stationOf(device);
        if (station == null || !data.canSee(user, station) || (owner && station.userownerId != user.id)) {
            throw new Failure(ILLEGAL_REQUEST, r.msg("No such device", "设备不存在"), null);
        }
        return device;
    }

    static int parseId(String id) {
        try {
            return Integer.parseInt(id.trim());
        } catch (RuntimeException e) {
            return -1;
        }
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

    static String str(JsonObject json, String name) {
        JsonElement value = json == null ? null : json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static boolean has(JsonObject json, String name) {
        return str(json, name) != null;
    }

    /** Creates a station with its units and binds each unit's collectors (by SN). */
    Object addStation(Request r, User user) throws Failure {
        JsonObject json = r.json;
        if (json == null) {
            throw new Failure(PARAMETER_ERROR, r.msg("Parameter error", "参数错误"), null);
        }
        String name = has(json, "stationName") && !str(json, "stationName").trim().isEmpty()
                ? str(json, "stationName") : str(json, "name");
        if (name == null || name.trim().isEmpty()) {
            throw new Failure(PARAMETER_ERROR, r.msg("Please enter the station name", "请输入电站名称"), null);
        }
        List<String> unitNames = new ArrayList<>();
        List<Integer> unitPowers = new ArrayList<>();
        List<List<MonitorData.Collector>> unitCollectors = new ArrayList<>();
        List<List<Integer>> errors = new ArrayList<>();
        boolean illegal = false;
        List<MonitorData.Collector> taken = new ArrayList<>();
        JsonElement units = json.get("units");
        if (units != null && units.isJsonArray()) {
            for (int u = 0; u < units.getAsJsonArray().size(); u++) {
                JsonObject unit = units.getAsJsonArray().get(u).getAsJsonObject();
                String unitName = str(unit, "name");
                if (unitName == null || unitName.trim().isEmpty()) {
                    throw new Failure(PARAMETER_ERROR, r.msg("Please enter the unit name", "请输入单元名称"), null);
                }
                unitNames.add(unitName.trim());
                unitPowers.add(has(unit, "power") ? unit.get("power").getAsInt() : 0);
                List<MonitorData.Collector> collectors = new ArrayList<>();
                JsonElement sns = unit.get("samplerSn");
                for (int i = 0; sns != null && sns.isJsonArray() && i < sns.getAsJsonArray().size(); i++) {
                    String sn = sns.getAsJsonArray().get(i).getAsString().trim();
                    MonitorData.Collector collector = data.collectorBySn(sn);
                    if (!legalSn(sn)) {
                        illegal = true;
                        errors.add(pair(u, i));
                    } else if (collector == null || collector.unitId != 0 || taken.contains(collector)) {
                        errors.add(pair(u, i));
                    } else {
                        taken.add(collector);
                        collectors.add(collector);
                    }
                }
                unitCollectors.add(collectors);
            }
        }
        if (!errors.isEmpty()) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("errors", errors);
            throw illegal
                    ? new Failure(SN_ILLEGAL, r.msg("Illegal collector SN", "采集器序列号不合法"), error)
                    : new Failure(SN_MISSING, r.msg("Collector SN does not exist or is already registered", "采集器序列号不存在或已被注册"), error);
        }
        Station station = new Station();
        station.id = data.nextStationId();
        station.userownerId = user.id;
        station.stationName = name.trim();
        station.createDate = MonitorData.DATE.format(data.today());
        applyStation(station, json);
        station.timezoneId = has(json, "timezoneId") ? json.get("timezoneId").getAsInt() : 0;
        station.publicShare = has(json, "publicShare") && json.get("publicShare").getAsBoolean();
        data.seed.stations.add(station);
        for (int u = 0; u < unitNames.size(); u++) {
            MonitorData.Unit unit = newUnit(station, unitNames.get(u), unitPowers.get(u));
            for (MonitorData.Collector collector : unitCollectors.get(u)) {
                collector.unitId = unit.id;
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("id", station.id);
        return answer;
    }

    static List<Integer> pair(int unit, int sn) {
        List<Integer> pair = new ArrayList<>();
        pair.add(unit);
        pair.add(sn);
        return pair;
    }

    /** A collector SN has 8 letters or digits. */
    static boolean legalSn(String sn) {
        return sn.matches("[A-Za-z0-9]{8}");
    }

    MonitorData.Unit newUnit(Station station, String name, int power) {
        MonitorData.Unit unit = new MonitorData.Unit();
        unit.id = data.nextUnitId();
        unit.stationId = station.id;
        unit.name = name;
        unit.power = power;
        unit.createDate = MonitorData.DATE.format(data.today());
        unit.remarks = "";
        station.units.add(unit);
        return unit;
    }

    /** Copies the editable fields present in the JSON (absent ones stay). */
    void applyStation(Station station, JsonObject json) {
        if (has(json, "capacity")) {
            station.capacity = json.get("capacity").getAsInt();
        }
        if (has(json, "address")) {
            station.address = str(json, "address");
        }
        if (has(json, "energyPrice")) {
            station.energyPrice = json.get("energyPrice").getAsDouble();
        }
        if (has(json, "currencySymbol")) {
            station.currencySymbol = str(json, "currencySymbol");
        }
        if (has(json, "countryName")) {
            station.countryName = str(json, "countryName");
        }
        if (has(json, "provinceName")) {
            station.provinceName = str(json, "provinceName");
        }
        if (has(json, "cityName")) {
            station.cityName = str(json, "cityName");
        }
        if (has(json, "latitude")) {
            station.latitude = json.get("latitude").getAsDouble();
        }
        if (has(json, "longitude")) {
            station.longitude = json.get("longitude").getAsDouble();
        }
    }

    Object modifyStation(Request r, Station station) throws Failure {
        if (r.json == null) {
            throw new Failure(PARAMETER_ERROR, r.msg("Parameter error", "参数错误"), null);
        }
        String name = str(r.json, "name");
        if (name != null) {
            if (name.trim().isEmpty()) {
                throw new Failure(PARAMETER_ERROR, r.msg("Please enter the station name", "请输入电站名称"), null);
            }
            station.stationName = name.trim();
        }
        applyStation(station, r.json);
        return NO_DATA;
    }

    Object units(Station station) {
        List<Object> units = new ArrayList<>();
        for (MonitorData.Unit unit : station.units) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", unit.id);
            json.put("stationId", station.id);
            json.put("stationUnitName", unit.name);
            json.put("stationUnitPower", unit.power);
            json.put("createDate", unit.createDate);
            json.put("remarks", unit.remarks);
            units.add(json);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("count", units.size());
        json.put("units", units);
        return json;
    }

    /** Binds a collector to a unit of the station: mode 0 an existing unit, mode 1 a new one. */
    Object bindCollector(Request r, Station station) throws Failure {
        int mode = r.intParam("unit_mode", -1);
        MonitorData.Unit unit = null;
        if (mode == 0) {
            unit = data.unit(r.intParam("unit_id", 0));
            if (unit == null || unit.stationId != station.id) {
                throw new Failure(GROUP_MISSING, r.msg("The unit does not exist", "单元不存在"), null);
            }
        } else if (mode != 1 || r.text("unit_name").trim().isEmpty()) {
            throw new Failure(PARAMETER_ERROR, r.msg("Please enter the unit name", "请输入单元名称"), null);
        }
        String sn = r.text("sn").trim();
        MonitorData.Collector collector = data.collectorBySn(sn);
        if (!legalSn(sn)) {
            throw new Failure(SN_ILLEGAL, r.msg("Illegal collector SN", "采集器序列号不合法"), null);
        } else if (collector == null || collector.unitId != 0) {
            throw new Failure(SN_MISSING, r.msg("Collector SN does not exist or is already registered", "采集器序列号不存在或已被注册"), null);
        }
        if (unit == null) {
            unit = newUnit(station, r.text("unit_name").trim(), 0);
        }
        collector.unitId = unit.id;
        return NO_DATA;
    }

    // ---- shares --------------------------------------------------------------------------------

    Object shareState(Station station) {
        List<Object> users = new ArrayList<>();
        for (int id : station.observers) {
            User observer = data.user(id);
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", id);
            json.put("name", observer == null ? null : observer.loginName);
            users.add(json);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("users", users);
        json.put("publicShared", station.publicShare);
        json.put("privateShared", station.privateShare);
        return json;
    }

    /** Sets the public and private share flags; a "users" list (ids or {id}) replaces the observers. */
    Object setShareState(Request r, Station station) throws Failure {
        if (r.json == null) {
            throw new Failure(PARAMETER_ERROR, r.msg("Parameter error", "参数错误"), null);
        }
        List<Integer> observers = null;
        JsonElement users = r.json.get("users");
        if (users != null && users.isJsonArray()) {
            observers = new ArrayList<>();
            for (JsonElement element : users.getAsJsonArray()) {
                int id = element.isJsonObject() ? element.getAsJsonObject().get("id").getAsInt() : element.getAsInt();
                if (data.user(id) == null || id == station.userownerId) {
                    throw new Failure(PARAMETER_ERROR, r.msg("The user does not exist", "该用户不存在"), null);
                }
                if (!observers.contains(id)) {
                    observers.add(id);
                }
            }
        }
        if (has(r.json, "publicShared")) {
            station.publicShare = r.json.get("publicShared").getAsBoolean();
        }
        if (has(r.json, "privateShared")) {
            station.privateShare = r.json.get("privateShared").getAsBoolean();
        }
        if (observers != null) {
            station.observers = observers;
        }
        return NO_DATA;
    }

    /** The owner shares a station with one more user (station_id, user_id). */
    Object addObserver(Request r, User user) throws Failure {
        Station station = ownStation(r, user, r.text("station_id"));
        User observer = data.user(r.intParam("user_id", -1));
        if (observer == null) {
            throw new Failure(WRONG_USER_OR_PASSWORD, r.msg("The user does not exist", "该用户不存在"), null);
        }
        if (observer.id == user.id) {
            throw new Failure(PARAMETER_ERROR, r.msg("The station is your own", "不能分享给自己"), null);
        }
        if (!station.observers.contains(observer.id)) {
            station.observers.add(observer.id);
        }
        station.privateShare = true;
        return NO_DATA;
    }

    /** The user stops observing a station shared with them. */
    Object removeObserver(Request r, User user) throws Failure {
        Station station = data.station(r.intParam("station_id", -1));
        if (station == null || !station.observers.contains(user.id)) {
            throw new Failure(ILLEGAL_REQUEST, r.msg("The station is not shared with you", "该电站未分享给您"), null);
        }
        station.observers.remove(Integer.valueOf(user.id));
        return NO_DATA;
    }

    // ---- update --------------------------------------------------------------------------------

    Object update() {
        JsonObject android = data.seed.update.deepCopy();
        JsonElement ios = android.remove("iOS");
        String url = str(android, "url");
        if (url != null && url.startsWith("/")) {
            android.addProperty("url", url() + url);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("Android", android);
        json.put("iOS", ios);
        return json;
    }

    // ---- devices and readings ------------------------------------------------------------------

    Object deviceList(Station station) {
        List<Object> devices = new ArrayList<>();
        for (MonitorData.Device device : data.devicesOf(station)) {
            devices.add(deviceJson(device));
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("total", devices.size());
        json.put("devices", devices);
        return json;
    }

    Map<String, Object> deviceJson(MonitorData.Device device) {
        MonitorData.Figures f = data.figures(device);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("collector", collectorJson(data.collector(device.collectorId)));
        json.put("collectorId", device.collectorId);
        json.put("dayEnergy", MonitorData.round(f.dayEnergy, 2));
        json.put("deviceAddress", device.deviceAddress);
        json.put("deviceState", f.state);
        json.put("deviceModel", modelJson(device));
        json.put("deviceModelId", device.modelId);
        json.put("deviceName", device.deviceName);
        json.put("deviceNo", device.deviceNo);
        json.put("deviceSn", device.deviceSn);
        json.put("id", device.id);
        json.put("lastUpdateTime", f.last == null ? null : data.format(f.last));
        json.put("totalEnergy", MonitorData.round(f.totalEnergy, 2));
        json.put("createdDateTime", device.createdDateTime);
        json.put("currentPower", MonitorData.round(f.currentPower, 1));
        json.put("monthEnergy", MonitorData.round(f.monthEnergy, 2));
        json.put("yearEnergy", MonitorData.round(f.yearEnergy, 2));
        return json;
    }

    Map<String, Object> collectorJson(MonitorData.Collector collector) {
        Long last = null;
        boolean online = false;
        for (MonitorData.Device device : collector.devices) {
            MonitorData.Figures f = data.figures(device);
            online |= f.online;
            if (f.last != null && (last == null || f.last > last)) {
                last = f.last;
            }
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("collectorModelId", collector.collectorModelId);
        json.put("collectorSnBuildLogId", collector.collectorSnBuildLogId);
        json.put("createDate", collector.createDate);
        json.put("id", collector.id);
        json.put("lastLoginDateTime", last == null ? null : data.format(last));
        json.put("onLine", online);
        json.put("sn", collector.sn);
        json.put("stationUnitBound", collector.unitId != 0);
        json.put("stationUnitId", collector.unitId);
        return json;
    }

    Map<String, Object> modelJson(MonitorData.Device device) {
        MonitorData.Model model = data.model(device.modelId);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", device.modelId);
        json.put("modelCode", model == null ? 0 : model.modelCode);
        json.put("modelTitle", model == null ? null : model.modelTitle);
        json.put("modelTypeEnum", model == null ? 0 : model.modelTypeEnum);
        return json;
    }

    List<TreeMap<Long, Double>> seriesOf(Station station) {
        List<TreeMap<Long, Double>> list = new ArrayList<>();
        for (MonitorData.Device device : data.devicesOf(station)) {
            list.add(data.series(device));
        }
        return list;
    }

    /** The station's power (kW) every half hour of a day, from the readings of its devices. */
    Object powerCurve(Request r, User user) throws Failure {
        Station station = visibleStation(r, user, r.text("station_id"));
        LocalDate day;
        try {
            day = LocalDate.of(r.intParam("year", 0), r.intParam("month", 0), r.intParam("day", 0));
        } catch (DateTimeException e) {
            throw new Failure(PARAMETER_ERROR, r.msg("Wrong date", "日期错误"), null);
        }
        long start = data.millis(day);
        long end = data.millis(day.plusDays(1));
        List<TreeMap<Long, Double>> all = seriesOf(station);
        boolean any = false;
        for (TreeMap<Long, Double> series : all) {
            any |= MonitorData.hasData(series, start, end);
        }
        List<Object> powers = new ArrayList<>();
        for (long t = start; any && t < end; t += MonitorData.HOUR / 2) {
            double sum = 0;
            boolean known = false;
            for (TreeMap<Long, Double> series : all) {
                Double p = MonitorData.powerAt(series, t);
                if (p != null) {
                    sum += p;
                    known = true;
                }
            }
            Map<String, Object> point = new LinkedHashMap<>();
            point.put("date", HH_MM.format(Instant.ofEpochMilli(t).atZone(data.zone)));
            point.put("isEmpty", !known);
            point.put("power", MonitorData.round(sum / 1000, 3));
            powers.add(point);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("count", powers.size());
        json.put("powers", powers);
        return json;
    }

    static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** First day of a compact date: yyyyMMdd, yyyyMM or yyyy (dashes ignored). */
    static LocalDate firstDay(String text) {
        String digits = text.replace("-", "").trim();
        if (digits.length() == 8) {
            return LocalDate.parse(digits, YMD);
        } else if (digits.length() == 6) {
            return LocalDate.of(Integer.parseInt(digits.substring(0, 4)), Integer.parseInt(digits.substring(4)), 1);
        }
        return LocalDate.of(Integer.parseInt(digits), 1, 1);
    }

    /** Last day of a compact date: yyyyMMdd, yyyyMM or yyyy (dashes ignored). */
    static LocalDate lastDay(String text) {
        String digits = text.replace("-", "").trim();
        if (digits.length() == 8) {
            return firstDay(digits);
        } else if (digits.length() == 6) {
            return firstDay(digits).plusMonths(1).minusDays(1);
        }
        return LocalDate.of(Integer.parseInt(digits), 12, 31);
    }

    /** The station's energy (kWh) per day, month or year of a range, for periods with readings. */
    Object energy(Request r, User user) throws Failure {
        Station station = visibleStation(r, user, r.text("station_id"));
        String unit = r.text("time_unit");
        LocalDate from;
        LocalDate to;
        try {
            from = firstDay(r.text("begin_date"));
            to = lastDay(r.text("end_date"));
        } catch (RuntimeException e) {
            throw new Failure(PARAMETER_ERROR, r.msg("Wrong date", "日期错误"), null);
        }
        if (!unit.equals("day") && !unit.equals("month") && !unit.equals("year")) {
            throw new Failure(PARAMETER_ERROR, r.msg("Wrong time unit", "时间单位错误"), null);
        }
        List<TreeMap<Long, Double>> all = seriesOf(station);
        List<Object> energys = new ArrayList<>();
        LocalDate period = unit.equals("day") ? from : unit.equals("month") ? from.withDayOfMonth(1) : from.withDayOfYear(1);
        while (!period.isAfter(to)) {
            LocalDate next = unit.equals("day") ? period.plusDays(1) : unit.equals("month") ? period.plusMonths(1) : period.plusYears(1);
            long start = data.millis(period);
            long end = data.millis(next);
            boolean any = false;
            double kwh = 0;
            for (TreeMap<Long, Double> series : all) {
                any |= MonitorData.hasData(series, start, end);
                kwh += MonitorData.energy(series, start, end);
            }
            if (any) {
                String date = YMD.format(period);
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("date", unit.equals("day") ? date : unit.equals("month") ? date.substring(0, 6) : date.substring(0, 4));
                entry.put("energy", MonitorData.round(kwh, 2));
                energys.add(entry);
            }
            period = next;
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("count", energys.size());
        json.put("timeUnit", unit);
        json.put("energys", energys);
        return json;
    }

    static final Map<String, String[]> ALARMS = new HashMap<>();

    static {
        ALARMS.put("grid_over_voltage", new String[]{"Grid over-voltage", "电网过压"});
        ALARMS.put("fan_fault", new String[]{"Fan fault", "风扇故障"});
        ALARMS.put("over_temperature", new String[]{"Over temperature", "温度过高"});
        ALARMS.put("comm_lost", new String[]{"Communication lost", "通讯中断"});
        ALARMS.put("insulation_low", new String[]{"PV insulation low", "光伏绝缘阻抗低"});
    }

    static String alarmName(Request r, String alarm) {
        String[] names = ALARMS.get(alarm);
        return names == null ? alarm : r.msg(names[0], names[1]);
    }

    /** Alerts of the station's devices that started in [begin_date, end_date). */
    Object alerts(Request r, User user) throws Failure {
        Station station = visibleStation(r, user, r.text("station_id"));
        long from;
        long to;
        try {
            from = data.millis(LocalDate.parse(r.text("begin_date").trim(), YMD));
            to = data.millis(LocalDate.parse(r.text("end_date").trim(), YMD));
        } catch (RuntimeException e) {
            throw new Failure(PARAMETER_ERROR, r.msg("Wrong date", "日期错误"), null);
        }
        long now = data.now();
        List<MonitorData.Device> devices = data.devicesOf(station);
        List<MonitorData.Alert> found = new ArrayList<>();
        for (MonitorData.Alert alert : data.seed.alerts) {
            Long start = data.seedTime(alert.start);
            MonitorData.Device device = data.device(alert.deviceId);
            if (devices.contains(device) && start >= from && start < to && start <= now) {
                found.add(alert);
            }
        }
        Collections.sort(found, new Comparator<MonitorData.Alert>() {
            @Override
            public int compare(MonitorData.Alert a, MonitorData.Alert b) {
                return data.seedTime(b.start).compareTo(data.seedTime(a.start));
            }
        });
        int size = Math.max(1, r.intParam("page_size", 30));
        int index = Math.max(1, r.intParam("page_index", 1));
        List<Object> page = new ArrayList<>();
        for (int i = (index - 1) * size; i < found.size() && i < index * size; i++) {
            MonitorData.Alert alert = found.get(i);
            MonitorData.Device device = data.device(alert.deviceId);
            MonitorData.Model model = data.model(device.modelId);
            Long end = data.seedTime(alert.end);
            Long accepted = data.seedTime(alert.accepted);
            User by = accepted != null && accepted <= now ? data.user(alert.acceptedBy) : null;
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", alert.id);
            json.put("deviceId", device.id);
            json.put("deviceName", device.deviceName);
            json.put("deviceModelName", model == null ? null : model.modelTitle);
            json.put("collectorId", device.collectorId);
            json.put("alertContent", alarmName(r, alert.alarm));
            json.put("alarmStartAt", data.format(data.seedTime(alert.start)));
            json.put("alarmFinished", end != null && end <= now);
            json.put("alarmFinishAt", end != null && end <= now ? data.format(end) : null);
            json.put("accepted", by != null);
            json.put("acceptedBy", by == null ? null : by.loginName);
            json.put("acceptName", by == null ? null : by.contact);
            json.put("acceptedDatetime", by == null ? null : data.format(accepted));
            page.add(json);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("pageIndex", index);
        json.put("pageSize", size);
        json.put("total", found.size());
        json.put("alerts", page);
        return json;
    }

    /** Signal codes, units and names (English, Chinese) of a device's readings. */
    static final Object[][] SIGNALS = {
            {401, "", "Working state", "工作状态"},
            {402, "kWh", "Energy today", "当日发电量"},
            {403, "kWh", "Total energy", "累计发电量"},
            {404, "W", "Output power", "输出功率"},
            {405, "V", "PV voltage", "光伏电压"},
            {406, "A", "PV current", "光伏电流"},
            {407, "V", "Grid voltage", "电网电压"},
            {408, "A", "Grid current", "电网电流"},
            {409, "Hz", "Grid frequency", "电网频率"},
            {410, "℃", "Inverter temperature", "逆变器温度"},
    };

    /** Groups of the realtime screen: name (English, Chinese) and the signal codes in it. */
    static final Object[][] GROUPS = {
            {1, "Running state", "运行状态", new int[]{401, 402, 403}},
            {2, "PV input", "光伏输入", new int[]{405, 406}},
            {3, "Grid output", "电网输出", new int[]{404, 407, 408, 409}},
            {4, "Device", "设备", new int[]{410}},
    };

    /**
     * Values of the signals at the reading of time t (index = code - 401). The status word packs,
     * high to low byte: state (32 running, 3 standby, 255 failure), run mode (4 grid, 255 failure),
     * power source (1 PV, 3 grid), PV search (2 MPPT).
     */
    String[] signalValues(MonitorData.Device device, TreeMap<Long, Double> series, long t, int alarmLevel) {
        double p = series.get(t);
        double pv = p > 0 ? device.pvVoltage * (0.9 + 0.1 * p / device.ratedPower) : 0;
        long status;
        if (alarmLevel >= 3) {
            status = (255L << 24) | (255 << 16);
        } else if (p > 0) {
            status = (32L << 24) | (4 << 16) | (1 << 8) | 2;
        } else {
            status = (3L << 24) | (4 << 16) | (3 << 8);
        }
        LocalDate day = Instant.ofEpochMilli(t).atZone(data.zone).toLocalDate();
        double today = MonitorData.energy(series, data.millis(day), t);
        double total = device.totalBase + MonitorData.energy(series, Long.MIN_VALUE, t);
        return new String[]{
                String.valueOf(status),
                decimal(today, 2),
                decimal(total, 2),
                decimal(p, 1),
                decimal(pv, 1),
                decimal(pv > 0 ? p / 0.97 / pv : 0, 2),
                decimal(device.gridVoltage, 1),
                decimal(p / device.gridVoltage, 2),
                "50.00",
                decimal(25 + 30 * p / device.ratedPower, 1),
        };
    }

    static String decimal(double value, int digits) {
        return String.format(Locale.ROOT, "%." + digits + "f", value);
    }

    Object realtime(Request r, MonitorData.Device device) {
        MonitorData.Figures f = data.figures(device);
        TreeMap<Long, Double> series = data.series(device);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", device.id);
        info.put("deviceNo", device.deviceNo);
        info.put("deviceSn", device.deviceSn);
        info.put("deviceName", device.deviceName);
        info.put("deviceModel", modelJson(device));
        info.put("deviceModelId", device.modelId);
        info.put("deviceAddress", device.deviceAddress);
        info.put("lastUpdateTime", f.last == null ? null : data.format(f.last));
        info.put("deviceState", f.state);
        info.put("collectorId", device.collectorId);
        info.put("currentPower", MonitorData.round(f.currentPower, 1));
        info.put("dayEnergy", MonitorData.round(f.dayEnergy, 2));
        info.put("monthEnergy", MonitorData.round(f.monthEnergy, 2));
        info.put("yearEnergy", MonitorData.round(f.yearEnergy, 2));
        info.put("totalEnergy", MonitorData.round(f.totalEnergy, 2));
        info.put("createdDateTime", device.createdDateTime);
        List<Object> alarms = new ArrayList<>();
        for (MonitorData.Alert alert : data.activeAlerts(device)) {
            Map<String, Object> alarm = new LinkedHashMap<>();
            alarm.put("alarmName", alarmName(r, alert.alarm));
            alarm.put("alarmLevel", alert.level);
            alarms.add(alarm);
        }
        List<Object> groups = new ArrayList<>();
        if (f.last != null) {
            String[] values = signalValues(device, series, f.last, data.activeAlarmLevel(device));
            for (Object[] group : GROUPS) {
                List<Object> signals = new ArrayList<>();
                for (int code : (int[]) group[3]) {
                    Object[] signal = SIGNALS[code - 401];
                    Map<String, Object> json = new LinkedHashMap<>();
                    json.put("code", code);
                    json.put("name", r.msg((String) signal[2], (String) signal[3]));
                    json.put("unit", signal[1]);
                    json.put("val", values[code - 401]);
                    signals.add(json);
                }
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("id", group[0]);
                json.put("name", r.msg((String) group[1], (String) group[2]));
                json.put("signals", signals);
                groups.add(json);
            }
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("info", info);
        json.put("alarms", alarms);
        json.put("signalGroups", groups);
        return json;
    }

    /** The device's readings of one day: a time column (code 0) and one column per signal. */
    Object report(Request r, MonitorData.Device device) throws Failure {
        LocalDate day;
        try {
            day = LocalDate.parse(r.text("time_day").trim(), YMD);
        } catch (RuntimeException e) {
            throw new Failure(PARAMETER_ERROR, r.msg("Wrong date", "日期错误"), null);
        }
        List<Object> columns = new ArrayList<>();
        Map<String, Object> time = new LinkedHashMap<>();
        time.put("code", 0);
        time.put("name", r.msg("Time", "时间"));
        time.put("unit", "");
        columns.add(time);
        for (Object[] signal : SIGNALS) {
            if ((Integer) signal[0] == 401 || (Integer) signal[0] == 403) {
                continue;
            }
            Map<String, Object> column = new LinkedHashMap<>();
            column.put("code", signal[0]);
            column.put("name", r.msg((String) signal[2], (String) signal[3]));
            column.put("unit", signal[1]);
            columns.add(column);
        }
        TreeMap<Long, Double> series = data.series(device);
        List<Object> rows = new ArrayList<>();
        for (long t : series.subMap(data.millis(day), data.millis(day.plusDays(1))).keySet()) {
            String[] values = signalValues(device, series, t, 0);
            List<String> row = new ArrayList<>();
            row.add(data.format(t));
            for (Object[] signal : SIGNALS) {
                int code = (Integer) signal[0];
                if (code != 401 && code != 403) {
                    row.add(values[code - 401]);
                }
            }
            rows.add(row);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("total", rows.size());
        json.put("columns", columns);
        json.put("data", rows);
        return json;
    }

    Object renameDevice(Request r, MonitorData.Device device) throws Failure {
        if (r.text("device_name").isEmpty()) {
            throw new Failure(PARAMETER_ERROR, r.msg("Please enter the device name", "请输入设备名称"), null);
        }
        device.deviceName = r.text("device_name");
        return NO_DATA;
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

// Stands in for the app's own server, which can't be had here. One process on 127.0.0.1 serves the
// three bases the settings name: ip_port = http://127.0.0.1:PORT/ (yxrw/openapi/v1/...),
// user_port = .../passport/ and user_security_port = .../security/ (v36/v39 account calls), plus the
// files it names under /files/. It speaks HttpRequestTask's protocol (form POST with f, v, sm, sep,
// t, pa or plain fields, token, s; answers {code, data, msg, systime}) and uses the app's CryptoUtil
// for the encrypted side. Data comes from seed.json beside this file; state lives in memory. SMS
// codes are printed to the log, never sent.
package appserver;

import app.util.CryptoUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

@SuppressWarnings("unchecked")
public class StubServer implements HttpHandler {
    private static final String API = "yxrw/openapi/v1/";
    private static final List<String> ACCOUNT_PATHS = Arrays.asList("passport/v36/m/login", "passport/v39/c/login",
            "passport/v36/m/reg/mobile", "passport/v36/m/mobile/code", "passport/v36/m/login/refresh", "passport/v36/m/logout",
            "passport/v39/m/user/rebind", "security/v39/m/user/bind", "security/v36/m/user/password/reset");
    private static final int PAGE = 20;
    private static final long TOKEN_LIFE = 2 * 3600 * 1000L;

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Object> version;
    private final List<Map<String, Object>> subjects, articles, courses, activities, hospitals, departs;
    private final List<Account> accounts = new ArrayList<>();
    private final List<Session> sessions = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private volatile String lastSmsCode;
    private long nextId = 9000;

    private static class Account {
        String id, mobile, code, password, avatar = "", registration;
        Map<String, Object> doctor;
        Set<String> likes = new HashSet<>(), seen = new HashSet<>();
        List<String[]> stores = new ArrayList<>(); // {storeId, "a"|"c", item id}
    }

    private static class Session {
        String userId, token, refresh, secret;
        long expires;
        boolean kicked;
    }

    private static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its form (and query) fields, its parameters, the caller's account. */
    private static class Req {
        Map<String, String> form = new HashMap<>();
        Map<String, Object> params;
        Account user;
        String files, msg = "成功";
    }

    private StubServer(int port) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/appserver/seed.json")), StandardCharsets.UTF_8);
        Map<String, Object> seed = (Map<String, Object>) Json.parse(text.replaceAll("(?m)^//.*$", ""));
        version = (Map<String, Object>) seed.get("version");
        subjects = list(seed, "subjects");
        articles = list(seed, "articles");
        courses = list(seed, "courses");
        activities = list(seed, "activities");
        hospitals = list(seed, "hospitals");
        departs = list(seed, "departs");
        for (Map<String, Object> m : list(seed, "accounts")) {
            Account a = new Account();
            a.id = s(m, "id");
            a.mobile = (String) m.get("mobile");
            a.code = (String) m.get("code");
            a.password = md5(s(m, "password"));
            a.doctor = (Map<String, Object>) m.get("doctor");
            accounts.add(a);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Starts a server on a free loopback port. */
    public static StubServer start() throws IOException {
        return new StubServer(0);
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the UserConfig setting "ip_port", "user_port" or "user_security_port". */
    public String baseUrl(String setting) {
        String root = "http://127.0.0.1:" + port() + "/";
        return "user_port".equals(setting) ? root + "passport/" : "user_security_port".equals(setting) ? root + "security/" : root;
    }

    public void stop() {
        http.stop(0);
    }

    /** For tests: the last SMS code issued (also printed to the log). */
    public String lastSmsCode() {
        return lastSmsCode;
    }

    /** For tests: the push registration id the account with this mobile last sent. */
    public synchronized String registrationOf(String mobile) {
        for (Account a : accounts) {
            if (mobile.equals(a.mobile)) {
                return a.registration;
            }
        }
        return null;
    }

    /** For tests: every access token issued so far expires now (refresh tokens stay good). */
    public synchronized void expireTokens() {
        for (Session s : sessions) {
            s.expires = 0;
        }
    }

    /** For tests: the version on offer, and the lowest version that may keep running without updating. */
    public synchronized void offerVersion(String versionOut, String minVersion) {
        version.put("versionOut", versionOut);
        version.put("minVersion", minVersion);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        for (String key : new String[]{"ip_port", "user_port", "user_security_port"}) {
            log(key + " = " + server.baseUrl(key));
        }
    }

    private static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] in = readAll(ex.getRequestBody());
        String host = ex.getRequestHeaders().getFirst("Host");
        String files = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/files/";
        String type = "application/json;charset=utf-8";
        byte[] out;
        synchronized (this) {
            if (path.startsWith("files/")) {
                Object[] file = file(path.substring(6), files);
                type = file == null ? null : (String) file[0];
                out = file == null ? null : (byte[]) file[1];
            } else {
                Map<String, Object> answer = api(ex, path, in, files);
                out = answer == null ? null : Json.write(answer).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (out == null) {
            log(ex.getRequestMethod() + " /" + path + " -> 404");
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    private Map<String, Object> api(HttpExchange ex, String path, byte[] in, String files) {
        Req r = new Req();
        r.files = files;
        decodeForm(ex.getRequestURI().getRawQuery(), r.form);
        boolean multipart = path.equals(API + "doctor/upload/doctorPortraitPicture");
        if (!multipart) {
            decodeForm(new String(in, StandardCharsets.UTF_8), r.form);
        }
        String code = "000000";
        Object data;
        try {
            data = multipart ? upload(r, in) : call(r, path, ex.getRequestHeaders().getFirst("X-Request-With"));
            if (data == null) {
                return null;
            }
        } catch (Fail f) {
            code = f.code;
            r.msg = f.getMessage();
            data = new LinkedHashMap<>();
        } catch (RuntimeException e) {
            code = "100100";
            r.msg = "参数错误: " + e;
            data = new LinkedHashMap<>();
        }
        log("POST /" + path + " -> " + code + ("000000".equals(code) ? "" : " " + r.msg));
        return map("code", code, "msg", r.msg, "data", data,
                "systime", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
    }

    /** Finds the session, checks it and the signature, decodes the parameters and runs the endpoint. */
    private Object call(Req r, String path, String client) {
        String token = r.form.get("token"), pa = r.form.get("pa"), sign = r.form.remove("s");
        Session session = null;
        for (Session s : sessions) {
            if (s.token.equals(token)) {
                session = s;
            }
        }
        boolean api = path.startsWith(API);
        String name = api ? path.substring(API.length()) : path;
        if (!api && !ACCOUNT_PATHS.contains(path)) {
            return null;
        }
        if (api && !"version/check".equals(name)) {
            if (session == null || session.expires < System.currentTimeMillis()) {
                throw new Fail("000001", "登录已过期");
            }
            if (session.kicked) {
                throw new Fail("100002", "账号已在其他设备登录");
            }
            r.user = account(session.userId);
        }
        // The app signs with its stored session secret, or none; a token this server never issued
        // names a secret it can't know, so only then the signature goes unchecked.
        boolean signed = token != null && session == null || CryptoUtil.sign(r.form, null).equals(sign);
        for (Session s : sessions) {
            if (s == session || pa != null && (pa.equals(s.refresh) || pa.equals(s.userId))) {
                signed |= CryptoUtil.sign(r.form, s.secret).equals(sign);
            }
        }
        if (!signed) {
            throw new Fail("100006", "签名错误");
        }
        boolean encrypted = !api && !name.endsWith("logout") && !name.endsWith("refresh");
        if (encrypted) {
            String t = r.form.get("t");
            try {
                r.params = (Map<String, Object>) Json.parse(CryptoUtil.decrypt(pa, t.substring(t.length() - 3), CryptoUtil.AuthMode.PASSWORD));
            } catch (Exception e) {
                throw new Fail("100100", "参数错误");
            }
        } else {
            r.params = new HashMap<String, Object>(r.form);
            if (api && pa != null && pa.startsWith("{")) {
                r.params.putAll((Map<String, Object>) Json.parse(pa)); // an unencrypted request's pa (mode NONE)
            }
        }
        switch (path) {
            case "passport/v36/m/login":
            case "passport/v39/c/login":
                return login(r, name.contains("/m/"));
            case "passport/v36/m/reg/mobile":
                return register(r);
            case "passport/v36/m/mobile/code":
                return sendCode(r);
            case "passport/v36/m/login/refresh":
                return refresh(r, pa);
            case "passport/v36/m/logout":
                if (session == null) {
                    throw new Fail("000001", "登录已过期");
                }
                for (Iterator<Session> it = sessions.iterator(); it.hasNext(); ) {
                    if (it.next().userId.equals(pa)) {
                        it.remove();
                    }
                }
                return map();
            case "passport/v39/m/user/rebind":
            case "security/v39/m/user/bind":
                return bind(r, path.startsWith("security"));
            case "security/v36/m/user/password/reset":
                return resetPassword(r);
        }
        return api ? callApi(r, name, client) : null;
    }

    private Object callApi(Req r, String name, String client) {
        Account u = r.user;
        switch (name) {
            case "version/check":
                return resp(versionCheck(r, client));
            case "jpush/setRegistration":
                u.registration = p(r, "registration");
                log("push registration of " + u.id + ": " + u.registration);
                return resp("");
            case "jpush/getDoctorNotify":
                return notify(u);
            case "feedback/submitFeedback":
                if (p(r, "content").trim().isEmpty()) {
                    throw new Fail("100300", "请输入反馈内容");
                }
                feedback.add(u.id + ": " + p(r, "content"));
                log("feedback from " + u.id + ": " + p(r, "content"));
                return resp("");
            case "user/queryDoctor":
                return map("doctor", doctor(u));
            case "user/completeDoctor":
                return resp(completeDoctor(r, u));
            case "user/queryHospital": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> h : hospitals) {
                    if (p(r, "area_id").isEmpty() || p(r, "area_id").equals(s(h, "areaId"))) {
                        list.add(h);
                    }
                }
                return map("hospitals", list);
            }
            case "user/queryDepart": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> d : departs) {
                    if (s(d, "hospitalId").equals(p(r, "hospitalId")) && s(d, "superId").equals(p(r, "super_id"))
                            && s(d, "departName").contains(p(r, "departName"))) {
                        list.add(map("id", d.get("id"), "superId", d.get("superId"), "HospitalId", d.get("hospitalId"),
                                "departName", d.get("departName"), "nodeType", d.get("nodeType")));
                    }
                }
                return map("departs", list);
            }
            case "subject/querySubject":
                return resp(map("subjects", subjectsOf(articles)));
            case "article/home": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> a : page(articles, p(r, "lastId"))) {
                    Map<String, Object> item = articleItem(r, a);
                    item.put("articleId", a.get("id"));
                    list.add(item);
                }
                return resp(map("articles", list, "loops", p(r, "lastId").isEmpty() ? banners(r) : new ArrayList<>()));
            }
            case "subject/queryArticles":
            case "user/queryUserArticles": {
                String key = name.startsWith("subject") ? "subjectId" : "authorId";
                String value = name.startsWith("subject") ? p(r, "subjectId") : u.id;
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> a : articles) {
                    if (value.equals(s(a, key))) {
                        mine.add(a);
                    }
                }
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> a : page(mine, p(r, "lastId"))) {
                    list.add(articleItem(r, a));
                }
                return resp(map("articles", list));
            }
            case "article/queryArticle": {
                Map<String, Object> a = item(articles, p(r, "articleId"), "200014", "文章不存在");
                a.put("readCount", n(a, "readCount") + 1);
                u.seen.add("a" + a.get("id"));
                return resp(map("id", a.get("id"), "prideCount", n(a, "prideCount"), "isStore", stored(u, "a", a) ? 2 : 1,
                        "isPride", u.likes.contains("a" + a.get("id")) ? 2 : 1, "articleType", a.get("articleType"),
                        "url", r.files + "article/" + a.get("id") + ".html"));
            }
            case "article/prideArticle":
                return resp(pride(u, "a", item(articles, p(r, "articleId"), "200014", "文章不存在")));
            case "article/storeArticle":
                return resp(store(u, "a", item(articles, p(r, "articleId"), "200014", "文章不存在"), "2".equals(p(r, "isStore"))));
            case "user/queryArticleStore":
                return resp(map("articles", storeList(r, u)));
            case "classroom/classroomHome": {
                List<Object> rooms = new ArrayList<>();
                for (Map<String, Object> subject : subjectsOf(courses)) {
                    List<Object> list = new ArrayList<>();
                    for (Map<String, Object> c : courses) {
                        if (s(c, "subjectId").equals(subject.get("id")) && list.size() < 4) {
                            list.add(course(r, u, c));
                        }
                    }
                    rooms.add(map("subjectId", subject.get("id"), "data", list));
                }
                return map("subjects", subjectsOf(courses), "classrooms", rooms);
            }
            case "classroom/queryClassroom": {
                if (find(subjects, p(r, "subjectId")) == null) {
                    throw new Fail("400001", "栏目不存在");
                }
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> c : courses) {
                    if (s(c, "subjectId").equals(p(r, "subjectId"))) {
                        mine.add(c);
                    }
                }
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> c : page(mine, p(r, "lastId"))) {
                    list.add(course(r, u, c));
                }
                return map("classroom", list);
            }
            case "classroom/queryCourse": {
                Map<String, Object> c = item(courses, p(r, "id"), "400001", "课程不存在");
                c.put("readCount", n(c, "readCount") + 1);
                u.seen.add("c" + c.get("id"));
                List<Object> related = new ArrayList<>();
                for (Map<String, Object> other : courses) {
                    if (other != c && s(other, "subjectId").equals(s(c, "subjectId"))) {
                        related.add(course(r, u, other));
                    }
                }
                return map("classroom", course(r, u, c), "list", related);
            }
            case "classroom/pride":
                return resp(pride(u, "c", item(courses, p(r, "classId"), "400001", "课程不存在")));
            case "classroom/store":
            case "classroom/noStore":
                return resp(store(u, "c", item(courses, p(r, "classId"), "400001", "课程不存在"), name.endsWith("/store")));
            case "activity/querySubjectActivity": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> subject : subjectsOf(activities)) {
                    for (Map<String, Object> m : activities) {
                        if (s(m, "subjectId").equals(subject.get("id"))) {
                            list.add(map("subjectId", subject.get("id"), "subjectName", subject.get("subjectName"),
                                    "subjectPicture", r.files + "img/s" + subject.get("id") + ".png",
                                    "activity", map("id", m.get("id"), "title", m.get("title"), "createTime", m.get("createTime"))));
                            break;
                        }
                    }
                }
                return resp(map("activites", list));
            }
            case "activity/queryActivites": {
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> m : activities) {
                    if (s(m, "subjectId").equals(p(r, "subjectId"))) {
                        mine.add(m);
                    }
                }
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> m : page(mine, p(r, "lastId"))) {
                    list.add(activity(r, m, false));
                }
                return resp(map("activites", list));
            }
            case "activity/queryActivity": {
                Map<String, Object> m = item(activities, p(r, "activityId"), "300001", "消息不存在");
                u.seen.add("m" + m.get("id"));
                return map("activity", activity(r, m, true));
            }
        }
        return null;
    }

    // ---- accounts

    private Object login(Req r, boolean byMobile) {
        String userCode = p(r, "usercode");
        Account a = null;
        for (Account each : accounts) {
            if (userCode.equals(byMobile ? each.mobile : each.code)) {
                a = each;
            }
        }
        if (a == null || !a.password.equalsIgnoreCase(p(r, "credentials"))) {
            throw new Fail("100101", "账号或密码错误");
        }
        r.msg = "登录成功";
        return authData(r, a, true);
    }

    /** New session; the answer's resp is what UserConfig.loginWithAuthData decrypts with t's last three chars. */
    private Object authData(Req r, Account a, boolean kickOthers) {
        for (Session s : sessions) {
            s.kicked |= kickOthers && s.userId.equals(a.id);
        }
        Session s = new Session();
        s.userId = a.id;
        s.token = hex(16);
        s.refresh = hex(16);
        byte[] key = new byte[16];
        random.nextBytes(key);
        s.secret = java.util.Base64.getEncoder().encodeToString(key);
        s.expires = System.currentTimeMillis() + TOKEN_LIFE;
        sessions.add(s);
        String auth = Json.write(map("accessToken", s.token, "refreshToken", s.refresh, "session_secret", s.secret,
                "openId", a.id, "bindMobile", a.mobile == null ? "0" : "1"));
        String t = r.form.get("t");
        try {
            return map("resp", CryptoUtil.encrypt(auth, t.substring(t.length() - 3), CryptoUtil.AuthMode.PASSWORD));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object refresh(Req r, String refreshToken) {
        for (Iterator<Session> it = sessions.iterator(); it.hasNext(); ) {
            Session s = it.next();
            if (s.refresh.equals(refreshToken) && !s.kicked) {
                it.remove();
                return authData(r, account(s.userId), false);
            }
        }
        throw new Fail("100003", "登录已失效，请重新登录");
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts) {
            if (mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private Account account(String id) {
        for (Account a : accounts) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        throw new Fail("100105", "账号不存在");
    }

    private Object register(Req r) {
        String mobile = mobile(r, "usercode");
        if (byMobile(mobile) != null) {
            throw new Fail("100104", "该手机号已注册");
        }
        checkCode(r, mobile, "REG");
        Account a = new Account();
        a.id = String.valueOf(nextId++);
        a.mobile = mobile;
        a.password = p(r, "credentials");
        a.doctor = map("doctorName", "", "status", "", "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        accounts.add(a);
        r.msg = "注册成功";
        return authData(r, a, true);
    }

    private Object sendCode(Req r) {
        String mobile = mobile(r, "usercode"), type = p(r, "type");
        boolean mustBeNew = "REG".equals(type) || "CHECK".equals(type);
        if (mustBeNew && byMobile(mobile) != null) {
            throw new Fail("100104", "该手机号已注册");
        }
        if (!mustBeNew && byMobile(mobile) == null) {
            throw new Fail("100105", "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile + "/" + type, code);
        lastSmsCode = code;
        log("SMS code " + code + " for " + mobile + " (" + type + "), not sent");
        return map();
    }

    private String mobile(Req r, String key) {
        String mobile = p(r, key);
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail("100102", "手机号格式错误");
        }
        return mobile;
    }

    private void checkCode(Req r, String mobile, String type) {
        if (!p(r, "validCode").equals(smsCodes.get(mobile + "/" + type))) {
            throw new Fail("100103", "验证码错误");
        }
        smsCodes.remove(mobile + "/" + type);
    }

    /** Bind (security base: also sets the password) or rebind a mobile to the account uid. */
    private Object bind(Req r, boolean withPassword) {
        Account a = account(p(r, "uid"));
        String mobile = mobile(r, withPassword ? "phone" : "usercode");
        Account owner = byMobile(mobile);
        if (owner != null && owner != a) {
            throw new Fail("100104", "该手机号已注册");
        }
        checkCode(r, mobile, p(r, "type"));
        a.mobile = mobile;
        if (withPassword) {
            a.password = p(r, "npw");
        }
        r.msg = "绑定成功";
        return map();
    }

    private Object resetPassword(Req r) {
        Account a = byMobile(mobile(r, "phone"));
        if (a == null) {
            throw new Fail("100105", "该手机号未注册");
        }
        checkCode(r, a.mobile, p(r, "type"));
        a.password = p(r, "npw");
        r.msg = "密码已重置";
        return map();
    }

    private Map<String, Object> doctor(Account a) {
        Map<String, Object> d = new LinkedHashMap<>(a.doctor);
        Map<String, Object> hospital = find(hospitals, s(d, "hospitalId")), depart = find(departs, s(d, "departId"));
        d.put("id", a.id);
        d.put("mobile", a.mobile == null ? "" : a.mobile);
        d.put("originalAvatar", a.avatar);
        d.put("hospitalName", hospital == null ? "" : hospital.get("hospitalName"));
        d.put("departName", depart == null ? "" : depart.get("departName"));
        return d;
    }

    /** The stand-in has no review desk: complete details are approved at once (status "1"). */
    private Object completeDoctor(Req r, Account u) {
        Map<String, Object> hospital = find(hospitals, p(r, "hospitalId"));
        if (hospital == null) {
            throw new Fail("100201", "请选择医院");
        }
        String departId = p(r, "departId").isEmpty() ? s(u.doctor, "departId") : p(r, "departId");
        Map<String, Object> depart = find(departs, departId);
        if (depart == null || !s(depart, "hospitalId").equals(hospital.get("id"))) {
            throw new Fail("100202", "请选择科室");
        }
        if (p(r, "doctorName").trim().isEmpty()) {
            throw new Fail("100203", "请输入姓名");
        }
        u.doctor.put("doctorName", p(r, "doctorName").trim());
        u.doctor.put("areaId", p(r, "areaId"));
        u.doctor.put("hospitalId", hospital.get("id"));
        u.doctor.put("departId", departId);
        u.doctor.put("status", "1");
        r.msg = "提交成功";
        return "";
    }

    /** The multipart avatar upload: the token comes in the query, the picture in the part named "file". */
    private Object upload(Req r, byte[] in) {
        Session session = null;
        for (Session s : sessions) {
            if (s.token.equals(r.form.get("token")) && s.expires >= System.currentTimeMillis() && !s.kicked) {
                session = s;
            }
        }
        if (session == null) {
            throw new Fail("000001", "登录已过期");
        }
        String all = new String(in, StandardCharsets.ISO_8859_1);
        String boundary = "\r\n" + all.substring(0, Math.max(0, all.indexOf("\r\n")));
        int part = all.indexOf("name=\"file\"");
        int start = part < 0 ? -1 : all.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : all.indexOf(boundary, start);
        if (end < 0) {
            throw new Fail("100400", "未收到图片");
        }
        String name = (nextId++) + ".jpg";
        avatars.put(name, Arrays.copyOfRange(in, start + 4, end));
        Account a = account(session.userId);
        a.avatar = r.files + "avatar/" + name;
        r.msg = "上传成功";
        return map("originalAvatar", a.avatar, "avatar", a.avatar);
    }

    // ---- content

    private Map<String, Object> versionCheck(Req r, String client) {
        String current = client == null ? s(version, "versionOut") : client.substring(client.lastIndexOf('-') + 1);
        String offered = s(version, "versionOut");
        int rc = compareVersions(current, s(version, "minVersion")) < 0 ? 2 : compareVersions(current, offered) < 0 ? 1 : 0;
        return map("rc", rc, "url", r.files + "app/" + offered + ".apk", "versionDesc", version.get("versionDesc"),
                "versionIn", version.get("versionIn"), "versionOut", offered);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = number(i < x.length ? x[i] : "") - number(i < y.length ? y[i] : "");
            if (d != 0) {
                return d < 0 ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** Tabs (1 articles, 2 courses, 3 messages) and subjects with pushed items the user hasn't opened. */
    private Object notify(Account u) {
        Set<Object> sorts = new LinkedHashSet<>(), subjectIds = new LinkedHashSet<>();
        Object[][] kinds = {{1L, "a", articles}, {2L, "c", courses}, {3L, "m", activities}};
        for (Object[] kind : kinds) {
            for (Map<String, Object> m : (List<Map<String, Object>>) kind[2]) {
                if (Boolean.TRUE.equals(m.get("push")) && !u.seen.contains(kind[1] + s(m, "id"))) {
                    sorts.add(kind[0]);
                    subjectIds.add(m.get("subjectId"));
                }
            }
        }
        return map("sort", sorts, "subject", subjectIds);
    }

    private List<Map<String, Object>> subjectsOf(List<Map<String, Object>> items) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> subject : subjects) {
            for (Map<String, Object> item : items) {
                if (s(item, "subjectId").equals(subject.get("id"))) {
                    list.add(map("id", subject.get("id"), "subjectName", subject.get("subjectName")));
                    break;
                }
            }
        }
        return list;
    }

    private Map<String, Object> articleItem(Req r, Map<String, Object> a) {
        return map("id", a.get("id"), "title", a.get("title"), "readCount", n(a, "readCount"),
                "thumbPicture", r.files + "img/a" + a.get("id") + ".png", "articleType", a.get("articleType"),
                "createTime", a.get("createTime"));
    }

    private Map<String, Object> course(Req r, Account u, Map<String, Object> c) {
        String id = s(c, "id");
        boolean pdf = n(c, "fileType") == 1;
        return map("id", id, "title", c.get("title"), "subjectId", c.get("subjectId"), "courseDesc", c.get("courseDesc"),
                "fileUrl", r.files + "course/" + id + (pdf ? ".pdf" : ".mp4"), "fileSize", (pdf ? pdf(c) : mp4()).length,
                "fileType", c.get("fileType"), "thumbPicture", r.files + "img/c" + id + ".png", "readCount", n(c, "readCount"),
                "prideCount", n(c, "prideCount"), "isStore", stored(u, "c", c) ? 2 : 1, "isPride", u.likes.contains("c" + id) ? 2 : 1,
                "createTime", c.get("createTime"));
    }

    private Map<String, Object> activity(Req r, Map<String, Object> m, boolean withUrl) {
        Map<String, Object> subject = find(subjects, s(m, "subjectId"));
        Map<String, Object> out = map("subjectId", m.get("subjectId"), "subjectName", subject == null ? "" : subject.get("subjectName"),
                "id", m.get("id"), "title", m.get("title"), "createTime", m.get("createTime"));
        if (withUrl) {
            out.put("url", r.files + "activity/" + m.get("id") + ".html");
        }
        return out;
    }

    /** Banners of the home feed: sort 1 article, 2 course (type = file type), 3 message. */
    private List<Object> banners(Req r) {
        List<Object> list = new ArrayList<>();
        Object[][] kinds = {{1, articles, "articleType"}, {2, courses, "fileType"}, {3, activities, null}};
        for (Object[] kind : kinds) {
            for (Map<String, Object> m : (List<Map<String, Object>>) kind[1]) {
                if (Boolean.TRUE.equals(m.get("banner"))) {
                    list.add(map("id", String.valueOf(list.size() + 1), "articleId", m.get("id"), "title", m.get("title"),
                            "articleType", kind[2] == null ? 1 : m.get(kind[2]), "articleSort", kind[0],
                            "readCount", n(m, "readCount"), "titlePicture", r.files + "img/b" + m.get("id") + ".png",
                            "createTime", m.get("createTime")));
                }
            }
        }
        return list;
    }

    private boolean stored(Account u, String kind, Map<String, Object> item) {
        for (String[] entry : u.stores) {
            if (entry[1].equals(kind) && entry[2].equals(item.get("id"))) {
                return true;
            }
        }
        return false;
    }

    private Object pride(Account u, String kind, Map<String, Object> item) {
        if (u.likes.add(kind + item.get("id"))) {
            item.put("prideCount", n(item, "prideCount") + 1);
        }
        return "";
    }

    private Object store(Account u, String kind, Map<String, Object> item, boolean add) {
        for (Iterator<String[]> it = u.stores.iterator(); it.hasNext(); ) {
            String[] entry = it.next();
            if (entry[1].equals(kind) && entry[2].equals(item.get("id"))) {
                it.remove();
            }
        }
        if (add) {
            u.stores.add(new String[]{String.valueOf(nextId++), kind, s(item, "id")});
        }
        return "";
    }

    /** The favourites, newest first, paged by storeId. */
    private List<Object> storeList(Req r, Account u) {
        List<Object> list = new ArrayList<>();
        boolean after = p(r, "lastId").isEmpty();
        for (int i = u.stores.size() - 1; i >= 0 && list.size() < PAGE; i--) {
            String[] entry = u.stores.get(i);
            if (after) {
                boolean article = "a".equals(entry[1]);
                Map<String, Object> m = find(article ? articles : courses, entry[2]);
                list.add(map("id", entry[2], "storeId", entry[0], "title", m.get("title"), "readCount", n(m, "readCount"),
                        "thumbPicture", r.files + "img/" + entry[1] + entry[2] + ".png",
                        "articleType", m.get(article ? "articleType" : "fileType"), "articleSort", article ? 1 : 2,
                        "authorId", article ? m.get("authorId") : "", "createTime", m.get("createTime")));
            }
            after |= entry[0].equals(p(r, "lastId"));
        }
        return list;
    }

    // ---- files

    private Object[] file(String path, String files) throws IOException {
        String[] parts = path.split("/");
        if (parts.length != 2) {
            return null;
        }
        String name = parts[1], id = name.replaceAll("\\..*$", "");
        switch (parts[0]) {
            case "img":
                return new Object[]{"image/png", png(id)};
            case "avatar":
                return avatars.containsKey(name) ? new Object[]{"image/jpeg", avatars.get(name)} : null;
            case "article":
            case "activity": {
                Map<String, Object> m = find("article".equals(parts[0]) ? articles : activities, id);
                if (m == null) {
                    return null;
                }
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + m.get("title") + "</title></head><body><h3>"
                        + m.get("title") + "</h3><div class=\"answer\">" + s(m, "body").replace("{files}/", files) + "</div></body></html>";
                return new Object[]{"text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8)};
            }
            case "course": {
                Map<String, Object> c = find(courses, id);
                if (c == null) {
                    return null;
                }
                return n(c, "fileType") == 1 ? new Object[]{"application/pdf", pdf(c)} : new Object[]{"video/mp4", mp4()};
            }
            case "app":
                return name.equals(version.get("versionOut") + ".apk") ? new Object[]{"application/vnd.android.package-archive", apk(name)} : null;
        }
        return null;
    }

    /** A solid placeholder picture, its colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF naming the course. */
    private static byte[] pdf(Map<String, Object> course) {
        String text = "BT /F1 20 Tf 60 760 Td (Course " + s(course, "id") + ": stand-in course file) Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = sb.length();
        sb.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** An MP4 container (ftyp + moov/mvhd) with no tracks: the smallest file a player opens as a video. */
    private static byte[] mp4() {
        ByteBuffer b = ByteBuffer.allocate(136);
        b.putInt(20).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(512).put("isom".getBytes(StandardCharsets.US_ASCII));
        b.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII));
        b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(0).putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        for (int m : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
            b.putInt(m);
        }
        return b.put(new byte[24]).putInt(1).array();
    }

    /** The APK on offer: a zip holding only a note. */
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Stand-in update package " + name + " from the server stand-in.\n").getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    // ---- helpers

    private static List<Map<String, Object>> list(Map<String, Object> seed, String key) {
        return (List<Map<String, Object>>) seed.get(key);
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> m : list) {
            if (s(m, "id").equals(id)) {
                return m;
            }
        }
        return null;
    }

    private static Map<String, Object> item(List<Map<String, Object>> list, String id, String code, String msg) {
        Map<String, Object> m = find(list, id);
        if (m == null) {
            throw new Fail(code, msg);
        }
        return m;
    }

    /** The next page after the item whose id is lastId (from the start when lastId is empty). */
    private static List<Map<String, Object>> page(List<Map<String, Object>> list, String lastId) {
        int from = 0;
        for (int i = 0; i < list.size() && !lastId.isEmpty(); i++) {
            from = s(list.get(i), "id").equals(lastId) ? i + 1 : from;
        }
        return list.subList(Math.min(from, list.size()), Math.min(from + PAGE, list.size()));
    }

    private static Map<String, Object> resp(Object resp) {
        return map("resp", resp);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private static String s(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static long n(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    private static String p(Req r, String key) {
        Object v = r.params.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void decodeForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

// Stands in for the app's cloud HTTP server (accounts, profiles, shoes, ratings, runs, coach plans, chip records,
// ads, firmware) that cloud/CloudApi, CloudHTTPApi and CloudClient call: in memory, on 127.0.0.1, free ports.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudServer {
    private static final long TOKEN_LIFETIME_MS = 7L * 24 * 3600 * 1000;

    private static final Set<String> USER_INTS = new HashSet<>(Arrays.asList("Gender", "Height", "BodyWeight",
            "ShoeSize", "ResidenceProvince", "ResidenceCity", "Profession", "Education"));
    private static final Set<String> USER_TEXTS = new HashSet<>(Arrays.asList("Email", "Phone", "NickName", "Name",
            "Birthday", "ClothingSize", "ResidenceDetail"));
    private static final Set<String> SHOE_INTS = new HashSet<>(Arrays.asList("Size", "Limit", "Feet"));
    private static final Set<String> RUN_INTS = new HashSet<>(Arrays.asList("ChipMinSpeed", "PhoneMinSpeed",
            "ChipMaxSpeed", "PhoneMaxSpeed", "ChipAvgSpeed", "PhoneAvgSpeed", "PhoneSteps", "ChipSteps", "ChipFootTail",
            "ChipFootFront", "ChipFootOut", "ChipFootIn", "ChipOffsetTime", "ChipPace", "PhonePace", "ChipStepsFreq",
            "PhoneStepsFreq", "Speed", "RunType", "RunningTime", "RunData", "RunId", "RunningData", "SupportTime"));

    private static class Account {
        JsonObject rec = new JsonObject();
        String password, code, extId;
        boolean verified;
    }

    private static class Req {
        String method, path;
        Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();

        String p(String k) {
            return query.containsKey(k) ? query.get(k) : form.get(k);
        }
    }

    private static class Reply {
        int code;
        byte[] body;
        String type = "application/json; charset=utf-8";

        Reply(int code, String json) {
            this.code = code;
            body = json.getBytes(StandardCharsets.UTF_8);
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private HttpServer api, upload;
    private long nextId = 1;
    private final Map<String, Account> users = new LinkedHashMap<>();
    private final Map<String, Object[]> tokens = new HashMap<>(); // token -> {userId, expiresMs}
    private final Map<String, List<JsonObject>> records = new HashMap<>();
    private final Map<String, JsonObject> catalogue = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>(); // "anta/", "users/", "ads/" + name
    private final List<JsonObject> ads = new ArrayList<>();
    private int adsVersion;
    private Integer firmwareVersion;
    private byte[] firmware;

    /** Starts both servers (API and run upload) on 127.0.0.1, each on a free port. */
    public static CloudServer start() throws IOException {
        CloudServer s = new CloudServer();
        s.api = s.listen(false);
        s.upload = s.listen(true);
        return s;
    }

    private HttpServer listen(final boolean uploadPort) throws IOException {
        HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        h.createContext("/", ex -> serve(ex, uploadPort));
        h.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "CloudServer");
            t.setDaemon(true);
            return t;
        }));
        h.start();
        return h;
    }

    public int port() {
        return api.getAddress().getPort();
    }

    /** The port of the run upload ({@code cloud_upload_history_data_port}). */
    public int uploadPort() {
        return upload.getAddress().getPort();
    }

    // ---- what the real service holds before any call, and what tests read back ----

    /** A verified account (log-in name: e-mail, phone or user id) with, if asked, a complete profile. */
    public synchronized String addUser(String account, String password, boolean completeProfile) {
        if (find(account) != null) throw new IllegalStateException("account exists: " + account);
        Account a = newAccount(account, "local");
        a.password = password;
        a.verified = true;
        if (completeProfile) {
            a.rec.addProperty("NickName", account.replaceAll("@.*", ""));
            a.rec.addProperty("Gender", 1);
            setBirthday(a.rec, "1990-01-01T00:00:00.000Z");
            a.rec.addProperty("Height", 175);
            a.rec.addProperty("BodyWeight", 70);
        }
        return id(a);
    }

    /** The _id of the account with this log-in name, or null. */
    public synchronized String userId(String account) {
        Account a = find(account);
        return a == null ? null : id(a);
    }

    /** A copy of the user record as the server holds it (by _id or log-in name). */
    public synchronized JsonObject user(String idOrAccount) {
        Account a = users.containsKey(idOrAccount) ? users.get(idOrAccount) : find(idOrAccount);
        return a == null ? null : record(a);
    }

    /** The last code (verification code, or new password after "forgot password") sent to this account. */
    public synchronized String lastCode(String account) {
        Account a = find(account);
        return a == null ? null : a.code;
    }

    /** Lets every token of this user expire (the app then gets 464). */
    public synchronized void expireTokens(String userId) {
        for (Object[] t : tokens.values()) if (t[0].equals(userId)) t[1] = 0L;
    }

    /** Records of one kind sent by the app: "run", "chip", "coach", "gift", "rating", "share". */
    public synchronized List<JsonObject> records(String kind) {
        return new ArrayList<>(list(kind));
    }

    public synchronized void addCatalogueShoe(String serialNum, String name, String gender, String color,
                                              boolean smart, int retailPri, int limit, byte[] picture) {
        JsonObject s = new JsonObject();
        s.addProperty("_id", newId());
        s.addProperty("serialNum", serialNum);
        s.addProperty("name", name);
        s.addProperty("gender", gender);
        s.addProperty("color", color);
        s.addProperty("smart", smart);
        s.addProperty("retailPri", retailPri);
        s.addProperty("limit", limit);
        s.addProperty("CreateDate", iso(System.currentTimeMillis()));
        catalogue.put(serialNum, s);
        if (picture != null) files.put("anta/" + serialNum, picture);
    }

    /** Gives the user a shoe as PUT /api/usershoes/ does (pairs: "Brand", "ANTA", "SerialNumber", "S100", ...); its _id. */
    public synchronized String addUserShoe(String userId, String... keyValues) {
        Map<String, String> form = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) form.put(keyValues[i], keyValues[i + 1]);
        return addShoe(users.get(userId), form);
    }

    /** Adds a banner picture with the page it opens; the ads version goes up. */
    public synchronized void putAd(String fileName, String url, byte[] picture) {
        JsonObject ad = new JsonObject();
        ad.addProperty("Url", url);
        ad.addProperty("Mobile", fileName);
        ads.add(ad);
        files.put("ads/" + fileName, picture);
        adsVersion++;
    }

    /** Sets the user's photo (as a profile upload would) and serves it at /files/download/users/fileName. */
    public synchronized void putUserPhoto(String userId, String fileName, byte[] bytes) {
        files.put("users/" + fileName, bytes);
        users.get(userId).rec.addProperty("UserPhoto", fileName);
    }

    public synchronized void putFirmware(int version, byte[] bytes) {
        firmwareVersion = version;
        firmware = bytes;
    }

    /**
     * The QQ page's last step for this QQ user: finds or makes the account, issues a token and returns the
     * success URL the page redirects to (statusCode 465 while the profile is incomplete).
     */
    public synchronized String qqSuccessUrl(String qqOpenId) {
        Account a = third("qq", qqOpenId);
        JsonObject item = issueToken(a);
        return "http://127.0.0.1:" + port() + "/oauth2/success?token=" + item.get("token").getAsString() + "&openid=" + id(a)
                + "&expires=" + item.get("expires").getAsLong() + "&statusCode=" + (complete(a) ? 200 : 465)
                + "&loginType=qq";
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex, boolean uploadPort) throws IOException {
        Reply r;
        try {
            Req q = parse(ex);
            synchronized (this) {
                r = uploadPort ? (q.method.equals("POST") && q.path.equals("/api/run") ? run(q) : err(404, "Not found"))
                        : route(q);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = err(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(r.body);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.method = ex.getRequestMethod();
        q.path = ex.getRequestURI().getRawPath().replaceAll("/+$", "");
        pairs(ex.getRequestURI().getRawQuery(), q.query, true);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && m.find()) {
            String body = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote("--" + m.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), content = part.substring(h + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                String name = group(head, "name=\"([^\"]*)\""), fileName = group(head, "filename=\"([^\"]*)\"");
                if (fileName != null) {
                    q.files.put(name, bytes);
                    q.fileNames.put(name, fileName);
                } else {
                    q.form.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        } else {
            pairs(new String(buf.toByteArray(), StandardCharsets.UTF_8), q.form, false);
        }
        return q;
    }

    /** The app puts query values in raw (a '+' stays a '+'); form bodies are properly encoded. */
    private static void pairs(String s, Map<String, String> into, boolean raw) throws IOException {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            if (raw) v = v.replace("+", "%2B");
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private Reply route(Req q) {
        String[] seg = q.path.substring(1).split("/");
        String m = q.method, base = seg.length > 1 ? seg[0] + "/" + seg[1] : q.path;
        String id = seg.length > 2 ? seg[2] : null;
        if (q.path.equals("/api/auth/login") && m.equals("POST")) return login(q);
        if (q.path.equals("/api/wechat") && m.equals("POST")) return wechat(q);
        if (base.equals("api/users") && id == null) {
            if (m.equals("POST")) return register(q);
            String op = String.valueOf(q.query.get("op"));
            if (op.equals("v")) return verify(q);
            if (op.equals("r")) return forgetPassword(q);
            if (op.equals("c")) return find(q.p("userid")) == null ? ok(null) : err(400, "The user id is used");
        }
        if (q.path.equals("/api/users/resend") && m.equals("POST")) return resend(q);
        if (q.path.startsWith("/files/")) return file(q);
        if (q.path.equals("/api/ads")) {
            if ("v".equals(q.query.get("op"))) return json(200, desc(adsVersion));
            JsonArray items = new JsonArray();
            for (JsonObject ad : ads) items.add(ad.deepCopy());
            return ok(items);
        }
        Account a = auth(q.p("sst"));
        if (a == null) return err(464, "Token is invalid or expired");
        if (q.path.equals("/api/auth/logout")) {
            tokens.remove(q.p("sst"));
            return ok(null);
        }
        if (base.equals("api/users")) return users(q, a, id, seg.length > 3 ? seg[3] : null);
        if (base.equals("api/shoes") && id == null) {
            JsonArray items = new JsonArray();
            for (JsonObject s : catalogue.values()) items.add(s.deepCopy());
            return ok(items);
        }
        if (base.equals("api/shoesugs")) return suggest(a);
        if (base.equals("api/usershoes")) return userShoes(q, a, id);
        if (base.equals("api/ratings")) return ratings(q, a, id);
        if (base.equals("api/outrun")) return outrun(q, a);
        if (base.equals("api/coachs")) return coachs(q, a, id);
        if ((base.equals("api/chips") || base.equals("api/gifts")) && m.equals("POST")) {
            JsonObject r = store(base.equals("api/chips") ? "chip" : "gift", a, q.form);
            return ok(r);
        }
        return err(404, "Not found");
    }

    // ---- accounts ----

    private Reply login(Req q) {
        Account a = find(q.p("UserId"));
        if (a == null || a.password == null || !a.password.equals(q.p("Password")))
            return err(401, "Wrong user name or password");
        if (!a.verified) return err(466, "The account is not activated");
        return tokenReply(a);
    }

    private Reply wechat(Req q) {
        String openid = q.p("openid");
        if (empty(openid) || empty(q.p("access_token"))) return err(400, "No WeChat authorisation");
        return tokenReply(third("wechat", openid));
    }

    private Reply tokenReply(Account a) {
        JsonObject o = envelope(complete(a) ? 200 : 465, "ok");
        o.add("item", issueToken(a));
        return json(complete(a) ? 200 : 465, o);
    }

    private JsonObject issueToken(Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        long expires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        tokens.put(t.toString(), new Object[]{id(a), expires});
        JsonObject item = new JsonObject();
        item.addProperty("token", t.toString());
        item.addProperty("expires", expires);
        item.addProperty("openid", id(a));
        return item;
    }

    private Reply register(Req q) {
        String name = q.p("Email"), pw = q.p("Password");
        if (empty(name) || !(name.contains("@") || name.matches("\\+?[0-9]{5,}")))
            return err(400, "Give an e-mail address or phone number");
        if (empty(pw)) return err(400, "Give a password");
        if (!pw.equals(q.p("cPassword"))) return err(400, "The passwords do not match");
        Account old = find(name);
        if (old != null) return err(old.verified ? 465 : 466, "The account has been registered");
        Account a = newAccount(name, "local");
        a.password = pw;
        send(a, code());
        return ok(null);
    }

    private Reply resend(Req q) {
        Account a = find(q.p("UserId"));
        if (a == null) return err(400, "No such account");
        if (a.verified) return err(400, "The account is already activated");
        send(a, code());
        return ok(null);
    }

    private Reply verify(Req q) {
        Account a = find(q.p("userid"));
        if (a == null) return err(400, "No such account");
        if (a.verified) return ok(null);
        if (a.code == null || !a.code.equals(q.p("code"))) return err(400, "Wrong verification code");
        a.verified = true;
        a.code = null;
        return ok(null);
    }

    private Reply forgetPassword(Req q) {
        Account a = find(q.p("userid"));
        if (a == null || a.password == null) return err(400, "No such account");
        a.password = code();
        send(a, a.password);
        return ok(null);
    }

    private Reply users(Req q, Account a, String id, String op) {
        if (id == null || !id.equals(id(a))) return err(400, "No such user");
        if (op == null && q.method.equals("GET"))
            return complete(a) ? json(200, record(a)) : err(465, "The profile is incomplete");
        if (op == null && q.method.equals("POST")) return profile(q, a);
        if ("cpw".equals(op)) {
            if (a.password == null || !a.password.equals(q.p("oPassword"))) return err(400, "The old password is wrong");
            if (empty(q.p("nPassword"))) return err(400, "Give a password");
            if (!q.p("nPassword").equals(q.p("cPassword"))) return err(400, "The passwords do not match");
            a.password = q.p("nPassword");
            return ok(null);
        }
        if ("cid".equals(op)) {
            String uid = q.p("UserId");
            if (a.rec.get("IdSet").getAsBoolean()) return err(400, "The user id can be set only once");
            if (empty(uid) || find(uid) != null) return err(400, "The user id is used");
            a.rec.addProperty("UserId", uid);
            a.rec.addProperty("IdSet", true);
            return ok(null);
        }
        if ("srd".equals(op)) return ok(store("share", a, q.form));
        return err(404, "Not found");
    }

    private Reply profile(Req q, Account a) {
        for (String k : new String[]{"Email", "Phone"}) {
            String v = q.form.get(k);
            Account other = empty(v) ? null : find(v);
            if (other != null && other != a) return err(400, "The same " + k + " is found!");
        }
        for (Map.Entry<String, String> e : q.form.entrySet()) {
            String k = e.getKey(), v = e.getValue().trim();
            if (USER_INTS.contains(k)) {
                if (!v.isEmpty()) a.rec.addProperty(k, (int) Math.round(Double.parseDouble(v)));
            } else if (k.equals("Birthday")) {
                if (!v.isEmpty()) setBirthday(a.rec, v);
            } else if (USER_TEXTS.contains(k)) {
                a.rec.addProperty(k, v);
            }
        }
        byte[] photo = q.files.get("UserPhoto");
        if (photo != null) {
            String n = q.fileNames.get("UserPhoto"), name = id(a) + "-" + newId() + n.replaceAll("^[^.]*", "");
            files.put("users/" + name, photo);
            a.rec.addProperty("UserPhoto", name);
        }
        a.rec.addProperty("ModifyDate", iso(System.currentTimeMillis()));
        return ok(null);
    }

    // ---- shoes, ratings ----

    private Reply suggest(Account a) {
        Set<String> owned = new HashSet<>();
        for (JsonElement s : a.rec.getAsJsonArray("UserShoes"))
            owned.add(String.valueOf(s.getAsJsonObject().get("SerialNumber")).replace("\"", ""));
        for (JsonObject s : catalogue.values())
            if (!owned.contains(s.get("serialNum").getAsString())) return ok(s.deepCopy());
        return err(404, "No shoe to suggest");
    }

    private Reply userShoes(Req q, Account a, String id) {
        JsonArray mine = a.rec.getAsJsonArray("UserShoes");
        if (id == null && q.method.equals("GET")) return json(200, mine);
        if (id == null && q.method.equals("PUT")) {
            addShoe(a, q.form);
            return ok(null);
        }
        for (int i = 0; i < mine.size(); i++) {
            JsonObject s = mine.get(i).getAsJsonObject();
            if (!s.get("_id").getAsString().equals(id)) continue;
            if (q.method.equals("GET")) return json(200, s);
            if (q.method.equals("PUT")) shoeFields(s, q.form);
            else if (q.method.equals("DELETE")) mine.remove(i);
            else break;
            bumpShoes(a);
            return ok(null);
        }
        return err(404, "No such shoe");
    }

    private String addShoe(Account a, Map<String, String> form) {
        JsonObject s = new JsonObject();
        s.addProperty("_id", newId());
        s.addProperty("Enable", true);
        s.addProperty("MappingDate", iso(System.currentTimeMillis()));
        shoeFields(s, form);
        a.rec.getAsJsonArray("UserShoes").add(s);
        bumpShoes(a);
        return s.get("_id").getAsString();
    }

    private static void shoeFields(JsonObject s, Map<String, String> form) {
        for (Map.Entry<String, String> e : form.entrySet()) {
            String k = e.getKey(), v = e.getValue();
            if (k.equals("sst")) continue;
            if (SHOE_INTS.contains(k)) s.addProperty(k, v.isEmpty() ? 0 : (int) Math.round(Double.parseDouble(v)));
            else if (k.equals("IsSmart")) s.addProperty(k, Boolean.parseBoolean(v));
            else s.addProperty(k, v);
        }
    }

    private static void bumpShoes(Account a) {
        a.rec.addProperty("ShoeVersion", a.rec.get("ShoeVersion").getAsInt() + 1);
    }

    private Reply ratings(Req q, Account a, String sn) {
        List<JsonObject> all = list("rating");
        if (sn == null && q.method.equals("POST")) {
            int star;
            try {
                star = Integer.parseInt(q.p("StarPoint"));
            } catch (Exception e) {
                return err(400, "Give 1 to 5 stars");
            }
            if (star < 1 || star > 5 || empty(q.p("UserShoeNumber"))) return err(400, "Give 1 to 5 stars");
            JsonObject r = null;
            for (JsonObject x : all)
                if (x.get("CreateUserId").getAsString().equals(id(a))
                        && x.get("UserShoeNumber").getAsString().equals(q.p("UserShoeNumber"))) r = x;
            String now = String.valueOf(System.currentTimeMillis());
            if (r == null) {
                r = store("rating", a, Collections.<String, String>emptyMap());
                r.addProperty("CreateUserId", id(a));
                r.addProperty("UserShoeNumber", q.p("UserShoeNumber"));
                r.addProperty("CreateDate", now);
                r.addProperty("ModifyDate", "0");
            } else {
                r.addProperty("ModifyDate", now);
            }
            r.addProperty("StarPoint", star);
            r.addProperty("Rating", String.valueOf(q.p("Rating")));
            return ok(null);
        }
        if (sn == null) return err(404, "Not found");
        List<JsonObject> mine = new ArrayList<>(), others = new ArrayList<>();
        float sum = 0;
        for (JsonObject x : all) {
            if (!x.get("UserShoeNumber").getAsString().equals(sn)) continue;
            (x.get("CreateUserId").getAsString().equals(id(a)) ? mine : others).add(x);
            sum += x.get("StarPoint").getAsInt();
        }
        int total = mine.size() + others.size();
        JsonObject item = new JsonObject();
        item.addProperty("total", total);
        if ("a".equals(q.query.get("op"))) {
            item.addProperty("average", total == 0 ? 0 : sum / total);
            return ok(item);
        }
        final String order = q.query.containsKey("order") ? q.query.get("order") : "CreateDate";
        final int dir = q.query.containsKey("desc") ? -1 : 1;
        others.sort((x, y) -> dir * Long.compare(num(x, order), num(y, order)));
        mine.addAll(others);
        int size = intOr(q.query.get("size"), 50), from = (intOr(q.query.get("page"), 1) - 1) * size;
        JsonArray items = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, mine.size()); i++) {
            JsonObject x = mine.get(i).deepCopy();
            Account u = users.get(x.get("CreateUserId").getAsString());
            JsonObject cu = new JsonObject();
            cu.addProperty("_id", id(u));
            cu.add("NickName", u.rec.get("NickName"));
            cu.add("UserPhoto", u.rec.get("UserPhoto"));
            x.add("CreateUser", cu);
            items.add(x);
        }
        item.add("items", items);
        return ok(item);
    }

    // ---- runs, coach plans ----

    private Reply run(Req q) {
        Account a = auth(q.form.get("Token"));
        if (a == null) return err(464, "Token is invalid or expired");
        JsonObject r = new JsonObject();
        for (Map.Entry<String, String> e : q.form.entrySet()) {
            String k = e.getKey(), v = e.getValue();
            if (k.equals("Token") || k.equals("Expires")) continue;
            if (k.equals("ChartData")) {
                for (Map.Entry<String, JsonElement> c : JsonParser.parseString(v).getAsJsonObject().entrySet())
                    r.add(c.getKey(), c.getValue());
            } else if (v.equals("true") || v.equals("false")) {
                r.addProperty(k, Boolean.parseBoolean(v));
            } else if (!k.equals("UserShoeId") && !k.equals("PhoneType") && v.matches("-?[0-9]+(\\.[0-9]+)?([eE]-?[0-9]+)?")) {
                double d = Double.parseDouble(v);
                if (RUN_INTS.contains(k) || k.endsWith("Time")) r.addProperty(k, Math.round(d));
                else r.addProperty(k, d);
            } else {
                r.addProperty(k, v);
            }
        }
        if (!r.has("StartTime")) return err(400, "No StartTime");
        List<JsonObject> runs = list("run");
        for (int i = runs.size() - 1; i >= 0; i--)
            if (runs.get(i).get("UserId").getAsString().equals(id(a))
                    && runs.get(i).get("StartTime").getAsLong() == r.get("StartTime").getAsLong()) runs.remove(i);
        for (String k : new String[]{"GPSData", "SpeedData", "RunDataPerMinData"}) if (!r.has(k)) r.add(k, new JsonArray());
        r.addProperty("_id", newId());
        r.addProperty("UserId", id(a));
        r.addProperty("__v", 0);
        runs.add(r);
        return ok(null);
    }

    private Reply outrun(Req q, Account a) {
        long from = day(q.query.get("bdate"), Long.MIN_VALUE), to = day(q.query.get("edate"), Long.MAX_VALUE - 86400000L);
        JsonArray items = new JsonArray();
        for (JsonObject r : list("run")) {
            long t = r.get("StartTime").getAsLong();
            if (r.get("UserId").getAsString().equals(id(a)) && t >= from && t < to + 86400000L
                    && (empty(q.query.get("id")) || q.query.get("id").equals(r.get("_id").getAsString())))
                items.add(r.deepCopy());
        }
        return ok(items);
    }

    private Reply coachs(Req q, Account a, String id) {
        List<JsonObject> all = list("coach");
        if (id == null && q.method.equals("GET")) {
            JsonArray items = new JsonArray();
            for (JsonObject c : all) if (c.get("CreateUserId").getAsString().equals(id(a))) items.add(c.deepCopy());
            return ok(items);
        }
        if (id == null && q.method.equals("POST")) {
            if (empty(q.form.get("Name")) || empty(q.form.get("StartDate"))) return err(400, "Give a name and a start date");
            JsonObject c = store("coach", a, Collections.<String, String>emptyMap());
            c.addProperty("CreateUserId", id(a));
            c.addProperty("CreateDate", iso(System.currentTimeMillis()));
            c.addProperty("TotalDistances", 0f);
            c.addProperty("OnGoing", true);
            coachFields(c, q.form);
            return ok(c.deepCopy());
        }
        for (JsonObject c : all) {
            if (!c.get("_id").getAsString().equals(id) || !c.get("CreateUserId").getAsString().equals(id(a))) continue;
            if (q.method.equals("PUT")) coachFields(c, q.form);
            else if (q.method.equals("DELETE")) all.remove(c);
            else break;
            return ok(null);
        }
        return err(404, "No such coach plan");
    }

    private static void coachFields(JsonObject c, Map<String, String> form) {
        for (String k : new String[]{"Name", "Options", "StartDate", "EndDate", "ExpectedDistances", "TotalDistances", "OnGoing"}) {
            String v = form.get(k);
            if (v == null) continue;
            if (k.endsWith("Date")) c.addProperty(k, Long.parseLong(v));
            else if (k.endsWith("Distances")) c.addProperty(k, Float.parseFloat(v));
            else if (k.equals("OnGoing")) c.addProperty(k, Boolean.parseBoolean(v));
            else c.addProperty(k, v);
        }
    }

    // ---- files ----

    private Reply file(Req q) {
        if (q.path.equals("/files/firmwares")) {
            if (firmware == null) return err(404, "No firmware");
            if ("v".equals(q.query.get("op"))) return json(200, desc(firmwareVersion));
            return bytes(firmware, "application/octet-stream");
        }
        String rest = q.path.replaceFirst("^/files/download/", "");
        byte[] b = files.get(rest);
        if (b == null && rest.startsWith("anta/")) b = files.get(rest.replaceFirst("\\.[^.]*$", ""));
        return b == null ? err(404, "File not found") : bytes(b, "image/png");
    }

    // ---- helpers ----

    private Account newAccount(String name, String domain) {
        Account a = new Account();
        String id = newId();
        a.rec.addProperty("_id", id);
        a.rec.addProperty("UserId", name);
        boolean phone = name != null && !name.contains("@");
        if (name != null) a.rec.addProperty(phone ? "Phone" : "Email", name);
        a.rec.addProperty("RegPhone", phone);
        a.rec.addProperty("IdSet", false);
        a.rec.addProperty("NickName", "");
        a.rec.addProperty("Domain", domain);
        a.rec.addProperty("ShoeVersion", 0);
        a.rec.add("UserShoes", new JsonArray());
        a.rec.addProperty("CreateDate", iso(System.currentTimeMillis()));
        a.rec.addProperty("__v", 0);
        users.put(id, a);
        return a;
    }

    private Account third(String domain, String extId) {
        for (Account a : users.values())
            if (domain.equals(a.rec.get("Domain").getAsString()) && extId.equals(a.extId)) return a;
        Account a = newAccount(null, domain);
        a.rec.addProperty("UserId", id(a));
        a.extId = extId;
        a.verified = true;
        return a;
    }

    private Account find(String name) {
        if (empty(name)) return null;
        for (Account a : users.values())
            for (String k : new String[]{"UserId", "Email", "Phone"})
                if (a.rec.has(k) && name.trim().equalsIgnoreCase(a.rec.get(k).getAsString())) return a;
        return null;
    }

    private Account auth(String token) {
        Object[] t = token == null ? null : tokens.get(token);
        return t == null || (Long) t[1] < System.currentTimeMillis() ? null : users.get((String) t[0]);
    }

    private static boolean complete(Account a) {
        return a.rec.has("Birthday") && a.rec.has("Height") && a.rec.get("Height").getAsInt() > 0
                && a.rec.has("BodyWeight") && a.rec.get("BodyWeight").getAsInt() > 0;
    }

    private static JsonObject record(Account a) {
        JsonObject r = a.rec.deepCopy();
        if (!r.has("Gender")) r.addProperty("Gender", 0);
        return r;
    }

    private static void setBirthday(JsonObject rec, String iso) {
        rec.addProperty("Birthday", iso);
        rec.addProperty("Birthday_s", Instant.parse(iso.length() == 10 ? iso + "T00:00:00Z" : iso).toEpochMilli());
    }

    private void send(Account a, String code) {
        a.code = code;
        System.out.println("[CloudServer] sent to " + a.rec.get("UserId").getAsString() + ": " + code);
    }

    private String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private JsonObject store(String kind, Account a, Map<String, String> form) {
        JsonObject r = new JsonObject();
        r.addProperty("_id", newId());
        r.addProperty("UserId", id(a));
        for (Map.Entry<String, String> e : form.entrySet())
            if (!e.getKey().equals("sst") && !e.getKey().equals("UserId")) r.addProperty(e.getKey(), e.getValue());
        list(kind).add(r);
        return r;
    }

    private List<JsonObject> list(String kind) {
        return records.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private String newId() {
        return "5e" + String.format("%022x", nextId++);
    }

    private static String id(Account a) {
        return a.rec.get("_id").getAsString();
    }

    private static long day(String ymd, long dflt) {
        try {
            return empty(ymd) ? dflt : new SimpleDateFormat("yyyy/MM/dd").parse(ymd).getTime();
        } catch (Exception e) {
            return dflt;
        }
    }

    private static long num(JsonObject o, String k) {
        try {
            return o.get(k).getAsLong();
        } catch (Exception e) {
            return 0;
        }
    }

    private static int intOr(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    private static String group(String s, String re) {
        Matcher m = Pattern.compile(re).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String iso(long ms) {
        return Instant.ofEpochMilli(ms).toString();
    }

    private static JsonObject envelope(int code, Object desc) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", code);
        if (desc instanceof Number) o.addProperty("desc", (Number) desc);
        else o.addProperty("desc", String.valueOf(desc));
        return o;
    }

    private static JsonObject desc(int value) {
        return envelope(200, value);
    }

    private Reply ok(JsonElement item) {
        JsonObject o = envelope(200, "ok");
        if (item != null) o.add("item", item);
        return json(200, o);
    }

    private Reply err(int code, String desc) {
        return json(code, envelope(code, desc));
    }

    private Reply json(int code, JsonElement body) {
        return new Reply(code, gson.toJson(body));
    }

    private static Reply bytes(byte[] b, String type) {
        Reply r = new Reply(200, "");
        r.body = b;
        r.type = type;
        return r;
    }
}

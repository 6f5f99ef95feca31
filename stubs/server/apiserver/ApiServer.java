// Stand-in for the app's API server, which cannot be had. Written from the app's calls (the paths,
// fields and reply keys that core/WebRequest's callers use). Its state is in memory, loaded from a
// JSON data file and changed by each request. It cannot send an SMS: it prints each OTP message
// and keeps the last one per number.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ApiServer {
    /** The port that the app's `api` string names. */
    public static final int PORT = 8765;
    /** As long as the app's PIN pad. */
    private static final int OTP_LENGTH = 4;
    private static final String[] LEVELS = {"category", "sub_category", "office", "sub_office", "place", "sub_place"};
    private static final String[] LEVEL_IDS = {"category_id", "subcategory_id", "office_id", "suboffice_id", "place_id", "subplace_id"};
    private static final String[] LEVEL_KEYS = {"category", "subcategory", "office", "suboffice", "place", "subplace"};
    private static final String[][] PAIRS = {{"mobile_num1", "mobile_num2"}, {"office_num1", "office_num2"},
            {"fax_num1", "fax_num2"}, {"email1", "email2"}, {"resident_num1", "resident_num2"}};

    private final HttpServer server;
    private final JSONObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<Integer, String[]> newCugs = new HashMap<>();
    private final Map<Integer, Set<Integer>> likes = new HashMap<>();
    private final Map<Integer, Map<Integer, Long>> dials = new HashMap<>();
    private final Map<Integer, byte[]> photos = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();

    public ApiServer(JSONObject data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static JSONObject load(String file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }

    /** Usage: ApiServer data.json [port] */
    public static void main(String[] args) throws Exception {
        ApiServer apiServer = new ApiServer(load(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : PORT);
        apiServer.start();
        System.out.println("API stand-in listening on " + apiServer.server.getAddress());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last OTP message "sent" to this mobile number, or null. */
    public synchronized String lastSms(String mobile) {
        return lastSms.get(mobile);
    }

    /** md5("#$#" + value + "PWD#") in lowercase hex, as the app sends mobile numbers and OTPs. */
    static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(("#$#" + value + "PWD#").getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> form = form(exchange.getRequestBody());
            if (path.equals("login")) {
                reply(exchange, login(form));
                return;
            }
            if (path.equals("otp")) {
                reply(exchange, otp(form));
                return;
            }
            String sk = exchange.getRequestHeaders().getFirst("SK");
            Integer userId = sessions.get(sk);
            if (userId == null) {
                reply(exchange, result(false, "Session expired, please sign in again"));
                return;
            }
            JSONObject user = find("user", "userId", userId);
            String[] parts = path.split("/");
            switch (parts[0]) {
                case "synchronized": reply(exchange, synchronize(userId, form.get("ids"))); break;
                case "current-app-version": reply(exchange, version(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]))); break;
                case "logout":
                    sessions.remove(sk);
                    reply(exchange, result(true, "Logged out"));
                    break;
                case "my-profile": reply(exchange, result(true, "").put("user", profile(user))); break;
                case "update-profile": reply(exchange, updatePair(user, form)); break;
                case "upload-photo":
                    photos.put(userId, Base64.getMimeDecoder().decode(form.get("photo")));
                    reply(exchange, result(true, "Photo uploaded"));
                    break;
                case "profile": photo(exchange, Integer.parseInt(parts[1]) == 0 ? userId : Integer.parseInt(parts[1])); break;
                case "update": reply(exchange, update(user, form)); break;
                case "new-cug-check": reply(exchange, newCugCheck(userId, form.get("mobile"))); break;
                case "new-cug-update": reply(exchange, newCugUpdate(user, form)); break;
                default: send(exchange, 404, result(false, "Unknown path " + path).toString().getBytes(StandardCharsets.UTF_8), "application/json");
            }
        } catch (Exception e) {
            send(exchange, 500, result(false, "Server error: " + e).toString().getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        JSONObject user = userByHashedMobile(form.get("mobile"));
        if (user == null) return result(false, "This mobile number is not registered");
        String mobile = user.getString("cug_num");
        otps.put(mobile, sendOtp(mobile));
        return result(true, "OTP sent to " + mobile);
    }

    private JSONObject otp(Map<String, String> form) throws JSONException {
        JSONObject user = userByHashedMobile(form.get("mobile"));
        String mobile = user == null ? null : user.getString("cug_num");
        if (user == null || !otps.containsKey(mobile) || !hash(otps.get(mobile)).equals(form.get("otp")))
            return result(false, "Wrong OTP");
        otps.remove(mobile);
        String sk = UUID.randomUUID().toString();
        sessions.put(sk, user.getInt("userId"));
        return result(true, "Signed in").put("sk", sk).put("name", user.getString("userName")).put("mobile", mobile);
    }

    /** Stores the likes and dial times in ids ("likedIds^id|dialMillis,...") first, then answers with them. */
    private JSONObject synchronize(int userId, String ids) throws JSONException {
        if (ids != null) {
            String[] parts = ids.split("\\^", -1);
            Set<Integer> liked = new HashSet<>();
            for (String id : parts[0].split(",")) if (!id.isEmpty()) liked.add(Integer.parseInt(id));
            likes.put(userId, liked);
            Map<Integer, Long> dialled = dials.computeIfAbsent(userId, k -> new HashMap<>());
            for (String dial : parts[1].split(",")) {
                if (dial.isEmpty()) continue;
                String[] idTime = dial.split("\\|");
                dialled.put(Integer.parseInt(idTime[0]), Long.parseLong(idTime[1]));
            }
        }
        JSONObject reply = result(true, "Synchronized");
        for (String array : new String[]{"designation", "category", "sub_category", "office", "sub_office", "place", "sub_place", "calender"})
            reply.put(array, data.getJSONArray(array));
        JSONArray users = new JSONArray();
        JSONArray all = data.getJSONArray("user");
        for (int i = 0; i < all.length(); i++) {
            JSONObject user = new JSONObject(all.getJSONObject(i).toString());
            int id = user.getInt("userId");
            user.put("liked", likes.getOrDefault(userId, new HashSet<>()).contains(id) ? 1 : 0);
            user.put("last_call_time", dials.getOrDefault(userId, new HashMap<>()).getOrDefault(id, 0L));
            users.put(user);
        }
        return reply.put("user", users);
    }

    private JSONObject version(int major, int minor) throws JSONException {
        JSONObject latest = data.getJSONObject("version");
        int newerMajor = latest.getInt("major"), newerMinor = latest.getInt("minor");
        if (newerMajor < major || (newerMajor == major && newerMinor <= minor))
            return result(false, "You are using the latest version");
        return result(true, latest.getString("message")).put("name", latest.getString("name"))
                .put("force_update", latest.getInt("force_update")).put("link", latest.getString("link"));
    }

    private JSONObject profile(JSONObject user) throws JSONException {
        JSONObject profile = new JSONObject(user.toString());
        JSONObject designation = find("designation", "desigId", user.getInt("designation_id"));
        profile.put("desigName", designation == null ? "N/A" : designation.getString("desigName"));
        profile.put("desigShortName", designation == null ? "N/A" : designation.getString("desigShortName"));
        for (int i = 0; i < LEVELS.length; i++) {
            JSONObject level = find(LEVELS[i], LEVEL_KEYS[i] + "Id", user.getInt(LEVEL_IDS[i]));
            profile.put(LEVEL_KEYS[i] + "Name", level == null ? "N/A" : level.getString(LEVEL_KEYS[i] + "Name"));
        }
        return profile;
    }

    private JSONObject updatePair(JSONObject user, Map<String, String> form) throws JSONException {
        int type = Integer.parseInt(form.getOrDefault("i3", "0"));
        if (type < 1 || type > PAIRS.length) return result(false, "Unknown field");
        for (String value : new String[]{form.getOrDefault("i1", ""), form.getOrDefault("i2", "")})
            if (type == 4 && !value.isEmpty() && !value.matches("[^@\\s]+@[^@\\s]+")) return result(false, "Please enter a valid e-mail");
        user.put(PAIRS[type - 1][0], form.getOrDefault("i1", "")).put(PAIRS[type - 1][1], form.getOrDefault("i2", ""));
        return result(true, "Profile updated");
    }

    private void photo(HttpExchange exchange, int userId) throws IOException {
        byte[] photo = photos.get(userId);
        if (photo == null) send(exchange, 404, result(false, "No photo").toString().getBytes(StandardCharsets.UTF_8), "application/json");
        else send(exchange, 200, photo, "image/png");
    }

    private JSONObject update(JSONObject user, Map<String, String> form) throws JSONException {
        String name = form.getOrDefault("name", "").trim();
        if (name.length() < 2) return result(false, "Please enter correct name");
        String[] fields = {"cid", "scid", "oid", "soid", "pid", "spid"};
        for (int i = 0; i < fields.length; i++) {
            int id = Integer.parseInt(form.getOrDefault(fields[i], "0"));
            if (id != 0 && find(LEVELS[i], LEVEL_KEYS[i] + "Id", id) == null) return result(false, "Unknown " + LEVELS[i]);
            user.put(LEVEL_IDS[i], id);
        }
        user.put("userName", name);
        return result(true, "Profile saved").put("name", name);
    }

    private JSONObject newCugCheck(int userId, String mobile) throws JSONException {
        if (mobile == null || !mobile.matches("\\d{10}")) return result(false, "Please enter a 10-digit number");
        if (find("user", "cug_num", mobile) != null) return result(false, "This number is already in use");
        newCugs.put(userId, new String[]{mobile, sendOtp(mobile)});
        return result(true, "OTP sent to " + mobile);
    }

    private JSONObject newCugUpdate(JSONObject user, Map<String, String> form) throws JSONException {
        String[] pending = newCugs.get(user.getInt("userId"));
        if (pending == null || !hash(pending[0]).equals(form.get("mobile")) || !hash(pending[1]).equals(form.get("otp")))
            return result(false, "Wrong OTP");
        newCugs.remove(user.getInt("userId"));
        user.put("cug_num", pending[0]);
        return result(true, "CUG number changed");
    }

    private String sendOtp(String mobile) {
        StringBuilder otp = new StringBuilder();
        for (int i = 0; i < OTP_LENGTH; i++) otp.append(random.nextInt(10));
        String message = "<#> " + otp + " is your OTP to sign in to the contact directory.";
        System.out.println("SMS to " + mobile + ": " + message);
        lastSms.put(mobile, message);
        return otp.toString();
    }

    private JSONObject userByHashedMobile(String hashed) throws JSONException {
        JSONArray users = data.getJSONArray("user");
        for (int i = 0; i < users.length(); i++)
            if (hash(users.getJSONObject(i).getString("cug_num")).equals(hashed)) return users.getJSONObject(i);
        return null;
    }

    private JSONObject find(String array, String key, Object value) throws JSONException {
        JSONArray rows = data.getJSONArray(array);
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).get(key).toString().equals(value.toString())) return rows.getJSONObject(i);
        return null;
    }

    private static JSONObject result(boolean status, String message) {
        try {
            return new JSONObject().put("status", status).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(InputStream body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        body.transferTo(bytes);
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0)
                form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void reply(HttpExchange exchange, JSONObject reply) throws IOException {
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

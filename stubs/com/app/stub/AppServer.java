/*
 * Stand-in for the app's own API server (not available here): a small in-memory HTTP server on
 * 127.0.0.1 answering the five endpoints Constants names (sliderimage, signup, adddeviceid, online,
 * contacts) the way the screens read them, and serving the slider images it hands out. Started by
 * the tests and by AppStart; start() points the "app.server.url" setting (read by Constants) at it.
 */
package com.app.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class AppServer {
    public static final String URL_SETTING = "app.server.url";
    private static AppServer instance;

    private final HttpServer server;
    public final String baseUrl;
    /** Users by email; each holds the profile that signup answers with. */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** user_id -> the last device registration (the posted fields). */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    /** user_id -> the last online post (status, timestamp). */
    public final Map<String, Map<String, String>> online = new ConcurrentHashMap<>();
    /** Contact messages as posted (name, emailId, message). */
    public final List<Map<String, String>> contacts = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextUserId = new AtomicInteger(1);

    /** The running server (one per class loader), started on a free loopback port when needed. */
    public static synchronized AppServer start() throws IOException {
        if (instance == null) {
            instance = new AppServer();
            System.setProperty(URL_SETTING, instance.baseUrl);
        }
        return instance;
    }

    private AppServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/")) {
                image(ex, path.substring("/images/".length()));
                return;
            }
            Map<String, String> p = form(ex.getRequestBody());
            JSONObject answer;
            switch (path) {
                case "/sliderimage": answer = sliderImage(p); break;
                case "/signup": answer = signup(p); break;
                case "/adddeviceid": answer = record(p, devices, "device_token", "device_type", "device_id", "device_mode"); break;
                case "/online": answer = record(p, online, "status", "timestamp"); break;
                case "/contacts": answer = contact(p); break;
                default: send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return;
            }
            send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject sliderImage(Map<String, String> p) throws JSONException {
        String gender = p.getOrDefault("gender", "");
        if (!gender.equals("male") && !gender.equals("female")) return fail("Unknown gender");
        return new JSONObject().put("status", "true").put("gender", gender)
                .put("slider_image", baseUrl + "images/" + gender + ".png");
    }

    private synchronized JSONObject signup(Map<String, String> p) throws JSONException {
        for (String key : new String[]{"user_name", "email", "password", "dob", "gender"}) {
            if (p.getOrDefault(key, "").trim().isEmpty()) return fail("Please enter your " + key.replace('_', ' '));
        }
        String email = p.get("email").trim().toLowerCase();
        if (users.containsKey(email)) return fail("Email already exists");
        String userId = String.valueOf(nextUserId.getAndIncrement());
        JSONObject peoples = new JSONObject()
                .put("user_id", userId).put("user_name", p.get("user_name")).put("gender", p.get("gender"))
                .put("age", age(p.get("dob"))).put("bio", p.getOrDefault("info", "")).put("info", p.getOrDefault("info", ""))
                .put("lat", p.getOrDefault("lat", "")).put("lon", p.getOrDefault("lon", ""))
                .put("location", p.getOrDefault("location", "")).put("online", "1").put("interest", "")
                .put("user_image", p.getOrDefault("image_url", "")).put("images", "[]")
                .put("show_age", "true").put("show_distance", "true").put("invisible", "false").put("report", "false")
                .put("token", UUID.randomUUID().toString())
                // Nothing here sells premium, so a new user never has it.
                .put("premium_member", "false").put("ad_unit_id", "").put("admin_enable_ads", "false")
                .put("hide_ads", "false").put("like_notification", "true").put("message_notification", "true");
        users.put(email, peoples.put("password", p.get("password")).put("email", email));
        JSONObject shown = new JSONObject(peoples.toString());
        shown.remove("password");
        return new JSONObject().put("status", "true").put("message", "Registered successfully").put("peoples", shown);
    }

    /** Age in years from a yyyy-MM-dd date of birth; "" when it is not such a date. */
    private static String age(String dob) {
        try {
            return String.valueOf(Period.between(LocalDate.parse(dob.trim()), LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Stores the named fields under user_id when user_id and token belong to one user. */
    private JSONObject record(Map<String, String> p, Map<String, Map<String, String>> into, String... keys) throws JSONException {
        String userId = p.getOrDefault("user_id", "");
        String token = p.getOrDefault("token", "");
        for (JSONObject user : users.values()) {
            if (user.getString("user_id").equals(userId) && !token.isEmpty() && user.getString("token").equals(token)) {
                Map<String, String> fields = new HashMap<>();
                for (String key : keys) fields.put(key, p.getOrDefault(key, ""));
                into.put(userId, fields);
                return new JSONObject().put("status", "true").put("message", "Updated");
            }
        }
        return fail("Invalid user or token");
    }

    private JSONObject contact(Map<String, String> p) throws JSONException {
        for (String key : new String[]{"name", "emailId", "message"}) {
            if (p.getOrDefault(key, "").trim().isEmpty()) return fail("Please fill all the fields");
        }
        Map<String, String> c = new HashMap<>();
        for (String key : new String[]{"name", "emailId", "message"}) c.put(key, p.get(key));
        contacts.add(c);
        return new JSONObject().put("status", "true").put("message", "Message sent");
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", "false").put("message", message);
    }

    /** A solid square picture for the slider image of a gender. */
    private void image(HttpExchange ex, String name) throws IOException {
        Color color = name.equals("male.png") ? new Color(0x1555C0) : name.equals("female.png") ? new Color(0xC01870) : null;
        if (color == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) for (int x = 0; x < 120; x++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        Map<String, String> params = new HashMap<>();
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

/*
 * STAND-IN for the payment and passport API that the payment library (com.dalverel.sdk) calls.
 * The real service can't be had here, so this is a small in-memory HTTP server on 127.0.0.1:
 * PaymentServer.start() picks a free port (or the system property dalverel.stub.port) and points
 * the library at it through the system property dalverel.api.url.
 *
 * It does the work from the posted data, with no canned answers:
 * - POST /passport/oauth/token: client credentials (any non-empty id and secret, Basic header) and
 *   the password grant of a user created here.
 * - /passport/api/v1/users: look-up by username, e-mail or mobile number (unknown: HTTP 404, code
 *   "10404"), sign-up, and the mobile number's OTP (/otp sends, /otp/verify checks it).
 * - /api/v2/purchases/validations (+ /auths): card validation. The card (authData: Base64 of
 *   "pan|pin|MMyy|cvv2") must pass the Luhn check, be unexpired and have a 3-digit CVV. Plain rule
 *   for the extra step: a Verve PAN (5060, 5061, 5078, 5079, 6500) answers "T0" and needs the OTP
 *   "sent" for its paymentId; a Visa PAN (4) answers "S0" and needs the 3-D Secure page (/acs, whose
 *   form returns to the term URL /acs/term); any other card is done at once. A validated card gets
 *   a token and joins the wallet of the user whose username, e-mail or mobile number is its
 *   customerId (/api/v2/ewallet/instruments, user token only).
 * - /api/v2/purchases (+ /auths, GET = status): BILLING STAND-IN. Nothing is charged: every
 *   purchase answers unpaid (HTTP 402, code "51") unless the test's own call allowPurchases(true)
 *   let it through; then it follows the same card rule as validations.
 * Errors answer {"code", "message"} with an HTTP error status. OTPs are printed instead of sent by
 * SMS, and lastOtp(recipient) gives them to tests.
 */
package com.dalverel.sdk.stub;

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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PaymentServer implements HttpHandler {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static HttpServer server;
    private static PaymentServer instance;
    private static volatile boolean purchasesAllowed;

    private final Map<String, String> sessions = new HashMap<>();          // token -> username ("" = client)
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<String, String> otps = new HashMap<>();              // mobile number or paymentId -> OTP
    private final Map<String, JSONObject> cards = new HashMap<>();         // card token -> card
    private final Map<String, JSONObject> payments = new HashMap<>();      // paymentId -> payment
    private final Map<String, JSONObject> paymentsByRef = new HashMap<>(); // transactionRef -> purchase
    private String baseUrl;

    /** Starts the server (once) and points the library at it; returns its base URL. */
    public static synchronized String start() throws Exception {
        if (server == null) {
            PaymentServer handler = new PaymentServer();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("dalverel.stub.port", 0)), 0);
            server.createContext("/", handler);
            server.start();
            handler.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            instance = handler;
            System.setProperty("dalverel.api.url", handler.baseUrl);
        }
        return System.getProperty("dalverel.api.url");
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        purchasesAllowed = false;
    }

    /** Lets purchases through (a test's own call); by default every purchase is declined. */
    public static void allowPurchases(boolean allowed) {
        purchasesAllowed = allowed;
    }

    /** The last OTP "sent" to a mobile number or for a paymentId. */
    public static String lastOtp(String recipient) {
        synchronized (instance) {
            return instance.otps.get(recipient);
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Payment API stand-in at " + start());
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            synchronized (this) {
                route(exchange, exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), read(exchange));
            }
        } catch (Failure f) {
            answer(exchange, f.status, error(f.code, f.getMessage()));
        } catch (Exception e) {
            answer(exchange, 500, error("500", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange ex, String call, String body) throws Exception {
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        switch (call) {
            case "POST /passport/oauth/token":
                answer(ex, 200, token(ex.getRequestHeaders().getFirst("Authorization"), form(body)));
                return;
            case "POST /acs":
                acsPage(ex, form(body));
                return;
            case "POST /acs/term":
                Map<String, String> result = form(body);
                JSONObject payment = payments.get(result.get("MD"));
                if (payment != null && payment.optString("paReq").equals(result.get("PaRes"))) {
                    payment.put("authenticated", true);
                }
                html(ex, "<html><body>3-D Secure check done.</body></html>");
                return;
        }
        String user = session(ex);
        JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        switch (call) {
            case "GET /passport/api/v1/users":
                answer(ex, 200, publicUser(findUser(query.get("username"))));
                return;
            case "POST /passport/api/v1/users":
                answer(ex, 200, publicUser(createUser(in)));
                return;
            case "POST /passport/api/v1/users/otp":
                String mobileNo = findUser(in.optString("mobileNo", in.optString("username"))).getString("mobileNo");
                answer(ex, 200, new JSONObject().put("message", "OTP sent to " + sendOtp(mobileNo, mobileNo)));
                return;
            case "POST /passport/api/v1/users/otp/verify":
                JSONObject found = findUser(in.optString("mobileNo", in.optString("username")));
                checkOtp(found.getString("mobileNo"), in.optString("otp"));
                answer(ex, 200, publicUser(found.put("verifiedMobileNo", found.getString("mobileNo"))));
                return;
            case "GET /api/v2/ewallet/instruments":
                answer(ex, 200, wallet(user));
                return;
            case "POST /api/v2/purchases":
                answer(ex, 200, purchase(in, user));
                return;
            case "POST /api/v2/purchases/validations":
                in.put("validation", true);
                answer(ex, 200, begin(in, card(in, null)));
                return;
            case "POST /api/v2/purchases/auths":
            case "POST /api/v2/purchases/validations/auths":
                answer(ex, 200, authorize(in, call.contains("validations")));
                return;
            case "GET /api/v2/purchases":
                answer(ex, 200, status(paymentsByRef.get(query.get("transactionRef"))));
                return;
            default:
                throw new Failure(404, "404", "No such call: " + call);
        }
    }

    private JSONObject token(String authorization, Map<String, String> form) throws Exception {
        String client = authorization != null && authorization.startsWith("Basic ")
                ? new String(Base64.getDecoder().decode(authorization.substring(6)), "UTF-8") : "";
        int colon = client.indexOf(':');
        if (colon < 1 || colon == client.length() - 1) {
            throw new Failure(401, "401", "Invalid client credentials");
        }
        String username = "";
        if ("password".equals(form.get("grant_type"))) {
            JSONObject user = lookUp(form.get("username"));
            if (user == null || !user.getString("password").equals(form.get("password"))) {
                throw new Failure(401, "401", "Invalid username or password");
            }
            username = user.getString("username");
        } else if (!"client_credentials".equals(form.get("grant_type"))) {
            throw new Failure(400, "400", "Unsupported grant type");
        }
        String token = random(32);
        sessions.put(token, username);
        return new JSONObject().put("access_token", token).put("token_type", "bearer").put("expires_in", 3600);
    }

    private String session(HttpExchange ex) throws Failure {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String user = header != null && header.startsWith("Bearer ") ? sessions.get(header.substring(7)) : null;
        if (user == null) {
            throw new Failure(401, "401", "Invalid or missing access token");
        }
        return user;
    }

    private JSONObject lookUp(String name) throws Exception {
        for (JSONObject user : users) {
            for (String key : new String[]{"username", "email", "mobileNo"}) {
                if (user.getString(key).equalsIgnoreCase(String.valueOf(name))) {
                    return user;
                }
            }
        }
        return null;
    }

    private JSONObject findUser(String name) throws Exception {
        JSONObject user = lookUp(name);
        if (user == null) {
            throw new Failure(404, "10404", "User not found");
        }
        return user;
    }

    private JSONObject createUser(JSONObject in) throws Exception {
        JSONObject user = new JSONObject();
        for (String key : new String[]{"username", "password", "email", "mobileNo", "firstName", "lastName"}) {
            if (in.optString(key).trim().isEmpty()) {
                throw new Failure(400, "10400", key + " is required");
            }
            if (!key.equals("password") && lookUp(in.getString(key)) != null) {
                throw new Failure(409, "10409", key + " is already in use");
            }
            user.put(key, in.getString(key));
        }
        users.add(user);
        return user;
    }

    private static JSONObject publicUser(JSONObject user) throws Exception {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        return copy;
    }

    private String sendOtp(String recipient, String shownAs) {
        String otp = String.format("%06d", RANDOM.nextInt(1000000));
        otps.put(recipient, otp);
        System.out.println("[payment stand-in] OTP for " + shownAs + ": " + otp);
        return shownAs;
    }

    private void checkOtp(String recipient, String otp) throws Failure {
        if (otp == null || !otp.equals(otps.get(recipient))) {
            throw new Failure(400, "T1", "The OTP is wrong or has expired");
        }
        otps.remove(recipient);
    }

    /** Reads the card from authData; a wallet or validation token stands for its card. */
    private JSONObject card(JSONObject in, String user) throws Exception {
        String[] parts = (new String(Base64.getDecoder().decode(in.optString("authData")), "UTF-8") + "| | | ").split("\\|");
        JSONObject saved = cards.get(parts[0]);
        if (saved != null) {
            if (user != null && !user.isEmpty() && !owns(user, saved)) {
                throw new Failure(403, "20403", "This payment method is not in your wallet");
            }
            return saved;
        }
        String pan = parts[0].trim(), expiry = parts[2].trim(), cvv = parts[3].trim();
        Calendar now = Calendar.getInstance();
        boolean valid = pan.matches("[0-9]{12,19}") && luhn(pan) && cvv.matches("[0-9]{3}") && expiry.matches("(0[1-9]|1[0-2])[0-9]{2}")
                && Integer.parseInt(expiry.substring(2)) * 100 + Integer.parseInt(expiry.substring(0, 2))
                >= (now.get(Calendar.YEAR) % 100) * 100 + now.get(Calendar.MONTH) + 1;
        if (!valid) {
            throw new Failure(400, "20021", "Invalid card details");
        }
        return new JSONObject().put("pan", pan).put("expiry", expiry).put("customerId", in.optString("customerId"));
    }

    private boolean owns(String username, JSONObject card) throws Exception {
        JSONObject user = lookUp(username);
        String owner = card.optString("customerId");
        return user != null && (owner.equalsIgnoreCase(user.getString("username"))
                || owner.equalsIgnoreCase(user.getString("email")) || owner.equals(user.getString("mobileNo")));
    }

    private static boolean luhn(String pan) {
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int digit = pan.charAt(pan.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }

    private static String brand(String pan) {
        if (pan.matches("(506[01]|507[89]|6500).*")) return "Verve";
        if (pan.startsWith("4")) return "Visa";
        return pan.matches("(5[1-5]|2[2-7]).*") ? "MasterCard" : "Unknown";
    }

    private JSONObject purchase(JSONObject in, String user) throws Exception {
        String ref = in.optString("transactionRef");
        if (ref.isEmpty() || !in.optString("amount").matches("[0-9]+(\\.[0-9]{1,2})?") || in.optString("currency").isEmpty()) {
            throw new Failure(400, "20400", "transactionRef, amount and currency are required");
        }
        JSONObject card = card(in, user);
        if (!purchasesAllowed) {
            paymentsByRef.put(ref, new JSONObject().put("transactionRef", ref).put("amount", in.getString("amount")).put("declined", true));
            throw new Failure(402, "51", "Payment declined: no charge is taken here (billing stand-in)");
        }
        return begin(in, card);
    }

    /** Starts a purchase or validation: the card rule picks OTP, 3-D Secure or done. */
    private JSONObject begin(JSONObject in, JSONObject card) throws Exception {
        String paymentId = random(12), pan = card.getString("pan");
        JSONObject payment = new JSONObject().put("paymentId", paymentId).put("card", card)
                .put("validation", in.optBoolean("validation")).put("transactionRef", in.optString("transactionRef"))
                .put("amount", in.optString("amount", "0"));
        payments.put(paymentId, payment);
        if (!payment.getBoolean("validation")) paymentsByRef.put(payment.getString("transactionRef"), payment);
        JSONObject out = new JSONObject().put("paymentId", paymentId).put("transactionRef", payment.getString("transactionRef"))
                .put("amount", payment.getString("amount")).put("panLast4Digits", pan.substring(pan.length() - 4));
        if (brand(pan).equals("Verve")) {
            payment.put("step", "T0");
            sendOtp(paymentId, "payment " + paymentId);
            return out.put("responseCode", "T0").put("otpTransactionIdentifier", random(10))
                    .put("message", "Enter the OTP sent to the card's phone number");
        }
        if (brand(pan).equals("Visa")) {
            payment.put("step", "S0").put("paReq", random(24));
            return out.put("responseCode", "S0").put("transactionId", random(10)).put("eciFlag", "07")
                    .put("acsUrl", baseUrl + "/acs").put("termUrl", baseUrl + "/acs/term").put("md", paymentId)
                    .put("paReq", payment.getString("paReq")).put("message", "3-D Secure check needed");
        }
        return complete(payment, out);
    }

    private JSONObject authorize(JSONObject in, boolean validation) throws Exception {
        JSONObject payment = payments.get(in.optString("paymentId"));
        if (payment == null || payment.getBoolean("validation") != validation || !payment.has("step")) {
            throw new Failure(404, "20404", "No payment waiting for authorisation");
        }
        if (payment.getString("step").equals("T0")) {
            checkOtp(payment.getString("paymentId"), in.optString("otp"));
        } else if (!payment.optBoolean("authenticated")) {
            throw new Failure(400, "S1", "The 3-D Secure check was not completed");
        }
        payment.remove("step");
        JSONObject card = payment.getJSONObject("card");
        String pan = card.getString("pan");
        return complete(payment, new JSONObject().put("paymentId", payment.getString("paymentId"))
                .put("transactionRef", payment.getString("transactionRef")).put("amount", payment.getString("amount"))
                .put("panLast4Digits", pan.substring(pan.length() - 4)));
    }

    private JSONObject complete(JSONObject payment, JSONObject out) throws Exception {
        payment.put("paid", true);
        out.put("transactionIdentifier", random(16)).put("message", "Approved");
        if (payment.getBoolean("validation")) {
            JSONObject card = payment.getJSONObject("card");
            String token = card.has("token") ? card.getString("token") : random(19);
            cards.put(token, card.put("token", token));
            out.put("token", token).put("tokenExpiryDate", card.getString("expiry")).put("cardType", brand(card.getString("pan")));
        }
        return out;
    }

    private JSONObject status(JSONObject payment) throws Exception {
        if (payment == null) {
            throw new Failure(404, "20404", "No payment with this transactionRef");
        }
        JSONObject out = new JSONObject().put("transactionRef", payment.getString("transactionRef")).put("amount", payment.getString("amount"));
        if (payment.optBoolean("declined")) {
            return out.put("responseCode", "51").put("message", "Declined");
        }
        return payment.has("step") ? out.put("responseCode", payment.getString("step")).put("message", "Pending")
                : out.put("message", "Approved");
    }

    private JSONObject wallet(String user) throws Exception {
        if (user.isEmpty()) {
            throw new Failure(401, "401", "A signed-in user is needed");
        }
        JSONArray items = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : cards.entrySet()) {
            if (owns(user, entry.getValue())) {
                String pan = entry.getValue().getString("pan");
                items.put(new JSONObject().put("token", entry.getKey()).put("cardProduct", brand(pan))
                        .put("panLast4Digits", pan.substring(pan.length() - 4)));
            }
        }
        return new JSONObject().put("paymentMethods", items);
    }

    private void acsPage(HttpExchange ex, Map<String, String> in) throws Exception {
        JSONObject payment = payments.get(in.get("MD"));
        if (payment == null || !payment.optString("paReq").equals(in.get("PaReq"))) {
            throw new Failure(400, "S1", "Unknown 3-D Secure request");
        }
        html(ex, "<html><body><p>3-D Secure check (stand-in) for card ending "
                + payment.getJSONObject("card").getString("pan").replaceAll(".*(....)$", "$1") + "</p>"
                + "<form method='post' action='" + in.get("TermUrl") + "'>"
                + "<input type='hidden' name='MD' value='" + in.get("MD") + "'/>"
                + "<input type='hidden' name='PaRes' value='" + in.get("PaReq") + "'/>"
                + "<input type='submit' value='Confirm'/></form></body></html>");
    }

    private static String random(int digits) {
        StringBuilder out = new StringBuilder();
        while (out.length() < digits) {
            out.append(RANDOM.nextInt(10));
        }
        return out.toString();
    }

    private static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> out = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    private static String read(HttpExchange ex) throws Exception {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static void answer(HttpExchange ex, int status, JSONObject json) {
        send(ex, status, "application/json", json.toString());
    }

    private static void html(HttpExchange ex, String page) {
        send(ex, 200, "text/html; charset=utf-8", page);
    }

    private static void send(HttpExchange ex, int status, String type, String text) {
        try {
            byte[] bytes = text.getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private static final class Failure extends Exception {
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}

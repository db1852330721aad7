// Stand-in for the app's backend servers (admin API, ordering API, legacy API, card-token gateway): one HTTPS server on
// port 443 for all their host names (the JVM hosts file points them here), state in memory, loaded from stubs/backend-data.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Dispatches by path; the Host header only tells the region lookup (admin.shop.example) from the promo groups
 * (the country's admin URL), which share GET /app/promos. Tests call start() once and reset() before each case.
 */
public class Backend {
    /** The card-token gateway's billing answer: unpaid (declined) unless a test sets it. reset() declines again. */
    public static volatile Predicate<JsonObject> cardApproval = card -> false;

    /**
     * Opens the PKCS12 file in start() and also unlocks its private key in kmf.init, so the store
     * and the key inside it must share this one password.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();
    /**
     * Format of itk_pickuptime; editTime relies on its first 10 characters being the yyyy-MM-dd
     * date.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * One generator behind every randomCode call: session tokens, recovery tokens, coupon codes,
     * card tokens and preference ids.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Non-null only after a successful start(), which is what makes start() a no-op on later
     * calls.
     */
    private static HttpsServer server;
    /**
     * The raw file text is kept beside the parsed tree because route serves an image only when its
     * path appears in this text.
     */
    private static String dataText;
    /**
     * Parsed data that requests change in place (users added, edited and removed), so reset() must
     * reread the file to undo a test's changes.
     */
    private static JsonObject data;
    /**
     * Token to the user's own JsonObject inside data, not a copy, so a PATCH through one session
     * shows in findUser and in every other session of that user.
     */
    private static final Map<String, JsonObject> sessions = new HashMap<>();
    /**
     * Every coupon ever issued since reset(); deleting one only marks it "deleted", so counts of
     * past downloads still see it.
     */
    private static final List<JsonObject> coupons = new ArrayList<>();
    /**
     * Stored orders, each {"interfacek": ticket, "userId": id}; the list position gives the order
     * number (1001 + index).
     */
    private static final List<JsonObject> orders = new ArrayList<>();
    /**
     * Tokens made by the card gateway that are not yet spent; a PAYWAY order removes its token, so
     * each one pays at most one order.
     */
    private static final Set<String> cardTokens = new HashSet<>();

    /** Starts the server on port 443 of the address the hosts file gives (setting stand-in.ip) with the build's key (target/tls/server.p12); does nothing when it runs. */
    public static synchronized void start() {
        // start() is static synchronized, so two tests starting at once cannot both create a
        // server.
        if (server != null) {
            return;
        }
        try {
            // Loads the data before the server accepts any request, so route never sees a null
            // data.
            reset();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("target/tls/server.p12")) {
                keys.load(in, PASSWORD);
            }
            // The key managers hand the loaded certificate to TLS; the server asks for no client
            // certificate, so no trust managers are set.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            // Once Robolectric has put Conscrypt first the JDK's own TLS can't start in this JVM
            SSLContext tls = Security.getProvider("Conscrypt") != null
                    ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
            // Null trust managers and null randomness make SSLContext use its defaults.
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stand-in.ip", "127.0.0.1")), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            // A single context for "/" sends every path to handle; all dispatching happens in
            // route.
            s.createContext("/", Backend::handle);
            // Daemon threads, so a finished test run is not kept alive by idle request threads.
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            // Set only after s.start() returns: a failure on any step above leaves server null, so
            // a later start() tries again.
            server = s;
        } catch (Exception e) {
            // Wraps checked errors (a missing key file, a port that cannot be bound) so start()
            // can be called without a throws clause.
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** Back to the data file: no sessions, coupons, orders or card tokens; the gateway declines. */
    public static synchronized void reset() {
        try {
            // The file is reread on every reset, so edits made by earlier tests to the parsed tree
            // never leak into the next case.
            dataText = Files.readString(Path.of("stubs/backend-data.json"));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        data = JsonParser.parseString(dataText).getAsJsonObject();
        sessions.clear();
        coupons.clear();
        orders.clear();
        cardTokens.clear();
        // A test that approved cards gets declines again from here on.
        cardApproval = card -> false;
    }

    /** An answer other than 200, or an error: {"error": message, "code": status}. */
    private static final class Reply extends RuntimeException {
        /**
         * Thrown from anywhere under route to end the request at once with this status and body;
         * handle catches it.
         */
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            // No message, no cause, no suppressed exceptions and no stack trace: the exception
            // only carries an answer, so building it stays cheap.
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    /**
     * Returns the Reply rather than throwing it, so callers write "throw error(...)"; error(401,
     * "Unauthorized") gives the body {"error":"Unauthorized","code":401}.
     */
    private static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        o.addProperty("code", status);
        return new Reply(status, o);
    }

    private static void handle(HttpExchange ex) throws java.io.IOException {
        int status = 200;
        Object answer;
        try {
            // Same lock as the static synchronized start() and reset(): requests run one at a time
            // and never overlap a reset, which is what lets the plain HashMap and ArrayLists be
            // shared across server threads.
            synchronized (Backend.class) {
                answer = route(ex);
            }
        } catch (Reply r) {
            status = r.status;
            answer = r.body;
        } catch (RuntimeException e) {
            status = 400;
            answer = error(400, String.valueOf(e)).body;
        }
        // Only Png methods return byte[]; every other answer is a JsonElement whose toString() is
        // its JSON text.
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Object route(HttpExchange ex) throws java.io.IOException {
        // getPath() is already decoded; the query is taken raw here because form() does its own
        // decoding.
        String m = ex.getRequestMethod(), p = ex.getRequestURI().getPath();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        // The body is read in full on every request, before routing, so each handler can use it.
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Only a body starting with "{" is parsed as JSON; form bodies of the legacy coupon API
        // stay in text for form(), and b becomes an empty object, where a missing field reads as
        // null.
        JsonObject b = text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        // split drops trailing empty strings, so "/v1/items/12" and "/v1/items/12/" both end in
        // "12", and "/" gives an empty array, hence the length check.
        String[] seg = p.split("/");
        String last = seg.length > 0 ? seg[seg.length - 1] : "";
        // Exact "METHOD path" matches, so a trailing slash matters: "/api/promos/" and
        // "/coupons/create/" only match with theirs.
        switch (m + " " + p) {
            case "GET /app/countries":
                // Only countries with enabled true, sent without the enabled key.
                return list(data.getAsJsonArray("countries"), c -> bool(c, "enabled"), c -> without(c, "enabled"));
            case "POST /app/auth/register":
                return register(b);
            case "POST /app/auth/login":
                return login(b);
            case "POST /app/auth/login-firebase":
                // The whole header is passed on, prefix included; loginFirebase takes the part
                // after the first dot, so a "Bearer " prefix does not disturb it.
                return loginFirebase(ex.getRequestHeaders().getFirst("Authorization"));
            case "GET /app/customers":
                return customer(user(ex));
            case "PATCH /app/customers":
                return update(user(ex), b);
            case "DELETE /app/customers":
                return deleteUser(user(ex));
            case "POST /app/customers/password-recovery":
                return recovery(str(b, "email"));
            case "GET /app/promos":
                // String.valueOf turns a missing Host into "null", which falls through to the
                // promo groups.
                String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
                // startsWith rather than equals, so a Host with ":443" still counts as the admin
                // host and gets the region lookup.
                return host.startsWith("admin.shop.example") ? region(num(q, "latitude"), num(q, "longitude"))
                        : groups(num(q, "latitude"), num(q, "longitude"));
            case "GET /app/promos-home":
                // Promos flagged home that apply at the point, each wrapped as {"promo":
                // offer(...)}.
                return list(data.getAsJsonArray("promos"), pr -> bool(pr, "home") && near(pr, num(q, "latitude"), num(q, "longitude")),
                        pr -> wrap("promo", offer(pr)));
            case "GET /api/promos/":
                // Every promo that applies at the point, as PromoDTO without user counts.
                return list(data.getAsJsonArray("promos"), pr -> near(pr, num(q, "latitude"), num(q, "longitude")), pr -> promoDto(pr, null));
            case "GET /app/sliders-home":
                // Only sliders without a category; isMain defaults to "true", so a call without it
                // gets main sliders only, and isMainPromo filters only when sent; a missing flag
                // reads as false and is compared as the text "true" or "false".
                return list(data.getAsJsonArray("sliders"), s -> !s.has("category")
                        && String.valueOf(bool(s, "isMain")).equals(q.getOrDefault("isMain", "true"))
                        && (!q.containsKey("isMainPromo") || String.valueOf(bool(s, "isMainPromo")).equals(q.get("isMainPromo"))), Backend::slider);
            case "GET /app/sliders-home/group-by-category":
                return banners();
            case "GET /app/coupons":
                JsonObject holder = user(ex);
                // A separate local holds the user so the lambda can capture it; the list has the
                // caller's coupons that are not deleted.
                return list(toArray(held(holder, null)), c -> true, c -> couponDto(c, holder));
            case "POST /app/coupons":
                // A missing promo_id throws NullPointerException (400); an unknown id gives 404
                // from promo().
                JsonObject u = user(ex), pr = promo(c -> c.get("id").getAsLong() == b.get("promo_id").getAsLong());
                // usageMode "S": in the store only (ecommerce=0); "A": in an app order only (ecommerce=1)
                if (str(pr.getAsJsonObject("usageMode"), "code").equals("1".equals(q.get("ecommerce")) ? "S" : "A")) {
                    // A promo whose code is the one tested is refused: with ecommerce=1 an "S"
                    // promo gives 409, and without ecommerce=1 an "A" promo does; any other code
                    // passes either way.
                    throw error(409, "El cupón de " + str(pr, "name") + " no se usa de esa forma");
                }
                // issue() enforces the per-user cap; the new coupon is returned with its nested
                // PromoDTO.
                return couponDto(issue(u, pr, false), u);
            case "POST /app/coupons/delete":
                // Marks the coupon deleted instead of removing it, so historicalDownloads and the
                // per-user cap still count it; a code the user does not hold gives 404.
                held(user(ex), str(b, "couponCode")).get(0).addProperty("deleted", true);
                return new JsonObject();
            case "GET /app/coupons/ecommerce":
                // Checks the coupon, the store and the promo's offer, then answers like the home
                // promos.
                return ecommerceCoupon(user(ex), q.get("storeCode"), q.get("couponCode"));
            case "POST /coupons/create/":
                JsonObject legacy = user(ex);
                // The legacy API posts a form body: promoCode holds the promo's code, not its id.
                String code = form(text).get("promoCode");
                // legacy=true makes a user at the cap get 226 with a message instead of 409.
                return couponDto(issue(legacy, promo(c -> str(c, "code").equals(code)), true), legacy);
            case "POST /coupons/remove/": // the app sends the coupon's own code as promoCode
                held(user(ex), form(text).get("promoCode")).get(0).addProperty("deleted", true);
                // held() gives 404 for a code the user does not hold or has already deleted.
                return wrap("response", new JsonPrimitive("Cupón eliminado"));
            case "GET /v1/locals/":
                // The ordering API names the point lat/lng, not latitude/longitude.
                return locals(num(q, "lat"), num(q, "lng"));
            case "GET /v1/times":
                // An unknown localId gives 404 from store(); an unusable day gives an empty list.
                return times(store(q.get("localId")), q.get("today"));
            case "POST /v1/orders":
                // No session is required: order() finds the customer from the body.
                return order(b);
            case "GET /v1/orders/history":
                // history() answers 403 unless the email is the session user's own.
                return history(user(ex), q.get("email"));
            case "POST /v1/order/edit":
                // Only the user's own orders can be found, and only pickup orders still "Recibido"
                // can change.
                return editTime(user(ex), q.get("id"), str(b, "time"));
            case "POST /api/v2/tokens":
                // The gateway needs a session as well as an apikey header.
                return cardToken(ex.getRequestHeaders().getFirst("apikey"), user(ex), b);
            default:
        }
        // Paths with an id in them cannot be switch cases, so they are tried here in turn;
        // "/v1/orders/history" itself matched above, and only longer paths reach the prefix test
        // below.
        if (m.equals("GET") && p.startsWith("/app/promos/")) {
            // The id is compared as text with the last path segment; a guest (no or unknown token)
            // gets the promo with zero counts.
            return promoDto(promo(c -> c.get("id").getAsString().equals(last)), optionalUser(ex));
        }
        if (m.equals("GET") && (p.startsWith("/app/coupons/qrcodes/") || p.startsWith("/api/coupons/qrcodes/"))) {
            // The QR holds the coupon's code; a coupon that is not the caller's, or is deleted,
            // gives 404.
            return Png.qr(held(user(ex), last).get(0).get("code").getAsString());
        }
        if (m.equals("GET") && (p.startsWith("/api/promos/image/") || p.startsWith("/api/promosv2/image/"))) {
            // The last segment is the promo's code; an unknown code gives 404.
            return Png.picture(str(promo(c -> str(c, "code").equals(last)), "code"));
        }
        if (m.equals("GET") && p.startsWith("/v1/items/")) {
            // The catalog comes from typeOfCatalogId; menu() gives 404 for one not in the data.
            return menu(store(last), q.get("typeOfCatalogId"));
        }
        if (m.equals("GET") && p.startsWith("/v1/orders/history/")) {
            // Only the ticket is sent back, so the stored userId stays private.
            return wrap("interfacek", order(user(ex), last).get("interfacek"));
        }
        // images named in the data, relative to a host (the ecommerce image base, sliders)
        if (m.equals("GET") && p.matches("/.+\\.(png|jpg)") && dataText.contains(p.substring(1) + "\"")) {
            return Png.picture(p);
        }
        // Every unmatched method and path ends as 404.
        throw error(404, "No existe " + m + " " + p);
    }

    // --- users and sessions

    private static JsonObject user(HttpExchange ex) {
        // A missing header and a token that is not in sessions both end as 401.
        JsonObject u = optionalUser(ex);
        if (u == null) {
            throw error(401, "Unauthorized");
        }
        return u;
    }

    /** "Bearer <token>", "<type> <token>" or the raw token. */
    private static JsonObject optionalUser(HttpExchange ex) {
        // Takes what follows the last space: "Bearer abc" gives "abc", and "abc" alone gives "abc"
        // because lastIndexOf returns -1.
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth == null ? null : sessions.get(auth.substring(auth.lastIndexOf(' ') + 1));
    }

    private static JsonObject findUser(String email) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject newUser(String email, String name) {
        // The new id is one more than the highest id in use, so with no users the first gets 1.
        int id = 0;
        for (JsonElement e : data.getAsJsonArray("users")) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject u = new JsonObject();
        u.addProperty("id", id + 1);
        u.addProperty("email", email);
        u.addProperty("name", name);
        u.addProperty("receivePush", true);
        // Added to data itself, so findUser sees it at once and reset() drops it again.
        data.getAsJsonArray("users").add(u);
        return u;
    }

    private static JsonObject session(JsonObject u, boolean firstLogin, String message) {
        // 32 hex digits, stored only in sessions; reset() drops them all.
        String token = randomCode(32, "0123456789abcdef");
        sessions.put(token, u);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("isFirstLogin", firstLogin);
        o.addProperty("response", message);
        return o;
    }

    private static JsonObject register(JsonObject b) {
        String email = str(b, "email");
        // Only email and password are required; name may be missing.
        if (email == null || str(b, "password") == null) {
            throw error(400, "Faltan el email o la contraseña");
        }
        if (findUser(email) != null) {
            throw error(409, "Ya existe una cuenta con el email " + email);
        }
        JsonObject u = newUser(email, str(b, "name"));
        // Gson stores a missing field as JSON null, so the key still exists and customer() sends
        // it as null.
        for (String k : new String[] {"password", "city", "birth"}) {
            u.add(k, b.get(k));
        }
        // isFirstLogin is true only here and for a Firebase login that creates the user.
        return session(u, true, "Cuenta creada");
    }

    /** The error texts are the ones LoginFragment tells apart. */
    private static JsonObject login(JsonObject b) {
        // String.valueOf makes a missing email the text "null", which finds no user and gives 404
        // rather than an exception.
        String email = String.valueOf(str(b, "email"));
        JsonObject u = findUser(email);
        if (u == null) {
            throw error(404, "No se encontró el usuario con el email " + email);
        }
        // A missing password becomes "null" and a user without one has null, so either case gives
        // 401.
        if (!String.valueOf(str(b, "password")).equals(str(u, "password"))) {
            throw error(401, "Unauthorized");
        }
        return session(u, false, "OK");
    }

    /** The Firebase ID token: "<base64url header>.<base64url {"email","name"}>.<signature>". */
    private static JsonObject loginFirebase(String idToken) {
        JsonObject claims;
        try {
            // Only the middle (payload) part is decoded; a null header, too few parts, bad base64
            // or non-object JSON all land in the catch and give 401.
            claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(idToken.split("\\.")[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw error(401, "Token de Firebase inválido");
        }
        String email = str(claims, "email");
        if (email == null) {
            throw error(401, "Token de Firebase sin email");
        }
        JsonObject u = findUser(email);
        // An unknown email creates the user from the token's claims, and that session reports
        // isFirstLogin true.
        boolean created = u == null;
        return session(created ? newUser(email, str(claims, "name")) : u, created, "OK");
    }

    /** UserDTO. */
    private static JsonObject customer(JsonObject u) {
        JsonObject o = new JsonObject();
        // The username the app sees is the account's email.
        o.add("id", u.get("id"));
        o.add("username", u.get("email"));
        for (String k : new String[] {"name", "birth", "city", "receivePush", "fcmToken"}) {
            if (u.has(k)) {
                o.add(k, u.get(k));
            }
        }
        // numberCoupons counts coupons still held and historicalDownloads every coupon ever
        // issued: after 3 downloads and 1 delete they are 2 and 3.
        o.addProperty("numberCoupons", held(u, null).size());
        o.addProperty("historicalDownloads", coupons.stream().filter(c -> c.get("userId").equals(u.get("id"))).count());
        o.addProperty("enabled", true);
        return o;
    }

    /** Applies the fields of UserDataUpdateRequest that were sent. */
    private static JsonObject update(JsonObject u, JsonObject b) {
        // Only these keys are taken, and a field sent as null is skipped, so PATCH can change a
        // field but never clear it.
        for (String k : new String[] {"name", "city", "birth", "receivePush", "gender_id", "fcmToken", "password"}) {
            if (b.has(k) && !b.get(k).isJsonNull()) {
                u.add(k, b.get(k));
            }
        }
        return customer(u);
    }

    private static JsonObject deleteUser(JsonObject u) {
        // The user's sessions and coupons go with the account, so its tokens answer 401
        // afterwards; stored orders are left as they are.
        data.getAsJsonArray("users").remove(u);
        sessions.values().removeIf(u::equals);
        coupons.removeIf(c -> c.get("userId").equals(u.get("id")));
        return wrap("response", new JsonPrimitive("Cuenta eliminada"));
    }

    private static JsonObject recovery(String email) {
        JsonObject u = email == null ? null : findUser(email);
        if (u == null) {
            throw error(404, "No se encontró el usuario con el email " + email);
        }
        // Each call makes a new 24-digit hex token that replaces the previous one, and sends it
        // back.
        u.addProperty("recoveryToken", randomCode(24, "0123456789abcdef"));
        return wrap("token", u.get("recoveryToken"));
    }

    // --- promos, coupons, sliders

    private static JsonObject promo(Predicate<JsonObject> which) {
        // First promo in data order that matches; no match is 404.
        for (JsonElement e : data.getAsJsonArray("promos")) {
            if (which.test(e.getAsJsonObject())) {
                return e.getAsJsonObject();
            }
        }
        throw error(404, "No existe la promo");
    }

    /** The region whose circle holds the point, or null. */
    private static JsonObject regionAt(double lat, double lng) {
        // Regions are tried in data order, so where circles overlap the earlier region wins.
        for (JsonElement e : data.getAsJsonArray("regions")) {
            JsonObject r = e.getAsJsonObject();
            if (km(lat, lng, r.get("lat").getAsDouble(), r.get("lng").getAsDouble()) <= r.get("radiusKm").getAsDouble()) {
                return r;
            }
        }
        return null;
    }

    /** A promo without a region applies everywhere; without a point every promo applies. */
    private static boolean near(JsonObject promo, Double lat, Double lng) {
        // A call without a point, or a promo without regionId, always applies; otherwise the point
        // must fall in the promo's own region.
        if (lat == null || lng == null || !promo.has("regionId")) {
            return true;
        }
        JsonObject r = regionAt(lat, lng);
        return r != null && r.get("id").equals(promo.get("regionId"));
    }

    /** What AppPreference.getRegion reads: {"region": {...}}, or {} outside every region. */
    private static JsonObject region(Double lat, Double lng) {
        // Without a point, or outside every circle, the answer is an empty object; inside one, the
        // region goes out without its geometry.
        JsonObject r = lat == null || lng == null ? null : regionAt(lat, lng);
        return r == null ? new JsonObject() : wrap("region", without(r, "lat", "lng", "radiusKm"));
    }

    /**
     * One entry per promo group in data order, holding the group's promos that apply at the point;
     * a group left with none is not sent.
     */
    private static JsonArray groups(Double lat, Double lng) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("promoGroups")) {
            JsonObject g = e.getAsJsonObject();
            JsonArray promos = list(data.getAsJsonArray("promos"),
                    pr -> g.getAsJsonArray("promos").contains(pr.get("id")) && near(pr, lat, lng), pr -> promoDto(pr, null));
            if (promos.size() > 0) {
                JsonObject o = wrap("name", g.get("name"));
                o.add("promos", promos);
                out.add(o);
            }
        }
        return out;
    }

    /** PromoDTO, with the counts of this user (none for a guest): held coupons and the downloads left. */
    private static JsonObject promoDto(JsonObject p, JsonObject u) {
        // A copy without the internal fields, so the promo in data is not changed.
        JsonObject o = without(p, "maxPerUser", "home", "regionId", "offer");
        // held skips deleted coupons, issued counts all of them: with maxPerUser 2, two downloads
        // and one deleted, downloaded is 1, available 0 and favorite true.
        long held = u == null ? 0 : held(u, null).stream().filter(c -> c.get("promoId").equals(p.get("id"))).count();
        long issued = u == null ? 0 : coupons.stream()
                .filter(c -> c.get("userId").equals(u.get("id")) && c.get("promoId").equals(p.get("id"))).count();
        o.addProperty("downloaded", held);
        // Clamped at 0, so available never goes negative.
        o.addProperty("available", Math.max(0, p.get("maxPerUser").getAsInt() - issued));
        o.addProperty("favorite", held > 0);
        return o;
    }

    /** Promo (home and ecommerce): a percentage promo costs its articles at menu prices less the discount. */
    private static JsonObject offer(JsonObject p) {
        // Copies the four fields; a missing one is sent as JSON null.
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "name", "description", "imageUrl"}) {
            o.add(k, p.get(k));
        }
        JsonObject offer = p.getAsJsonObject("offer");
        if (offer != null) {
            // Every offer field, its article list included, is copied flat into the answer, so a
            // fixed-price (PXF) offer keeps the price it carries.
            offer.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            // Non-PXF offers get their price worked out: one article with quantity 2 at menu price
            // 1500 and discountRate 20 gives 3000 × 0.8 = 2400, sent as "2400".
            if (!"PXF".equals(str(offer, "cinetType"))) {
                double sum = 0;
                for (JsonElement a : offer.getAsJsonArray("articles")) {
                    // Prices come from the base menu, not from a catalog; an article code not
                    // found there gives 404.
                    JsonObject item = find(data.getAsJsonObject("menu").getAsJsonArray("menuItems"), "art_codigo", str(a.getAsJsonObject(), "code"));
                    sum += a.getAsJsonObject().get("quantity").getAsInt() * Double.parseDouble(str(item, "price"));
                }
                o.addProperty("price", money(sum * (1 - offer.get("discountRate").getAsDouble() / 100)).getAsString());
            }
        }
        return o;
    }

    private static List<JsonObject> held(JsonObject u, String code) {
        // Matches on user id and skips deleted coupons; with a code it keeps only that coupon.
        List<JsonObject> list = coupons.stream().filter(c -> c.get("userId").equals(u.get("id")) && !bool(c, "deleted")
                && (code == null || str(c, "code").equals(code))).collect(Collectors.toList());
        // With a code and no match the answer is 404, so callers may take get(0) without checking;
        // with a null code an empty list is a normal answer.
        if (code != null && list.isEmpty()) {
            throw error(404, "No existe el cupón " + code);
        }
        return list;
    }

    /** A new coupon while the user has downloads left; the legacy API answers 226 with a message instead of an error. */
    private static JsonObject issue(JsonObject u, JsonObject p, boolean legacy) {
        // promoDto works out what is left for this user, so the cap here and the counts the app
        // shows cannot differ.
        if (promoDto(p, u).get("available").getAsInt() <= 0) {
            String message = "Ya alcanzaste el tope de descargas por usuario de este cupón";
            throw legacy ? new Reply(226, wrap("response", new JsonPrimitive(message))) : error(409, message);
        }
        LocalDate today = LocalDate.now();
        JsonObject c = new JsonObject();
        // 8 characters drawn from the alphabet given.
        c.addProperty("code", randomCode(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"));
        c.add("userId", u.get("id"));
        c.add("promoId", p.get("id"));
        c.addProperty("trade_date", today.toString());
        // Expires validity_days after today, written dd/MM/yyyy, while trade_date is ISO
        // yyyy-MM-dd.
        c.addProperty("expirationDate", today.plusDays(p.get("validity_days").getAsInt()).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        coupons.add(c);
        return c;
    }

    /** CuponDTO. */
    private static JsonObject couponDto(JsonObject c, JsonObject u) {
        // The coupon is sent without its internal links, plus the PromoDTO of its promo with this
        // user's counts.
        JsonObject o = without(c, "userId", "promoId", "deleted");
        o.add("promoDTO", promoDto(promo(p -> p.get("id").equals(c.get("promoId"))), u));
        return o;
    }

    private static JsonObject ecommerceCoupon(JsonObject u, String storeCode, String couponCode) {
        JsonObject c = held(u, couponCode).get(0);
        // The result is not kept: this call only turns an unknown storeCode into 404.
        store(s -> str(s.getAsJsonObject("local"), "code").equals(storeCode));
        JsonObject p = promo(pr -> pr.get("id").equals(c.get("promoId")));
        // A promo without an offer cannot be put in an order, so its coupon is refused with 409.
        if (!p.has("offer")) {
            throw error(409, "El cupón " + couponCode + " no se puede usar en pedidos");
        }
        return wrap("promo", offer(p));
    }

    private static JsonObject slider(JsonObject s) {
        // Only the image and content links of the slider are sent.
        JsonObject o = wrap("imageUrl", s.get("imageUrl"));
        o.add("contentUrl", s.get("contentUrl"));
        return o;
    }

    /** BannerHomeDTO list: the sliders that have a category, grouped by it in data order. */
    private static JsonArray banners() {
        // A LinkedHashMap keeps categories in the order they first appear in the data.
        Map<String, JsonArray> byName = new java.util.LinkedHashMap<>();
        for (JsonElement e : data.getAsJsonArray("sliders")) {
            JsonObject s = e.getAsJsonObject();
            if (s.has("category")) {
                byName.computeIfAbsent(str(s, "category"), k -> new JsonArray()).add(slider(s));
            }
        }
        JsonArray out = new JsonArray();
        byName.forEach((name, sliders) -> {
            JsonObject o = wrap("name", new JsonPrimitive(name));
            o.add("slidersHome", sliders);
            out.add(o);
        });
        return out;
    }

    // --- ordering API

    private static JsonObject store(String localId) {
        // Compared as text against local.id; a null localId matches nothing and gives 404.
        return store(s -> str(s.getAsJsonObject("local"), "id").equals(localId));
    }

    private static JsonObject store(Predicate<JsonObject> which) {
        for (JsonElement e : data.getAsJsonArray("stores")) {
            if (which.test(e.getAsJsonObject())) {
                return e.getAsJsonObject();
            }
        }
        throw error(404, "No existe el local");
    }

    /** All stores; with a point, those that deliver there, nearest first. */
    private static JsonArray locals(Double lat, Double lng) {
        List<JsonObject> stores = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("stores")) {
            JsonObject s = e.getAsJsonObject(), l = s.getAsJsonObject("local");
            // && binds tighter than ||, so without a point every store is listed, delivering or
            // not; with one, only delivering stores whose own radius reaches it.
            if (lat == null || lng == null || bool(l, "delivery")
                    && km(lat, lng, l.get("lat").getAsDouble(), l.get("lng").getAsDouble()) <= s.get("deliveryRadiusKm").getAsDouble()) {
                stores.add(l);
            }
        }
        if (lat != null && lng != null) {
            // The sort is stable, so stores at equal distance keep their data order.
            stores.sort(Comparator.comparingDouble(l -> km(lat, lng, l.get("lat").getAsDouble(), l.get("lng").getAsDouble())));
        }
        return toArray(stores);
    }

    /** The store's menu at the catalog's prices (3 delivery, 4 in store), with that catalog's price list. */
    private static JsonObject menu(JsonObject store, String catalog) {
        // A missing typeOfCatalogId looks up the key "null", which gives 404 unless the data has a
        // catalog by that name.
        JsonObject prices = data.getAsJsonObject("catalogs").getAsJsonObject(String.valueOf(catalog));
        if (prices == null) {
            throw error(404, "No existe el catálogo " + catalog);
        }
        // A deep copy, so catalog prices never overwrite the shared menu that offer() prices from.
        JsonObject menu = data.getAsJsonObject("menu").deepCopy();
        for (String list : new String[] {"menuItems", "menuItemOptions", "menuItemAdditions"}) {
            for (JsonElement e : menu.getAsJsonArray(list)) {
                JsonObject item = e.getAsJsonObject();
                JsonElement price = prices.get(str(item, "art_codigo"));
                if (price != null) {
                    // Additions get the price as a number; items and options keep the catalog's
                    // JSON value exactly as it is.
                    item.add("price", list.equals("menuItemAdditions") ? new JsonPrimitive(price.getAsDouble()) : price);
                }
            }
        }
        JsonArray list = new JsonArray();
        // The price list as {"codigo","precio"} pairs, in the order the catalog lists them.
        prices.entrySet().forEach(e -> {
            JsonObject o = wrap("codigo", new JsonPrimitive(e.getKey()));
            o.add("precio", e.getValue());
            list.add(o);
        });
        menu.add("prices", list);
        return menu;
    }

    /** The store's opening hours on that day (1 = Monday), none when it is closed. */
    private static JsonArray times(JsonObject store, String day) {
        JsonArray out = new JsonArray();
        // day must be one character found in the store's days text: with days "12345", day "6" or
        // "10" gives an empty list.
        if (day != null && day.length() == 1 && str(store, "days").contains(day)) {
            JsonObject o = wrap("day", new JsonPrimitive(Integer.parseInt(day)));
            o.add("from", store.get("opens"));
            o.add("to", store.get("closes"));
            out.add(o);
        }
        return out;
    }

    /**
     * Prices as sent: each product line is its price plus its sizes and additions, times its count; the products
     * of a promo coupon cost the promo's fixed price (PXF) or their prices less its discount. The coupon is used up.
     */
    private static JsonObject order(JsonObject b) {
        // Missing orderFields, selectedRestaurant or arrays fail with a runtime exception and give
        // 400.
        JsonObject fields = b.getAsJsonObject("orderFields"), pay = b.getAsJsonObject("paymentFields");
        JsonObject store = store(str(b.getAsJsonObject("selectedRestaurant"), "id"));
        JsonObject local = store.getAsJsonObject("local");
        JsonObject u = null;
        // Looks up the customer by id; the loop has no break, so the last match wins, and when
        // none matches the email is tried next.
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("id").getAsInt() == fields.get("customerId").getAsInt()) {
                u = e.getAsJsonObject();
            }
        }
        if (u == null && (u = findUser(String.valueOf(str(fields, "email")))) == null) {
            throw error(400, "Cliente desconocido");
        }
        String method = str(pay, "paymentMethodId");
        // Only PAYWAY is checked: its token must come from cardToken and is spent here, so a
        // second order with it gets 402.
        if ("PAYWAY".equals(method) && !cardTokens.remove(String.valueOf(str(pay, "token")))) {
            throw error(402, "Pago rechazado");
        }
        Map<Integer, Double> options = new HashMap<>();
        Map<String, Double> couponBase = new HashMap<>();
        List<JsonObject> products = new ArrayList<>();
        // Size prices are summed by the product line they belong to (parentIdProductOrder).
        for (JsonElement e : b.getAsJsonArray("selectedSizes")) {
            options.merge(e.getAsJsonObject().get("parentIdProductOrder").getAsInt(), e.getAsJsonObject().get("price").getAsDouble(), Double::sum);
        }
        for (JsonElement e : b.getAsJsonArray("selectedProducts")) {
            JsonObject pr = e.getAsJsonObject();
            double price = pr.get("price").getAsDouble();
            // An entry with idProductOrder 0 is an addition: its price is added to its parent
            // line's options, not sent as a line of its own.
            if (pr.get("idProductOrder").getAsInt() == 0) {
                options.merge(pr.get("parentIdProductOrder").getAsInt(), price, Double::sum);
            } else {
                products.add(pr);
                if (str(pr, "coupon") != null) {
                    // The coupon's base is the sum of its products' price × count, options left
                    // out.
                    couponBase.merge(str(pr, "coupon"), price * pr.get("count").getAsInt(), Double::sum);
                }
            }
        }
        Map<String, Double> factor = new HashMap<>();
        for (Map.Entry<String, Double> e : couponBase.entrySet()) {
            // A coupon the user does not hold, or has already used, gives 404.
            JsonObject c = held(u, e.getKey()).get(0);
            JsonObject offer = promo(p -> p.get("id").equals(c.get("promoId"))).getAsJsonObject("offer");
            if (offer == null) {
                throw error(409, "El cupón " + e.getKey() + " no se puede usar en pedidos");
            }
            // The coupon's products cost the PXF price in all, or their base less discountRate
            // percent.
            double promoPrice = "PXF".equals(str(offer, "cinetType")) ? offer.get("price").getAsDouble()
                    : e.getValue() * (1 - offer.get("discountRate").getAsDouble() / 100);
            // Each product of the coupon is scaled by this factor: base 2000 (1000×1 plus 500×2)
            // with a PXF price of 1500 gives 0.75, so the lines cost 750 and 750; a zero base
            // keeps 1 to avoid dividing by zero.
            factor.put(e.getKey(), e.getValue() > 0 ? promoPrice / e.getValue() : 1);
            // Marked used as soon as it is priced.
            c.addProperty("deleted", true);
        }
        double total = 0;
        int units = 0;
        JsonArray lines = new JsonArray();
        for (JsonObject pr : products) {
            int count = pr.get("count").getAsInt();
            // Options are added after the coupon factor, so they are never discounted: price 1000,
            // factor 0.75, options 200, count 2 gives (750 + 200) × 2 = 1900.
            double line = (pr.get("price").getAsDouble() * factor.getOrDefault(str(pr, "coupon"), 1.0)
                    + options.getOrDefault(pr.get("idProductOrder").getAsInt(), 0.0)) * count;
            total += line;
            // The store's delivery charge item adds to the total but not to the unit count.
            units += String.valueOf(str(pr, "art_codigo")).equals(str(local, "deliveryItemCode")) ? 0 : count;
            JsonObject l = new JsonObject();
            l.addProperty("itkd_cantidad", String.valueOf(count));
            l.addProperty("itkd_name", str(pr, "name_es"));
            l.addProperty("itkd_descripcion", "");
            l.add("itkd_precio", money(line));
            l.addProperty("itkd_image", pr.has("imageUrl") ? str(pr, "imageUrl") : "");
            l.addProperty("itkd_detalle", pr.has("details") ? str(pr, "details") : "");
            l.addProperty("itkd_codart", String.valueOf(str(pr, "art_codigo")));
            lines.add(l);
        }
        // Numbers restart at 1001 after each reset(), since orders is cleared.
        int id = 1001 + orders.size();
        String type = String.valueOf(str(b, "typeOfOrder"));
        boolean delivery = type.equals("DVY");
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        String pickup = String.valueOf(str(fields, "pickupTime"));
        // An "HH:mm" pickupTime means that time today; anything else, missing included, means now
        // plus the store's deliveryTime minutes.
        LocalDateTime at = pickup.matches("\\d\\d:\\d\\d") ? LocalDate.now().atTime(LocalTime.parse(pickup))
                : now.plusMinutes(local.get("deliveryTime").getAsInt());
        // Ticket fields not set below come from the data's newOrder template, copied so the
        // template stays as it is.
        JsonObject t = data.getAsJsonObject("newOrder").deepCopy();
        t.add("itk_localId", local.get("id"));
        t.add("itk_localName", local.get("name"));
        t.add("itk_localTelefono", store.get("phone"));
        t.addProperty("itk_numpedidocliente", String.valueOf(id));
        t.addProperty("itk_NumPedido", id);
        // Order time in UTC with milliseconds and a trailing Z.
        t.addProperty("itk_Fecha", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now()));
        // DVY is delivery, DVY_MESA eats in, and every other type is take-away.
        t.addProperty("itk_retiro", delivery ? "Delivery" : type.equals("DVY_MESA") ? "Comer en el local" : "Para llevar");
        t.addProperty("itk_pickuptime", at.format(STAMP));
        t.addProperty("itk_deliverytime", local.get("deliveryTime").getAsInt() + " min");
        // The delivery address gets the flat after a comma when one is sent; other order types get
        // an empty address.
        t.addProperty("itk_direccionentrega", delivery ? str(fields, "address") + (String.valueOf(str(fields, "flat")).isEmpty() ? "" : ", " + str(fields, "flat")) : "");
        t.add("itk_nombre_contacto", fields.get("name"));
        t.add("itk_importe", money(total));
        t.addProperty("itk_totalProducts", String.valueOf(units));
        t.addProperty("itk_formapago", method);
        t.add("itk_paymentDetails", paymentDetails(local, method, pay));
        t.add("interfacekd", lines);
        // userId sits outside the ticket, so the history and detail answers, which send only
        // interfacek, leave it out.
        JsonObject o = wrap("interfacek", t);
        o.add("userId", u.get("id"));
        orders.add(o);
        JsonObject answer = wrap("orderId", new JsonPrimitive(String.valueOf(id)));
        // Only MERPAGO and BANCARD answers carry a preferenceId, the order number plus 16 random
        // hex digits.
        if ("MERPAGO".equals(method) || "BANCARD".equals(method)) {
            answer.addProperty("preferenceId", id + "-" + randomCode(16, "0123456789abcdef"));
        }
        return answer;
    }

    /** PaymentDetailsDTO: for a card, the name and image of the store's payment method the app sent. */
    private static JsonObject paymentDetails(JsonObject local, String method, JsonObject pay) {
        JsonObject o = new JsonObject();
        // MERPAGO gets a display name; every other method shows its own id.
        o.addProperty("name", "MERPAGO".equals(method) ? "MERCADO PAGO" : method);
        o.addProperty("last_four_digits", pay.has("last_four_digits") ? str(pay, "last_four_digits") : "");
        o.addProperty("imageUrl", "");
        // For PAYWAY, the store payment method with the id the app sent supplies the name (name_es
        // and subname_es) and image of its first totem payment type; other methods keep an empty
        // image.
        for (JsonElement e : local.getAsJsonArray("localPaymentMethods")) {
            if ("PAYWAY".equals(method) && e.getAsJsonObject().get("id").equals(pay.get("localPaymentMethodId"))) {
                JsonObject type = e.getAsJsonObject().getAsJsonArray("totemPaymentTypes").get(0).getAsJsonObject();
                o.addProperty("name", str(type, "name_es") + " " + str(type, "subname_es"));
                o.add("imageUrl", type.get("imageUrl"));
            }
        }
        return o;
    }

    private static JsonObject order(JsonObject u, String id) {
        for (JsonObject o : orders) {
            // Matches the client order number as text, and only among the caller's own orders.
            if (o.get("userId").equals(u.get("id")) && str(o.getAsJsonObject("interfacek"), "itk_numpedidocliente").equals(id)) {
                return o;
            }
        }
        throw error(404, "No existe el pedido " + id);
    }

    /** The user's orders, newest first; the email must be the user's own. */
    private static JsonArray history(JsonObject u, String email) {
        // A missing email is compared as "null" and gives 403.
        if (!str(u, "email").equalsIgnoreCase(String.valueOf(email))) {
            throw error(403, "Forbidden");
        }
        JsonArray out = new JsonArray();
        // Walks the list backwards because orders are appended, so the newest come first.
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).get("userId").equals(u.get("id"))) {
                out.add(wrap("interfacek", orders.get(i).get("interfacek")));
            }
        }
        return out;
    }

    /** A pickup order that is still "Recibido" takes a new time today. */
    private static JsonPrimitive editTime(JsonObject u, String id, String time) {
        JsonObject t = order(u, id).getAsJsonObject("interfacek");
        // Refused unless the ticket's itk_estado is "Recibido" and it is not a delivery.
        if (!"Recibido".equals(str(t, "itk_estado")) || "Delivery".equals(str(t, "itk_retiro"))) {
            throw error(409, "El horario del pedido " + id + " ya no se puede cambiar");
        }
        // A time that LocalTime cannot parse, or none at all, throws and gives 400.
        LocalTime at = LocalTime.parse(String.valueOf(time));
        // Keeps the yyyy-MM-dd part of the stored stamp and puts the new time on that day.
        t.addProperty("itk_pickuptime", LocalDate.parse(str(t, "itk_pickuptime").substring(0, 10)).atTime(at).format(STAMP));
        return new JsonPrimitive("Horario de retiro cambiado a las " + at);
    }

    // --- card-token gateway

    private static JsonObject cardToken(String apiKey, JsonObject u, JsonObject card) {
        // Any non-empty apikey is accepted.
        if (apiKey == null || apiKey.isEmpty()) {
            throw error(401, "Falta la apikey");
        }
        // cardApproval decides; a declined card gets 402 with "status": "rejected" added to the
        // usual error body.
        if (!cardApproval.test(card)) {
            JsonObject o = error(402, "Tarjeta rechazada").body.getAsJsonObject();
            o.addProperty("status", "rejected");
            throw new Reply(402, o);
        }
        String token = randomCode(32, "0123456789abcdef");
        // Remembered until one PAYWAY order spends it, or until reset().
        cardTokens.add(token);
        JsonObject o = wrap("token", new JsonPrimitive(token));
        // bin is the first 6 digits once spaces and dashes are dropped: "1234 5678 9012 3456"
        // gives "123456"; fewer than 6 digits throws and gives 400.
        o.addProperty("bin", String.valueOf(str(card, "card_number")).replaceAll("\\D", "").substring(0, 6));
        return o;
    }

    // --- helpers

    private static JsonArray list(JsonArray in, Predicate<JsonObject> keep, java.util.function.Function<JsonObject, JsonElement> map) {
        // Keeps the elements that pass keep, in order, each mapped by map; every element of in
        // must be a JSON object.
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            if (keep.test(e.getAsJsonObject())) {
                out.add(map.apply(e.getAsJsonObject()));
            }
        }
        return out;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    /**
     * First object whose key has the value as text; no match gives 404.
     */
    private static JsonObject find(JsonArray in, String key, String value) {
        for (JsonElement e : in) {
            if (String.valueOf(value).equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        throw error(404, "No existe " + key + " " + value);
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /**
     * Works on a deep copy, so the objects in data keep every key.
     */
    private static JsonObject without(JsonObject in, String... keys) {
        JsonObject o = in.deepCopy();
        for (String k : keys) {
            o.remove(k);
        }
        return o;
    }

    /**
     * A missing key, a JSON null and a null object all give null; numbers and booleans come back
     * as their text.
     */
    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e instanceof JsonNull ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        // A missing key is false.
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static Double num(Map<String, String> q, String key) {
        // A missing parameter is null, which means "no point" to callers; a value that is not a
        // number throws and gives 400.
        return q.containsKey(key) ? Double.valueOf(q.get(key)) : null;
    }

    /** 5185.0 is "5185", 12.5 is "12.5". */
    private static JsonPrimitive money(double amount) {
        // Rounds to cents; a whole result is sent as an integer (5185.0 gives 5185) and anything
        // else as a decimal (12.5).
        double rounded = Math.round(amount * 100) / 100.0;
        return rounded == Math.rint(rounded) ? new JsonPrimitive((long) rounded) : new JsonPrimitive(rounded);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                // Splits on the first "=" only, so values may contain "="; a key without "=" gets
                // an empty value, and decoding turns "+" into a space.
                String[] kv = pair.split("=", 2);
                out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return out;
    }

    private static String randomCode(int length, String alphabet) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is picked uniformly from the alphabet, which must not be empty.
            s.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return s.toString();
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        // Haversine formula on a sphere of radius 6371 km.
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

// Stands in for the app's ordering backend (NetworkService.SERVER_START_POINT), which can't be reached from here.
package orderserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static orderserver.Json.*;

/** In-memory HTTP server answering every endpoint of NetworkAPI from the seed data in /orderserver/data.json. */
public final class OrderServer {
    static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static OrderServer instance;

    private final HttpServer http;
    private Catalog catalog;
    private Accounts accounts;
    private final Map<String, Long> delays = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Integer> requests = new HashMap<>();

    /** Starts the shared server of this JVM on a free loopback port, or returns the running one. */
    public static synchronized OrderServer start() {
        if (instance == null) {
            instance = new OrderServer();
        }
        return instance;
    }

    private OrderServer() {
        reset();
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/api/", this::handle);
        http.createContext("/braintree/", this::gateway);
        // the dispatcher thread inherits the daemon flag of the thread that starts it, so the server never keeps the JVM alive
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The value for NetworkService.SERVER_START_POINT. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    /** Drops users, sessions, orders and setter changes, and reloads the seed data. */
    public synchronized void reset() {
        InputStream in = OrderServer.class.getResourceAsStream("/orderserver/data.json");
        if (in == null) {
            throw new IllegalStateException("/orderserver/data.json is not on the classpath");
        }
        catalog = new Catalog(new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        accounts = new Accounts(catalog);
        delays.clear();
        failures.clear();
        requests.clear();
    }

    /** 1 = zone (radius) delivery prices, anything else = postcode prices. */
    public synchronized void setDeliveryPriceMode(int deliveryPriceModeId) {
        catalog.family.addProperty("deliveryPriceModeId", deliveryPriceModeId);
    }

    /** Takes a restaurant out of the family. */
    public synchronized void removeRestaurant(long restaurantId) {
        catalog.restaurants.remove(catalog.restaurant(restaurantId));
    }

    /** Takes a dish or an add-on option, by its id, off a restaurant's menu. */
    public synchronized void removeFromMenu(long restaurantId, long id) {
        removeFrom(catalog.restaurant(restaurantId).get("menu"), id);
    }

    private static void removeFrom(JsonElement e, long id) {
        if (e.isJsonObject()) {
            e.getAsJsonObject().entrySet().forEach(entry -> removeFrom(entry.getValue(), id));
        } else if (e.isJsonArray()) {
            for (Iterator<JsonElement> it = e.getAsJsonArray().iterator(); it.hasNext(); ) {
                JsonElement child = it.next();
                if (child.isJsonObject() && lng(child.getAsJsonObject(), "restaurantMenuItemId", "restaurantMenuAddonItemId") == id) {
                    it.remove();
                } else {
                    removeFrom(child, id);
                }
            }
        }
    }

    /** Opening hours of one weekday (0 = Monday), "HH:mm"; {@code to <= from} closes after midnight. */
    public synchronized void setOpeningHours(long restaurantId, int day, String from, String to, boolean closed) {
        list(catalog.restaurant(restaurantId), "openHours").set(day, arr(from, to, closed));
    }

    /** Adds a temporary closing, dates "yyyy-MM-dd"; it is sent to the app only while today lies in it. */
    public synchronized void addTemporaryClosing(long restaurantId, String from, String to, String header, String message) {
        JsonArray closings = list(catalog.restaurant(restaurantId), "temporaryClosings");
        closings.add(obj("id", closings.size() + 100, "from", from, "to", to, "header", header, "message", message));
    }

    /** Sets one field of the family's customization, e.g. "backgroundImage" or "homescreenLogo" to an image URL. */
    public synchronized void setCustomization(String name, String value) {
        child(catalog.family, "customization").addProperty(name, value);
    }

    /** Versions below {@code latest} get an optional update, below {@code minSupported} a forced one. */
    public synchronized void setVersionPolicy(String latest, String minSupported) {
        JsonObject policy = child(catalog.family, "versionPolicy");
        policy.addProperty("latest", latest);
        policy.addProperty("min", minSupported);
    }

    /** Answers this endpoint path (e.g. "Family/GetReorderRestaurantIds") that many milliseconds late; requests behind it wait. */
    public synchronized void delay(String path, long millis) {
        delays.put(path, millis);
    }

    /** Answers this endpoint path with this HTTP status and an error body. */
    public synchronized void fail(String path, int status) {
        failures.put(path, status);
    }

    /** How many requests this endpoint path has had since the last reset. */
    public synchronized int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    /** The password-reset code last e-mailed to this registered user, or null. */
    public synchronized String resetCode(String email) {
        Accounts.User u = accounts.find(email, false);
        return u != null ? u.resetCode : null;
    }

    /** The account-deletion password last e-mailed to this registered user, or null. */
    public synchronized String deletionPassword(String email) {
        Accounts.User u = accounts.find(email, false);
        return u != null ? u.deletionPassword : null;
    }

    /** The push device tokens stored on this registered user. */
    public synchronized List<String> deviceTokens(String email) {
        return new ArrayList<>(accounts.find(email, false).deviceTokens);
    }

    /** Copies of the stored orders, oldest first, in the GetOrdersHistory shape plus userEmail, amount, paymentTypeId, paymentStatus… */
    public synchronized List<JsonObject> orders() {
        List<JsonObject> copies = new ArrayList<>();
        accounts.orders.forEach(o -> copies.add(o.deepCopy()));
        return copies;
    }

    // ---- HTTP

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        requests.merge(path, 1, Integer::sum);
        int status = 200;
        JsonElement out;
        try {
            String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement body = raw.isEmpty() ? new JsonObject() : new JsonParser().parse(raw);
            if (!securityTokenValid(exchange.getRequestHeaders().getFirst("Security-Token"))) {
                throw new HttpError(403, "Missing or wrong Security-Token");
            }
            out = route(exchange.getRequestMethod(), path, query(exchange.getRequestURI().getRawQuery()),
                    body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(), exchange.getRequestHeaders().getFirst("Authorization-Token"));
        } catch (HttpError e) {
            status = e.status;
            out = obj("error", e.getMessage());
        } catch (IllegalArgumentException | JsonParseException e) {
            status = 400;
            out = obj("error", String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            status = 500;
            out = obj("error", e.toString());
        }
        if (status != 200 && (path.equals("Restaurant/GetZipCodes") || path.equals("Family/AddressAutocomplete"))) {
            status = 200;
            out = new JsonArray();
        }
        if (failures.containsKey(path)) {
            status = failures.get(path);
            out = obj("error", "Failing as told");
        }
        if (delays.containsKey(path)) {
            try {
                Thread.sleep(delays.get(path));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        send(exchange, status, out);
    }

    private static void send(HttpExchange exchange, int status, JsonElement out) throws IOException {
        byte[] bytes = Json.GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Braintree's gateway as far as its SDK needs it: the configuration a client token names, card nonces and 3-D Secure lookups. */
    private synchronized void gateway(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Braintree's gateway answers only requests carrying an authorization fingerprint it
        // accepts, and its configuration belongs to the merchant. This stub never reads a
        // fingerprint and gives every client the same fixed sandbox configuration.
        if (path.equals("/braintree/v1/configuration")) {
            send(exchange, 200, obj("clientApiUrl", gatewayUrl(), "environment", "sandbox", "merchantId", "stub-merchant", "challenges", arr(),
                    "threeDSecureEnabled", true));
        } else if (path.equals("/braintree/v1/payment_methods/credit_cards")) {
            send(exchange, 201, accounts.cardNonce(child(new JsonParser().parse(raw).getAsJsonObject(), "creditCard")));
        } else if (path.matches("/braintree/v1/payment_methods/[^/]+/three_d_secure/lookup")) {
            JsonObject lookup = accounts.threeDSecureLookup(path.split("/")[4]);
            send(exchange, lookup != null ? 201 : 422, lookup != null ? lookup : obj("error", obj("message", "Unknown nonce")));
        } else {
            send(exchange, 404, obj("error", "No endpoint " + path));
        }
    }

    private String gatewayUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/braintree";
    }

    private static boolean securityTokenValid(String token) {
        for (int day = -1; day <= 1; day++) {
            String date = LocalDate.now(ZoneOffset.UTC).plusDays(day).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            if (Accounts.md5(date).equalsIgnoreCase(String.valueOf(token))) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8").toLowerCase(Locale.ROOT);
            q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static long number(Map<String, String> q, String name) {
        String v = q.getOrDefault(name.toLowerCase(Locale.ROOT), "").trim();
        return v.isEmpty() ? 0 : Long.parseLong(v);
    }

    private static double coordinate(Map<String, String> q, String name) {
        try {
            return Double.parseDouble(q.getOrDefault(name, "").trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static int limit(Map<String, String> q) {
        return q.getOrDefault("limit", "").isEmpty() ? Integer.MAX_VALUE : (int) number(q, "limit");
    }

    private void family(long familyId) {
        if (familyId != catalog.familyId()) {
            throw new HttpError(404, "Unknown family " + familyId);
        }
    }

    private JsonObject restaurant(long id) {
        JsonObject r = catalog.restaurant(id);
        if (r == null) {
            throw new HttpError(404, "Unknown restaurant " + id);
        }
        return r;
    }

    private static Accounts.User auth(Accounts.User user) {
        if (user == null) {
            throw new HttpError(401, "Missing or unknown Authorization-Token");
        }
        return user;
    }

    private JsonElement route(String method, String path, Map<String, String> q, JsonObject b, String token) {
        String[] seg = path.split("/");
        long id = seg.length > 2 ? Long.parseLong(seg[2]) : 0;
        Accounts.User user = accounts.session(token);
        String zip = q.getOrDefault("zipcode", "");
        switch (method + " " + (seg.length > 1 ? seg[0] + "/" + seg[1] : path)) {
            case "GET AppCustomization/GetCustomizations":
                family(number(q, "familyId"));
                return child(catalog.family, "customization");
            case "GET User/CheckVersion":
                family(number(q, "familyId"));
                return catalog.checkVersion(q.getOrDefault("version", ""));
            case "GET Restaurant/GetFamilyById":
                family(id);
                return catalog.familyBean();
            case "GET Restaurant/GetMenu":
                return restaurant(id).get("menu");
            case "GET Restaurant/GetSpecialOffersByRestaurantId":
                return catalog.offers(restaurant(id));
            case "POST PromoCode/Check":
                return catalog.promoCheck(q.getOrDefault("code", ""), number(q, "restaurantId"));
            case "GET User/GetFavoriteMenuItems":
                return accounts.favourites(auth(user), restaurant(number(q, "restaurantId")));
            case "GET Restaurant/CheckZipCode":
                return catalog.checkZip(restaurant(number(q, "restaurantId")), zip);
            case "GET Restaurant/GetDeliveryZipCodes":
                return catalog.deliveryPrices(restaurant(number(q, "restaurantId")), zip, limit(q));
            case "GET Family/GetDeliveryZipCodes":
                family(number(q, "familyId"));
                return catalog.familyZipCodes(zip, limit(q));
            case "GET Restaurant/GetZipCodes":
                return catalog.countryZipCodes(number(q, "countryId"), zip, limit(q));
            case "GET Family/GetDeliveryStartPrice":
                family(number(q, "familyId"));
                return obj("price", catalog.startPrice());
            case "GET Family/GetDeliveryPrices":
                family(number(q, "familyId"));
                JsonArray prices = new JsonArray();
                for (JsonObject r : catalog.restaurants) {
                    if (Json.bool(r, "deliveryEnabled")) {
                        prices.add(obj("RestaurantId", lng(r, "id"), "DeliveryPriceReponse", catalog.deliveryCheck(r, coordinate(q, "lat"),
                                coordinate(q, "lng"), zip, catalog.zoneMode()), "result", true, "error", "", "errors", arr(), "errorCode", 0));
                    }
                }
                return prices;
            case "GET Restaurant/GetDeliveryPrice":
                return catalog.deliveryCheck(restaurant(number(q, "restaurantId")), coordinate(q, "lat"), coordinate(q, "lng"), zip, true);
            case "GET Family/AddressAutocomplete":
                return catalog.autocomplete(q.getOrDefault("term", ""));
            case "GET Family/Geocode":
                JsonObject place = catalog.geocode(q.getOrDefault("placeid", ""));
                if (place == null) {
                    throw new HttpError(404, "Unknown place");
                }
                return place;
            case "POST User/LoginV2":
                return accounts.loginV2(b);
            case "POST User/IsEmailRegistered":
                return obj("alreadyRegistrered", accounts.find(q.getOrDefault("email", ""), false) != null);
            case "POST User/CreateUser":
                return accounts.createUser(b);
            case "POST User/ExternalLogin":
                return accounts.external(b, false);
            case "POST User/ExternalCreateUser":
                return accounts.external(b, true);
            case "POST User/Login":
                return accounts.login(b);
            case "POST User/CreateGuestUser":
                return accounts.createGuest(b);
            case "POST User/RequestPasswordReset":
                return accounts.requestReset(b);
            case "POST User/VerifyPasswordReset":
                return accounts.verifyReset(b);
            case "GET User/GetUserInfo":
                return accounts.userInfo(auth(user), token, "", 0);
            case "POST User/UpdateUserInfo":
                return accounts.updateUserInfo(auth(user), token, b);
            case "POST User/RequestAccountDeletionPassword":
                return accounts.requestDeletion(auth(user));
            case "POST User/DeleteAccount":
                return accounts.deleteAccount(auth(user), b);
            case "GET User/GetCreditCard":
                return accounts.card(auth(user), "");
            case "POST User/UpdateCreditCard_Vzero":
                return accounts.updateCard(auth(user), b);
            case "POST User/DeleteCreditCard":
                return accounts.deleteCard(auth(user));
            case "GET User/GetBraintreeClientToken":
                return obj("clientToken", Base64.getEncoder().encodeToString(Json.GSON.toJson(obj("configUrl", gatewayUrl() + "/v1/configuration",
                        "authorizationFingerprint", accounts.hex(16))).getBytes(StandardCharsets.UTF_8)));
            case "POST Order/CalculatePaymentFees":
                return accounts.paymentFees(b);
            case "POST Order/CreateOrderAndPayBill_Vzero":
                return accounts.createOrder(auth(user), b, true);
            case "GET Order/GetOrdersHistory":
                return accounts.history(auth(user), id);
            case "GET Family/GetReorderRestaurantIds":
                return accounts.reorder(auth(user), number(q, "familyId"));
            case "POST User/UpdateBundleId":
                if (lng(b, "familyId") != catalog.familyId()) {
                    throw new HttpError(500, "Unknown family " + str(b, "familyId"));
                }
                JsonObject bundles = child(catalog.family, "bundleIds");
                bundles.addProperty(str(b, "platformId"), str(b, "bundleId"));
                catalog.family.add("bundleIds", bundles);
                return new JsonPrimitive("OK");
            default:
                throw new HttpError(404, "No endpoint " + method + " " + path);
        }
    }
}

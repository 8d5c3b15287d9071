// Part of the stand-in for the app's ordering backend (see OrderServer): users, sessions, cards, reset codes and orders.
package orderserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static orderserver.Json.*;

/** Users, sessions, stored cards and orders, held in memory. */
final class Accounts {
    static final class User {
        long id;
        String email = "", passwordMd5 = "", name = "", firstName = "", lastName = "", phone = "", address = "", address2 = "", zipCode = "";
        boolean guest, sms, push, mail, card3ds;
        final Set<String> deviceTokens = new LinkedHashSet<>();
        String cardMasked = "", cardExp = "", cardType = "", cardToken, resetCode, deletionPassword;
        long resetExpires, deletionExpires;
        int resetAttempts;
    }

    private static final long CODE_LIFETIME_MS = 30 * 60 * 1000;
    private static final String[] RESET_ERRORS = {"The passwords do not match", "No code was requested", "The code is wrong",
            "The code has expired", "Too many wrong codes, ask for a new one"};

    private final Catalog catalog;
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> sessions = new HashMap<>();
    final List<JsonObject> orders = new ArrayList<>();
    private final Set<String> nonces = new HashSet<>();
    /** The card number each nonce was tokenized from, as Braintree's vault holds it. */
    private final Map<String, String> nonceCards = new HashMap<>();
    private final Map<String, User> noncesFor3ds = new HashMap<>();
    private final Set<String> nonces3ds = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 1;
    private long nextOrderId = 1001;

    Accounts(Catalog catalog) {
        this.catalog = catalog;
        for (JsonObject u : objects(catalog.data, "users")) {
            User user = newUser(str(u, "email"), bool(u, "guest"));
            user.passwordMd5 = str(u, "password").isEmpty() ? "" : md5(str(u, "password"));
            profile(user, u, bool(u, "optIn"), bool(u, "optIn"), bool(u, "optIn"));
            if (child(u, "card").size() > 0) {
                storeCard(user, str(child(u, "card"), "number"), str(child(u, "card"), "expDate"));
                user.card3ds = bool(child(u, "card"), "threeDSecure");
            }
        }
        for (JsonObject o : objects(catalog.data, "orders")) {
            JsonObject result = createOrder(find(str(o, "email"), false), o, false);
            if (!bool(result, "result")) {
                throw new IllegalStateException("Seed order rejected: " + str(result, "error"));
            }
            orders.get(orders.size() - 1).addProperty("creationDate", str(o, "creationDate"));
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    // ---- users and sessions

    User find(String email, boolean guest) {
        return users.stream().filter(u -> u.guest == guest && u.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    User session(String token) {
        return token == null ? null : sessions.get(token);
    }

    private User newUser(String email, boolean guest) {
        User u = new User();
        u.id = nextUserId++;
        u.email = email.trim();
        u.guest = guest;
        users.add(u);
        return u;
    }

    /** A registered account for this e-mail: the guest record with it is upgraded, if there is one. */
    private User register(String email) {
        User u = find(email, true);
        u = u != null ? u : newUser(email, false);
        u.guest = false;
        return u;
    }

    private static void profile(User u, JsonObject b, boolean sms, boolean push, boolean mail) {
        u.name = str(b, "name");
        u.phone = str(b, "phone");
        u.address = str(b, "address");
        u.address2 = str(b, "address2", "floor");
        u.zipCode = str(b, "zipCode", "postcode");
        u.sms = sms;
        u.push = push;
        u.mail = mail;
    }

    private String signIn(User u) {
        String token = hex(16);
        sessions.put(token, u);
        return token;
    }

    JsonObject userInfo(User u, String token, String error, int errorCode) {
        return obj("Token", token, "name", u.name, "email", u.email, "firstName", u.firstName, "lastName", u.lastName, "zipCode", u.zipCode,
                "address", u.address, "address2", u.address2, "phone", u.phone, "visitorId", u.id, "optIn", u.sms || u.push || u.mail,
                "optInOptions", obj("sms", u.sms, "marketingPush", u.push, "email", u.mail), "result", error.isEmpty(), "error", error,
                "errors", errors(error), "errorCode", errorCode);
    }

    private JsonObject signedIn(User u) {
        return userInfo(u, signIn(u), "", 0);
    }

    JsonObject loginV2(JsonObject b) {
        User u = find(str(b, "Email"), false);
        return u != null && u.passwordMd5.equals(md5(str(b, "Password"))) ? signedIn(u) : userInfo(new User(), "", "Wrong e-mail or password", 1);
    }

    JsonObject login(JsonObject b) {
        User u = find(str(b, "email"), false);
        return u != null && (u.passwordMd5.equalsIgnoreCase(str(b, "password")) || u.passwordMd5.equals(md5(str(b, "passwordDecode"))))
                ? signedIn(u) : userInfo(new User(), "", "Wrong e-mail or password", 1);
    }

    JsonObject createUser(JsonObject b) {
        if (find(str(b, "Email"), false) != null) {
            return userInfo(new User(), "", "This e-mail is already registered", 2);
        }
        User u = register(str(b, "Email"));
        u.passwordMd5 = md5(str(b, "Password"));
        u.name = str(b, "name").isEmpty() ? u.name : str(b, "name");
        u.sms = u.push = u.mail = bool(b, "OptIn");
        return signedIn(u);
    }

    /** ExternalLogin / ExternalCreateUser: the provider token is resolved through the seeded externalIdentities table. */
    JsonObject external(JsonObject b, boolean create) {
        String provider = str(b, "ExternalProvider");
        JsonObject identity = catalog.externalIdentity(provider, str(b, "IdToken"));
        User u = identity == null ? null : find(str(identity, "email"), false);
        if (identity == null || u == null && !create) {
            return userInfo(new User(), "", identity == null ? "The " + provider + " login could not be verified"
                    : "No account is registered for this " + provider + " user", identity == null ? 3 : 4);
        } else if (u == null) {
            u = register(str(identity, "email"));
            u.name = str(identity, "name");
            u.sms = u.push = u.mail = bool(b, "OptIn");
        }
        return signedIn(u);
    }

    JsonObject createGuest(JsonObject b) {
        String email = str(b, "email");
        if (find(email, false) != null) {
            throw new OrderServer.HttpError(409, "This e-mail belongs to a registered user");
        }
        User u = find(email, true) != null ? find(email, true) : newUser(email, true);
        profile(u, b, bool(b, "optIn"), bool(b, "optIn"), bool(b, "optIn"));
        u.firstName = str(b, "name", "firstName");
        u.lastName = str(b, "surname", "lastName");
        u.name = (u.firstName + " " + u.lastName).trim();
        return signedIn(u);
    }

    JsonObject requestReset(JsonObject b) {
        User u = find(str(b, "Email"), false);
        if (u != null) {
            u.resetCode = String.format("%06d", random.nextInt(1000000));
            u.resetExpires = System.currentTimeMillis() + CODE_LIFETIME_MS;
            u.resetAttempts = 0;
        }
        return obj("result", true);
    }

    /** Error codes as ChangePasswordFragment maps them: 1000 passwords differ, 1001 no code, 1002 wrong, 1003 expired, 1004 too many tries. */
    JsonObject verifyReset(JsonObject b) {
        User u = find(str(b, "Email"), false);
        int code = !str(b, "NewPassword").equals(str(b, "VerifyPassword")) ? 1000 : u == null || u.resetCode == null ? 1001
                : u.resetAttempts >= 3 ? 1004 : System.currentTimeMillis() > u.resetExpires ? 1003
                : !str(b, "ConfirmationToken").replaceAll("\\s", "").equals(u.resetCode) ? 1002 : 0;
        if (code != 0) {
            if (code == 1002) {
                u.resetAttempts++;
            }
            return obj("Token", "", "result", false, "error", RESET_ERRORS[code - 1000], "errors", arr(RESET_ERRORS[code - 1000]), "errorCode", code);
        }
        u.passwordMd5 = md5(str(b, "NewPassword"));
        u.resetCode = null;
        sessions.values().removeIf(s -> s == u);
        return obj("Token", signIn(u), "result", true, "error", "", "errors", arr(), "errorCode", 0);
    }

    private static JsonObject result(String error) {
        return obj("result", error.isEmpty(), "error", error, "errors", errors(error), "errorCode", error.isEmpty() ? 0 : 1);
    }

    /** Profile fields change only when optInOptions is sent; a push registration or a logout only touches the device tokens. */
    JsonObject updateUserInfo(User u, String token, JsonObject b) {
        if (!str(b, "androidDeviceToken").isEmpty()) {
            u.deviceTokens.add(str(b, "androidDeviceToken"));
        }
        if (!str(b, "logoutDeviceToken").isEmpty()) {
            u.deviceTokens.remove(str(b, "logoutDeviceToken"));
            sessions.remove(token);
        }
        if (get(b, "optInOptions") != null) {
            JsonObject opt = child(b, "optInOptions");
            profile(u, b, bool(opt, "sms"), bool(opt, "marketingPush"), bool(opt, "email"));
        }
        return result("");
    }

    JsonObject requestDeletion(User u) {
        u.deletionPassword = hex(4);
        u.deletionExpires = System.currentTimeMillis() + CODE_LIFETIME_MS;
        return result("");
    }

    /** Accepts the account password or the e-mailed deletion password; the user's orders stay, anonymised. */
    JsonObject deleteAccount(User u, JsonObject b) {
        String password = str(b, "Password");
        if (!(password.trim().equals(u.deletionPassword) && System.currentTimeMillis() < u.deletionExpires)
                && (u.passwordMd5.isEmpty() || !u.passwordMd5.equals(md5(password)))) {
            return result("The password is wrong");
        }
        users.remove(u);
        sessions.values().removeIf(s -> s == u);
        orders.stream().filter(o -> lng(o, "userId") == u.id).forEach(o -> {
            o.addProperty("userId", 0);
            o.addProperty("userEmail", "");
        });
        return result("");
    }

    // ---- stored card: brand, BIN and last 4 digits, never the number itself

    JsonObject card(User u, String error) {
        return obj("maskedNumber", u.cardMasked, "expDate", u.cardExp, "token", u.cardToken, "countryOfIssuance", "", "cardType", u.cardType,
                "result", error.isEmpty(), "error", error, "errors", errors(error), "errorCode", error.isEmpty() ? 0 : 1);
    }

    private void storeCard(User u, String number, String expDate) {
        int bin = Integer.parseInt(number.substring(0, 4));
        u.cardType = bin / 1000 == 4 ? "visa" : bin / 100 >= 51 && bin / 100 <= 55 || bin >= 2221 && bin <= 2720 ? "master-card"
                : bin / 100 == 50 || bin / 100 >= 56 && bin / 100 <= 69 ? "maestro" : "unknown";
        u.cardMasked = number.substring(0, 6) + "******" + number.substring(number.length() - 4);
        u.cardExp = expDate;
        u.cardToken = "card-" + hex(8);
        u.card3ds = false;
    }

    /** Braintree's answer to its SDK's card tokenization: a one-time nonce, which this server then takes for the card. */
    JsonObject cardNonce(JsonObject card) {
        String number = str(card, "number");
        String lastTwo = number.substring(Math.max(0, number.length() - 2));
        String nonce = "tokencc_" + hex(8);
        nonces.add(nonce);
        nonceCards.put(nonce, number);
        // The reported cardType is fixed as "Unknown" whatever the number. Braintree's
        // tokenization response instead gives the card brand it detected, such as "Visa".
        return obj("creditCards", arr(obj("nonce", nonce, "type", "CreditCard", "description", "ending in " + lastTwo,
                "details", obj("cardType", "Unknown", "lastTwo", lastTwo, "lastFour", number.substring(Math.max(0, number.length() - 4))))));
    }

    /** Braintree's answer to its SDK's 3-D Secure lookup of a nonceFor3Ds: no bank page (no acsUrl), only the verified card's new nonce. */
    JsonObject threeDSecureLookup(String nonceFor3ds) {
        User u = noncesFor3ds.remove(nonceFor3ds);
        if (u == null) {
            return null;
        }
        JsonObject card = objects(cardNonce(obj("number", u.cardMasked)), "creditCards").get(0);
        nonces3ds.add(str(card, "nonce"));
        return obj("paymentMethod", card, "lookup", obj("md", "", "termUrl", "", "pareq", ""));
    }

    JsonObject updateCard(User u, JsonObject b) {
        // the card comes from the nonce; the client sends only its last 4 digits
        String digits = nonceCards.getOrDefault(str(b, "paymentMethodNonce"), "").replaceAll("\\D", "");
        if (digits.length() < 12 || digits.length() > 19 || !str(b, "number").equals(digits.substring(digits.length() - 4))
                || !str(b, "expDate").matches("\\d{2}/\\d{2}") || !nonces.contains(str(b, "paymentMethodNonce"))) {
            return card(new User(), "The card number or expiry date is not valid");
        }
        storeCard(u, digits, str(b, "expDate"));
        return card(u, "");
    }

    JsonObject deleteCard(User u) {
        u.cardMasked = u.cardExp = u.cardType = "";
        u.cardToken = null;
        return result("");
    }

    // ---- orders

    JsonArray paymentFees(JsonObject b) {
        JsonObject r = catalog.restaurant(lng(b, "restaurantId"));
        if (r == null) {
            throw new OrderServer.HttpError(404, "Unknown restaurant");
        }
        catalog.price(r, objects(b, "items"));
        return catalog.paymentMethods(r, dbl(b, "amount"));
    }

    private static JsonObject orderResult(long id, String transactionId, String error) {
        return obj("orderRequestId", id, "orderId", id, "transactionId", transactionId, "nonceFor3Ds", "", "result", error.isEmpty(),
                "error", error, "errors", errors(error), "errorCode", error.isEmpty() ? 0 : 1);
    }

    private JsonObject offer(JsonObject r, long id) {
        return objects(catalog.offers(r)).stream().filter(o -> lng(o, "specialOfferId") == id).findFirst().orElse(null);
    }

    private String orderProblem(User u, JsonObject r, JsonObject b, JsonObject priced, boolean live) {
        boolean delivery = bool(b, "isDelivery");
        boolean byZip = delivery && !catalog.zoneMode();
        String promo = lng(b, "promoCodeId") == 0 ? "" : Catalog.promoProblem(catalog.promo("id", lng(b, "promoCodeId")), lng(r, "id"));
        return live && !catalog.openNow(r) ? "The restaurant is closed now"
                : list(b, "items").size() == 0 ? "The basket is empty"
                : delivery && !catalog.canDeliverToday(r) ? "The restaurant does not deliver today"
                : !delivery && !bool(r, "takeawayEnabled") ? "The restaurant does not offer collection"
                : byZip && !bool(catalog.checkZip(r, str(b, "deliveryAddress2")), "IsValid") ? "We do not deliver to " + str(b, "deliveryAddress2")
                : byZip && dbl(priced, "subtotal") < dbl(r, "deliveryMinAmount") ? "The minimum order for delivery is " + dbl(r, "deliveryMinAmount")
                : !promo.isEmpty() ? promo
                : lng(b, "specialOfferId") != 0 && offer(r, lng(b, "specialOfferId")) == null ? "The special offer is not available"
                : catalog.payment(r, lng(b, "paidBy"), lng(b, "paymentTypeId")) == null ? "This payment method is not offered"
                : lng(b, "paidBy") == 0 && !nonces.contains(str(b, "paymentMethodNonce")) && (u.cardToken == null || !u.cardToken.equals(str(b, "paymentMethodToken")))
                ? "The card could not be charged" : "";
    }

    /** Checks the order against the menu and stores it with its lines, amount, fees and promo discount as the client sent them. */
    JsonObject createOrder(User u, JsonObject b, boolean live) {
        JsonObject r = catalog.restaurant(lng(b, "restaurantId"));
        if (r == null) {
            return orderResult(0, "", "Unknown restaurant");
        }
        String mobilePayOrderId = str(b, "mobilePayOrderId");
        for (JsonObject o : orders) {
            if (!mobilePayOrderId.isEmpty() && mobilePayOrderId.equals(str(o, "mobilePayOrderId")) && lng(o, "userId") == u.id) {
                o.addProperty("mobilePaySignature", str(b, "mobilePaySignature"));
                o.addProperty("mobilePayTransactionId", str(b, "mobilePayTransactionId"));
                o.addProperty("paymentStatus", str(b, "mobilePaySignature").isEmpty() ? "Pending" : "Paid");
                return orderResult(lng(o, "orderId"), str(o, "transactionId"), "");
            }
        }
        JsonObject priced;
        try {
            priced = catalog.price(r, objects(b, "items"));
        } catch (IllegalArgumentException e) {
            return orderResult(0, "", e.getMessage());
        }
        String problem = orderProblem(u, r, b, priced, live);
        if (!problem.isEmpty()) {
            return orderResult(0, "", problem);
        }
        if (lng(b, "paidBy") == 0 && u.card3ds && !(bool(b, "isThreeDs") && nonces3ds.remove(str(b, "paymentMethodNonce")))) {
            String nonceFor3ds = "tokencc_" + hex(8);
            noncesFor3ds.put(nonceFor3ds, u);
            JsonObject result = orderResult(0, "", "The card needs 3-D Secure");
            result.addProperty("errorCode", 4010);
            result.addProperty("nonceFor3Ds", nonceFor3ds);
            return result;
        }
        boolean delivery = bool(b, "isDelivery");
        LocalDateTime now = LocalDateTime.now();
        double subtotal = dbl(priced, "subtotal");
        JsonObject offer = offer(r, lng(b, "specialOfferId"));
        boolean offerMet = offer != null && subtotal >= lng(offer, "minimumAmount");
        JsonObject promo = catalog.promo("id", lng(b, "promoCodeId"));
        double deliveryAmount = delivery ? dbl(b, "deliveryAmount") : 0;
        long id = nextOrderId++;
        String transactionId = "T" + id + "-" + hex(4);
        orders.add(obj("orderId", id, "creationDate", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")),
                "restaurantId", lng(r, "id"), "isTakeaway", bool(b, "isTakeaway"), "isDelivery", delivery, "isCanceled", false,
                "asap", bool(b, "asap"), "deliveryPhone", str(b, "deliveryPhone"), "deliveryAddress1", str(b, "deliveryAddress1"),
                "deliveryAddress2", str(b, "deliveryAddress2"), "totalAmount", money(dbl(b, "amount") + deliveryAmount + dbl(b, "paymentFee")),
                "refund", 0, "deliveryAmount", deliveryAmount, "pickupTime", str(b, "pickupTime"), "categories", priced.get("categories"),
                "promoCodeCode", promo != null ? str(promo, "code") : "", "promoCodeDiscountPercent", promo != null ? str(promo, "percent") : "",
                "promoCodeDiscountAmount", dbl(b, "promoCodeDiscountAmount"), "paymentFee", dbl(b, "paymentFee"),
                "paymentSubType", str(b, "paymentSubType"), "specialOfferTypeId", offer != null ? lng(offer, "offerTypeId") : -1,
                "specialOfferType", offer != null ? str(offer, "offerType") : "", "specialOfferDiscountPercent", offer != null ? lng(offer, "discountPercent") : -1,
                "specialOfferDiscountAmount", !offerMet ? -1 : lng(offer, "offerTypeId") == 2 ? Math.round(subtotal * lng(offer, "discountPercent")) / 100.0 : 0,
                "specialOfferItemName", "", "specialOfferItemOptionName", "", "customizeOrder", str(b, "customizeOrder"), "delay", -1,
                "paidBy", lng(b, "paidBy"), "userId", u.id, "userEmail", u.email, "amount", str(b, "amount"), "subtotal", subtotal,
                "paymentTypeId", lng(b, "paymentTypeId"), "transactionId", transactionId, "mobilePayOrderId", mobilePayOrderId,
                "mobilePaySignature", str(b, "mobilePaySignature"), "paymentMethodNonce", str(b, "paymentMethodNonce"), "isThreeDs", bool(b, "isThreeDs"),
                "paymentStatus", lng(b, "paidBy") == 2 && str(b, "mobilePaySignature").isEmpty() ? "Pending" : "Paid"));
        return orderResult(id, transactionId, "");
    }

    /** The user's orders at this restaurant (all the family's when the id is the family id), newest first. */
    JsonArray history(User u, long restaurantOrFamilyId) {
        JsonArray out = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject o = orders.get(i);
            if (lng(o, "userId") == u.id && (lng(o, "restaurantId") == restaurantOrFamilyId || restaurantOrFamilyId == catalog.familyId())) {
                out.add(o.deepCopy());
            }
        }
        return out;
    }

    /** The items the user ordered most at this restaurant that are still on its menu, as one pseudo-category. */
    JsonArray favourites(User u, JsonObject r) {
        Map<Long, Long> counts = new LinkedHashMap<>();
        orders.stream().filter(o -> lng(o, "userId") == u.id && lng(o, "restaurantId") == lng(r, "id") && !bool(o, "isCanceled"))
                .forEach(o -> objects(o, "categories").forEach(c -> objects(c, "items").forEach(i -> counts.merge(lng(i, "id"), lng(i, "qty"), Long::sum))));
        JsonArray items = new JsonArray();
        counts.entrySet().stream().sorted((x, y) -> Long.compare(y.getValue(), x.getValue())).limit(10).forEach(entry -> objects(r, "menu")
                .forEach(c -> objects(c, "restaurantMenuItems").stream().filter(i -> lng(i, "restaurantMenuItemId") == entry.getKey())
                        .forEach(i -> items.add(i.deepCopy()))));
        return items.size() == 0 ? items : arr(obj("restaurantMenuCategoryId", 0, "restaurantId", lng(r, "id"), "title", "Favourites",
                "orderBy", 1, "discount", 0, "restaurantMenuItems", items, "restaurantMenuAddons", arr()));
    }

    JsonArray reorder(User u, long familyId) {
        Map<Long, String> latest = new LinkedHashMap<>();
        orders.stream().filter(o -> familyId == catalog.familyId() && lng(o, "userId") == u.id && !bool(o, "isCanceled"))
                .forEach(o -> latest.merge(lng(o, "restaurantId"), str(o, "creationDate"), (x, y) -> x.compareTo(y) >= 0 ? x : y));
        JsonArray out = new JsonArray();
        latest.forEach((id, date) -> out.add(obj("RestaurantId", id, "LatestOrder", date)));
        return out;
    }
}

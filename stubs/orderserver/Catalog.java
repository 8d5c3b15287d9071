// Part of the stand-in for the app's ordering backend (see OrderServer): the seeded family, its restaurants, menus and delivery areas.
package orderserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import static orderserver.Json.*;

/** The seeded family: restaurants with their week, menus, delivery areas, offers, promo codes and the address gazetteer. */
final class Catalog {
    private static final String FAMILY_STRINGS = "About AccountNumber AppFlavor AppLogoPath AppStoreLink AppleBundleId ApplePublishDate "
            + "AppleVersion BackgroundMimeType BackgroundPath CSSName DefaultImagePath Domain ExternalDomain FacebookId GoogleBundleId GoogleId "
            + "GooglePublishDate GoogleVersion LogoMimeType LogoPath MakeOrderLink MetaTag MobileLogoMimeType MobileLogoPath OurLocation OurMenu "
            + "RealBackgroundPath RealLogoPath SmsSender Subdomain";

    final JsonObject data;
    final JsonObject family;
    final List<JsonObject> restaurants;

    Catalog(JsonObject data) {
        this.data = data;
        family = data.getAsJsonObject("family");
        restaurants = objects(data, "restaurants");
        for (JsonObject r : restaurants) {
            JsonArray menu = new JsonArray();
            objects(r, "menu").forEach(c -> menu.add(category(c, lng(r, "id"), menu.size() + 1)));
            r.add("menu", menu);
        }
    }

    long familyId() {
        return lng(family, "id");
    }

    boolean zoneMode() {
        return lng(family, "deliveryPriceModeId") == 1;
    }

    private JsonObject find(List<JsonObject> table, String key, Object value) {
        return table.stream().filter(o -> str(o, key).equalsIgnoreCase(String.valueOf(value).trim())).findFirst().orElse(null);
    }

    JsonObject restaurant(long id) {
        return find(restaurants, "id", id);
    }

    JsonObject country(long id) {
        JsonObject c = find(objects(data, "countries"), "countryId", id);
        return c != null ? c : new JsonObject();
    }

    JsonObject externalIdentity(String provider, String idToken) {
        JsonObject id = find(objects(data, "externalIdentities"), "idToken", idToken);
        return id != null && str(id, "provider").equalsIgnoreCase(provider) ? id : null;
    }

    // ---- menu: the data file's short form becomes the MenuCategoryBean wire form once, at load

    private static JsonObject category(JsonObject c, long restaurantId, int order) {
        long id = lng(c, "id");
        JsonArray items = new JsonArray();
        for (JsonObject item : objects(c, "items")) {
            JsonArray groups = groups(objects(item, "addons"), id);
            items.add(levels(obj("restaurantMenuItemId", lng(item, "id"), "restaurantMenuCategoryId", id, "title", str(item, "title"),
                    "description", str(item, "description"), "orderBy", items.size() + 1, "price", dbl(item, "price"),
                    "hasOwnAddons", groups.size() > 0, "addons", groups), item));
        }
        return obj("restaurantMenuCategoryId", id, "restaurantId", restaurantId, "title", str(c, "title"), "orderBy", order,
                "discount", lng(c, "discount"), "restaurantMenuItems", items, "restaurantMenuAddons", groups(objects(c, "addons"), id));
    }

    private static JsonArray groups(List<JsonObject> source, long categoryId) {
        JsonArray out = new JsonArray();
        for (JsonObject group : source) {
            JsonArray options = new JsonArray();
            objects(group, "options").forEach(o -> options.add(levels(obj("restaurantMenuAddonItemId", lng(o, "id"), "title", str(o, "title"),
                    "price", dbl(o, "price"), "orderBy", options.size() + 1, "restaurantMenuCategoryAddonId", lng(group, "id")), o)));
            out.add(obj("restaurantMenuCategoryAddonId", lng(group, "id"), "title", str(group, "title"), "restaurantMenuCategoryId", categoryId,
                    "orderBy", out.size() + 1, "isSelectOne", bool(group, "selectOne"), "isPriceLevelOne", bool(group, "priceLevel"),
                    "restaurantMenuAddonItems", options));
        }
        return out;
    }

    private static JsonObject levels(JsonObject wire, JsonObject source) {
        JsonArray levels = list(source, "levels");
        for (int k = 0; k < 5; k++) {
            wire.addProperty("priceLevel" + (k + 1), k < levels.size() ? levels.get(k).getAsDouble() : 0);
        }
        return wire;
    }

    /** Prices order items from the menu with the client's rules (API.md §3): {categories: [Category] with the prices as sent, subtotal}. */
    JsonObject price(JsonObject r, List<JsonObject> items) {
        Map<Long, JsonObject> categories = new LinkedHashMap<>();
        long subtotalCents = 0;
        for (JsonObject in : items) {
            long itemId = lng(in, "id", "restaurantMenuItemId");
            JsonObject cat = null;
            JsonObject item = null;
            for (JsonObject c : objects(r, "menu")) {
                JsonObject hit = find(objects(c, "restaurantMenuItems"), "restaurantMenuItemId", itemId);
                cat = hit != null ? c : cat;
                item = hit != null ? hit : item;
            }
            int qty = (int) lng(in, "qty", "quantity");
            if (item == null || qty <= 0) {
                throw new IllegalArgumentException(item == null ? "Item " + itemId + " is not on the menu" : "Wrong quantity of " + str(item, "title"));
            }
            List<JsonObject> groups = bool(item, "hasOwnAddons") ? objects(item, "addons") : objects(cat, "restaurantMenuAddons");
            int level = -1;
            List<JsonObject[]> chosen = new ArrayList<>();
            for (JsonObject g : groups) {
                List<JsonObject> options = objects(g, "restaurantMenuAddonItems");
                level = level == -1 && bool(g, "isPriceLevelOne") && !options.isEmpty() ? (int) lng(options.get(0), "orderBy") - 1 : level;
            }
            for (JsonObject a : objects(in, "addons")) {
                long addonId = lng(a, "id", "restaurantMenuAddonItemId");
                JsonObject[] hit = null;
                for (JsonObject g : groups) {
                    JsonObject option = find(objects(g, "restaurantMenuAddonItems"), "restaurantMenuAddonItemId", addonId);
                    hit = option != null ? new JsonObject[]{g, option, a} : hit;
                }
                if (hit == null) {
                    throw new IllegalArgumentException("Add-on " + addonId + " is not available for " + str(item, "title"));
                }
                level = bool(hit[0], "isPriceLevelOne") ? (int) lng(hit[1], "orderBy") - 1 : level;
                chosen.add(hit);
            }
            float base = (float) dbl(item, "price");
            float p = base;
            JsonArray addons = new JsonArray();
            for (JsonObject[] hit : chosen) {
                float ap;
                if (bool(hit[0], "isPriceLevelOne")) {
                    ap = (float) dbl(item, "priceLevel" + lng(hit[1], "orderBy"));
                    ap = ap != 0 ? ap : (float) dbl(hit[1], "price");
                    p = p - base + ap;
                } else {
                    ap = (float) dbl(hit[1], level >= 0 ? "priceLevel" + (level + 1) : "price");
                    p += ap;
                }
                addons.add(obj("id", lng(hit[1], "restaurantMenuAddonItemId"), "price", dbl(hit[2], "price"), "title", str(hit[1], "title")));
            }
            float unit = Math.round(p * 100);
            long discount = lng(cat, "discount");
            subtotalCents += Math.round(qty * unit) - Math.round(discount * qty * unit / 100f);
            JsonObject category = cat;
            categories.computeIfAbsent(lng(cat, "restaurantMenuCategoryId"), id -> obj("id", id, "title", str(category, "title"), "items", arr()))
                    .getAsJsonArray("items").add(obj("id", itemId, "qty", qty, "price", dbl(in, "price"),
                            "title", str(item, "title"), "addons", addons));
        }
        return obj("categories", arr(categories.values().toArray()), "subtotal", subtotalCents / 100.0);
    }

    // ---- the week, closings, offers, payment methods

    private static boolean activeToday(JsonObject o) {
        String today = LocalDate.now().toString();
        return str(o, "from").compareTo(today) <= 0 && today.compareTo(str(o, "to")) <= 0;
    }

    private static int today() {
        return LocalDate.now().getDayOfWeek().getValue() - 1;
    }

    private static JsonArray hours(JsonObject r, String key, int day) {
        return rows(r, key).get(day);
    }

    private static JsonArray closings(JsonObject r) {
        JsonArray out = new JsonArray();
        objects(r, "temporaryClosings").stream().filter(Catalog::activeToday).forEach(c -> out.add(obj("temporaryClosingId", lng(c, "id"),
                "restaurantId", lng(r, "id"), "closedFrom", str(c, "from"), "closedTo", str(c, "to"), "messageHeader", str(c, "header"),
                "message", str(c, "message"))));
        return out;
    }

    /** Open now: not on a temporary closing, and inside today's hours or yesterday's hours running past midnight. */
    boolean openNow(JsonObject r) {
        String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        JsonArray t = hours(r, "openHours", today());
        JsonArray y = hours(r, "openHours", (today() + 6) % 7);
        String from = t.get(0).getAsString();
        String to = t.get(1).getAsString();
        boolean today = !t.get(2).getAsBoolean() && from.compareTo(now) <= 0 && (to.compareTo(from) <= 0 || now.compareTo(to) <= 0);
        boolean yesterday = !y.get(2).getAsBoolean() && y.get(1).getAsString().compareTo(y.get(0).getAsString()) <= 0
                && now.compareTo(y.get(1).getAsString()) < 0;
        return closings(r).size() == 0 && (today || yesterday);
    }

    boolean canDeliverToday(JsonObject r) {
        return bool(r, "deliveryEnabled") && !hours(r, "deliveryHours", today()).get(2).getAsBoolean();
    }

    JsonArray offers(JsonObject r) {
        JsonArray out = new JsonArray();
        objects(r, "specialOffers").stream().filter(Catalog::activeToday).forEach(o -> out.add(obj("specialOfferId", lng(o, "id"),
                "offerTypeId", lng(o, "typeId"), "offerType", str(o, "type"), "discountPercent", lng(o, "percent"), "minimumAmount", lng(o, "minimum"))));
        return out;
    }

    JsonObject payment(JsonObject r, long paidBy, long paymentTypeId) {
        JsonObject match = null;
        for (JsonObject p : objects(r, "payments")) {
            match = lng(p, "paidBy") == paidBy && (match == null || lng(p, "id") == paymentTypeId) ? p : match;
        }
        return match;
    }

    JsonArray paymentMethods(JsonObject r, double amount) {
        JsonArray out = new JsonArray();
        objects(r, "payments").forEach(p -> out.add(obj("PaymentTypeId", lng(p, "id"), "PaidBy", lng(p, "paidBy"), "SubType", str(p, "subType"),
                "Fee", money(dbl(p, "fee") + amount * dbl(p, "feePercent") / 100))));
        return out;
    }

    // ---- family and restaurants as the client reads them, "today" fields projected from the stored week

    JsonObject familyBean() {
        JsonArray list = new JsonArray();
        restaurants.forEach(r -> list.add(restaurantBean(r)));
        JsonObject f = obj("FamilyId", familyId(), "Name", str(family, "name"), "GuestLoginEnabled", bool(family, "guestLoginEnabled"),
                "GooglePlayAppLink", str(child(family, "versionPolicy"), "appLink"), "DeliveryPriceModeId", lng(family, "deliveryPriceModeId"),
                "Resturants", list);
        for (String key : FAMILY_STRINGS.split(" ")) {
            f.addProperty(key, "");
        }
        return f;
    }

    private JsonObject restaurantBean(JsonObject r) {
        long id = lng(r, "id");
        JsonArray open = new JsonArray();
        JsonArray table = new JsonArray();
        for (int d = 0; d < 7; d++) {
            JsonArray o = hours(r, "openHours", d);
            JsonArray h = hours(r, "deliveryHours", d);
            open.add(obj("openHourId", id * 10 + d, "dayOfWeek", d + 1, "openHourFrom", o.get(0), "openHourTo", o.get(1), "isClosed", o.get(2)));
            table.add(obj("deliveryHourId", id * 10 + d, "dayOfWeek", d + 1, "deliveryHourFrom", h.get(0), "deliveryHourTo", h.get(1),
                    "isClosed", h.get(2)));
        }
        JsonArray today = hours(r, "openHours", today());
        JsonArray delivery = hours(r, "deliveryHours", today());
        JsonObject country = country(lng(r, "countryId"));
        return obj("restaurantId", id, "umbrellaColor", 0, "name", str(r, "name"), "address", str(r, "address"), "phone", str(r, "phone"),
                "deliveryFee", deliveryFee(r), "freeDeliveryAmount", dbl(r, "freeDeliveryAmount"), "deliveryMinAmount", dbl(r, "deliveryMinAmount"),
                "canDelivery", canDeliverToday(r), "canTakeaway", bool(r, "takeawayEnabled"), "deliveryTimeFrom", delivery.get(0),
                "deliveryTimeTo", delivery.get(1), "zipCode", str(r, "zipCode"), "maxDiscount", 0, "canApplePay", false, "canAndroidPay", false,
                "canPaypal", payment(r, 3, 0) != null, "latitude", dbl(r, "lat"), "longitude", dbl(r, "lng"),
                "country", obj("countryId", lng(country, "countryId"), "code", str(country, "code")),
                "discountMessage", list(r, "discountMessage"), "currency", str(r, "currency"), "ownerContact", str(r, "ownerContact"),
                "ownerEmail", str(r, "ownerEmail"), "deliveryTime", lng(r, "deliveryTime"), "takeAwayTime", lng(r, "takeAwayTime"),
                "canCashPayment", payment(r, 1, 0) != null, "canCardPayment", payment(r, 0, 0) != null,
                "canMobilePayPayment", payment(r, 2, 0) != null, "openTime", open, "temporaryClosing", closings(r),
                "openHoursFrom", today.get(0), "openHoursTo", today.get(1), "deliveryPrices", deliveryPrices(r, "", Integer.MAX_VALUE),
                "deliveryTimeTable", table, "specialOffers", offers(r), "logoPath", "");
    }

    // ---- delivery

    /** Lowest delivery price of the current mode (zip rows and zones both keep the price at index 1). */
    double deliveryFee(JsonObject r) {
        return rows(r, zoneMode() ? "zones" : "zipPrices").stream().mapToDouble(row -> row.get(1).getAsDouble()).min().orElse(0);
    }

    double startPrice() {
        return restaurants.stream().filter(r -> bool(r, "deliveryEnabled") && list(r, zoneMode() ? "zones" : "zipPrices").size() > 0)
                .mapToDouble(this::deliveryFee).min().orElse(0);
    }

    private static String normZip(String zip) {
        return zip.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
    }

    private static JsonArray zipRow(JsonObject r, String zip) {
        return rows(r, "zipPrices").stream().filter(row -> row.get(0).getAsString().equals(zip)).findFirst().orElse(null);
    }

    JsonObject checkZip(JsonObject r, String zip) {
        String z = normZip(zip);
        boolean known = objects(data, "countries").stream().anyMatch(c -> list(c, "postcodes").contains(new JsonPrimitive(z)))
                || restaurants.stream().anyMatch(other -> zipRow(other, z) != null);
        JsonArray row = zipRow(r, z);
        return obj("IsValid", row != null && bool(r, "deliveryEnabled"), "Price", row != null ? row.get(1).getAsDouble() : 0, "IsExistingInDB", known);
    }

    JsonArray deliveryPrices(JsonObject r, String prefix, int limit) {
        JsonArray out = new JsonArray();
        List<JsonArray> rows = rows(r, "zipPrices");
        for (int i = 0; i < rows.size() && out.size() < limit; i++) {
            if (rows.get(i).get(0).getAsString().startsWith(normZip(prefix))) {
                out.add(obj("deliveryPriceId", lng(r, "id") * 100 + i + 1, "restaurantId", lng(r, "id"), "price", rows.get(i).get(1),
                        "zipCode", rows.get(i).get(0), "isActive", true, "orderBy", i + 1));
            }
        }
        return out;
    }

    JsonArray familyZipCodes(String prefix, int limit) {
        TreeSet<String> zips = new TreeSet<>();
        restaurants.forEach(r -> deliveryPrices(r, prefix, Integer.MAX_VALUE).forEach(e -> zips.add(str(e.getAsJsonObject(), "zipCode"))));
        return arr(zips.stream().limit(limit).toArray());
    }

    JsonArray countryZipCodes(long countryId, String prefix, int limit) {
        JsonArray out = new JsonArray();
        list(country(countryId), "postcodes").forEach(e -> {
            if (out.size() < limit && e.getAsString().startsWith(normZip(prefix))) {
                out.add(e);
            }
        });
        return out;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String kmText(double km) {
        return new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US)).format(km) + " km";
    }

    /** The delivery verdict for one restaurant: by zone radius (haversine) when {@code byZone}, else by the zip code. */
    JsonObject deliveryCheck(JsonObject r, double lat, double lng, String zip, boolean byZone) {
        List<JsonArray> zones = rows(r, "zones");
        zones.sort(Comparator.comparingDouble(z -> z.get(0).getAsDouble()));
        boolean noPoint = Double.isNaN(lat) || Double.isNaN(lng) || lat == 0 && lng == 0;
        double d = noPoint ? 0 : Math.round(km(dbl(r, "lat"), dbl(r, "lng"), lat, lng) * 10) / 10.0;
        JsonArray zone = noPoint ? null : zones.stream().filter(z -> d <= z.get(0).getAsDouble()).findFirst().orElse(null);
        JsonObject place = noPoint ? null : objects(data, "addresses").stream().filter(a -> km(lat, lng, dbl(a, "lat"), dbl(a, "lng")) <= 0.05)
                .findFirst().orElse(null);
        JsonObject zipResponse = checkZip(r, zip);
        String error = "";
        int code = 0;
        if (!byZone && !zipResponse.get("IsValid").getAsBoolean()) {
            error = "We do not deliver to " + normZip(zip);
            code = 1000;
        } else if (byZone && (noPoint || zones.isEmpty() || !bool(r, "deliveryEnabled"))) {
            error = "This restaurant does not deliver to this address";
            code = 2000;
        } else if (byZone && zone == null) {
            error = "The address is outside the delivery area";
            code = 1000;
        }
        JsonObject address = obj("DeliveryMinAmount", zone != null ? zone.get(2) : 0, "OriginAddress", str(r, "address"),
                "Price", zone != null ? zone.get(1) : 0,
                "DestinationAddress", place != null ? arr(describe(place)) : noPoint ? arr() : arr(String.format(Locale.US, "%.5f, %.5f", lat, lng)),
                "Found", place != null, "MaximumDistance", kmText(zones.isEmpty() ? 0 : zones.get(zones.size() - 1).get(0).getAsDouble()),
                "Distance", d, "DisplayDistance", kmText(d));
        return obj("result", code == 0, "DeliveryPriceMode", lng(family, "deliveryPriceModeId"), "error", error, "errors", errors(error),
                "errorCode", code, "ZipCodeResponse", zipResponse, "AddressResponse", address);
    }

    // ---- address gazetteer

    private static String describe(JsonObject a) {
        String number = str(a, "number");
        return str(a, "route") + (number.isEmpty() ? "" : " " + number) + ", " + str(a, "postalCode") + " " + str(a, "city");
    }

    /** Up to 5 addresses whose words start with every typed word; an exact description match returns that one address only. */
    JsonArray autocomplete(String term) {
        String t = term.trim().toLowerCase(Locale.ROOT);
        String[] tokens = t.split("[\\s,]+");
        JsonArray out = new JsonArray();
        for (int pass = 0; pass < 2 && out.size() == 0 && !t.isEmpty(); pass++) {
            for (JsonObject a : objects(data, "addresses")) {
                String d = describe(a);
                String words = " " + d.toLowerCase(Locale.ROOT).replace(",", " ");
                JsonArray matched = new JsonArray();
                for (String token : tokens) {
                    if (words.contains(" " + token)) {
                        matched.add(obj("length", token.length(), "offset", words.indexOf(" " + token)));
                    }
                }
                if ((pass == 0 ? d.equalsIgnoreCase(term.trim()) : matched.size() == tokens.length) && out.size() < 5) {
                    out.add(obj("description", d, "place_id", str(a, "placeId"), "matched_substrings", matched));
                }
            }
        }
        return out;
    }

    JsonObject geocode(String placeId) {
        JsonObject a = find(objects(data, "addresses"), "placeId", placeId);
        if (a == null) {
            return null;
        }
        JsonObject country = country(lng(a, "countryId"));
        JsonArray components = new JsonArray();
        if (!str(a, "number").isEmpty()) {
            components.add(component(str(a, "number"), str(a, "number"), "street_number"));
        }
        components.add(component(str(a, "route"), str(a, "route"), "route"));
        components.add(component(str(a, "city"), str(a, "city"), "locality", "political"));
        components.add(component(str(country, "name"), str(country, "code"), "country", "political"));
        components.add(component(str(a, "postalCode"), str(a, "postalCode"), "postal_code"));
        // The geometry here holds only the location. Google's place details also include a
        // viewport in the geometry.
        return obj("address_components", components, "formatted_address", describe(a) + ", " + str(country, "name"),
                "geometry", obj("location", obj("lat", dbl(a, "lat"), "lng", dbl(a, "lng"))), "place_id", str(a, "placeId"));
    }

    private static JsonObject component(String longName, String shortName, Object... types) {
        return obj("long_name", longName, "short_name", shortName, "types", arr(types));
    }

    // ---- promo codes, version policy

    JsonObject promo(String key, Object value) {
        return find(objects(data, "promoCodes"), key, value);
    }

    static String promoProblem(JsonObject p, long restaurantId) {
        return p == null ? "Unknown promo code" : !activeToday(p) ? "The promo code has expired"
                : lng(p, "restaurantId") != 0 && lng(p, "restaurantId") != restaurantId ? "The promo code is not valid for this restaurant" : "";
    }

    JsonObject promoCheck(String code, long restaurantId) {
        JsonObject p = promo("code", code);
        String error = promoProblem(p, restaurantId);
        return !error.isEmpty() ? obj("Result", false, "Error", error) : obj("Result", true, "Error", "", "PromoCode", obj("Id", lng(p, "id"),
                "Code", str(p, "code"), "DiscountPercent", lng(p, "percent"), "ActiveFrom", str(p, "from") + "T00:00:00",
                "ActiveTo", str(p, "to") + "T23:59:59", "RestaurantId", lng(p, "restaurantId")));
    }

    private static long version(String v) {
        String[] parts = (v + ".0.0.0").split("\\.");
        long key = 0;
        for (int i = 0; i < 4; i++) {
            key = key * 10000 + Long.parseLong("0" + parts[i].replaceAll("\\D", ""));
        }
        return key;
    }

    JsonObject checkVersion(String v) {
        JsonObject policy = child(family, "versionPolicy");
        return obj("needUpdate", version(v) < version(str(policy, "latest")), "forceUpdate", version(v) < version(str(policy, "min")),
                "appLink", str(policy, "appLink"));
    }
}

// Part of the stand-in for the app's ordering backend (see OrderServer): JSON helpers.
package orderserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Small JsonObject helpers; lookups ignore key case so aliases like FamilyId/familyId both match. */
final class Json {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.add((String) kv[i], tree(kv[i + 1]));
            }
        }
        return o;
    }

    static JsonElement tree(Object v) {
        return v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v);
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) {
            a.add(tree(item));
        }
        return a;
    }

    static JsonElement get(JsonObject o, String... names) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            for (String name : names) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isJsonNull()) {
                    return e.getValue();
                }
            }
        }
        return null;
    }

    static String str(JsonObject o, String... names) {
        JsonElement e = get(o, names);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    static double dbl(JsonObject o, String... names) {
        try {
            String s = str(o, names).trim();
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long lng(JsonObject o, String... names) {
        return (long) dbl(o, names);
    }

    static boolean bool(JsonObject o, String... names) {
        return Boolean.parseBoolean(str(o, names).trim());
    }

    static JsonArray list(JsonObject o, String... names) {
        JsonElement e = get(o, names);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        a.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    static List<JsonObject> objects(JsonObject o, String name) {
        return objects(list(o, name));
    }

    static List<JsonArray> rows(JsonObject o, String name) {
        List<JsonArray> out = new ArrayList<>();
        list(o, name).forEach(e -> out.add(e.getAsJsonArray()));
        return out;
    }

    static JsonObject child(JsonObject o, String name) {
        JsonElement e = get(o, name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray errors(String error) {
        return error.isEmpty() ? new JsonArray() : arr(error);
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }
}

// Stand-in for Minecraft's GsonHelper: only the members BrilaLio calls, with the game's error messages.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {}

    public static JsonObject convertToJsonObject(JsonElement e, String name) {
        if (e.isJsonObject()) return e.getAsJsonObject();
        throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + type(e));
    }
    public static JsonArray getAsJsonArray(JsonObject o, String name) {
        if (!o.has(name)) throw new JsonSyntaxException("Missing " + name + ", expected to find a JsonArray");
        JsonElement e = o.get(name);
        if (e.isJsonArray()) return e.getAsJsonArray();
        throw new JsonSyntaxException("Expected " + name + " to be a JsonArray, was " + type(e));
    }
    public static String getAsString(JsonObject o, String name) {
        if (!o.has(name)) throw new JsonSyntaxException("Missing " + name + ", expected to find a string");
        JsonElement e = o.get(name);
        if (e.isJsonPrimitive()) return e.getAsString();
        throw new JsonSyntaxException("Expected " + name + " to be a string, was " + type(e));
    }
    public static String getAsString(JsonObject o, String name, String def) { return o.has(name) ? getAsString(o, name) : def; }
    public static float getAsFloat(JsonObject o, String name, float def) { return o.has(name) ? primitive(o, name, "a Float").getAsFloat() : def; }
    public static int getAsInt(JsonObject o, String name, int def) { return o.has(name) ? primitive(o, name, "a Int").getAsInt() : def; }
    public static boolean getAsBoolean(JsonObject o, String name, boolean def) {
        if (!o.has(name)) return def;
        JsonElement e = o.get(name);
        if (e.isJsonPrimitive()) return e.getAsBoolean();
        throw new JsonSyntaxException("Expected " + name + " to be a Boolean, was " + type(e));
    }

    private static JsonElement primitive(JsonObject o, String name, String what) {
        JsonElement e = o.get(name);
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return e;
        throw new JsonSyntaxException("Expected " + name + " to be " + what + ", was " + type(e));
    }
    private static String type(JsonElement e) {
        String s = String.valueOf(e);
        // Long text is cut after its first ten characters here, while the game's GsonHelper
        // shortens it in the middle to ten characters.
        if (s.length() > 10) s = s.substring(0, 10) + "...";
        return e == null ? "null (missing)" : e.isJsonNull() ? "null (json)" : e.isJsonArray() ? "an array (" + s + ")" : e.isJsonObject() ? "an object (" + s + ")"
                : e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? "a number (" + s + ")" : e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() ? "a boolean (" + s + ")" : s;
    }
}

// Stand-in for Minecraft's MutableComponent: only the members BrilaLio (and the stand-in) call.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private static Map<String, String> language;
    private final String literal, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String literal, String key, Object[] args) { this.literal = literal; this.key = key; this.args = args; }

    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }
    /** Text is plain here: the style is not kept. */
    public MutableComponent withStyle(ChatFormatting... f) { return this; }

    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(literal, key, args);
        c.siblings.addAll(siblings); return c;
    }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(literal != null ? literal : translate());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    private String translate() {
        String pattern = language().get(key);
        if (pattern == null) return key;
        StringBuilder sb = new StringBuilder();
        Matcher m = FORMAT.matcher(pattern);
        int last = 0, next = 0;
        try {
            while (m.find()) {
                sb.append(pattern, last, m.start());
                last = m.end();
                String type = m.group(2);
                if (type.equals("%")) { sb.append('%'); continue; }
                if (!type.equals("s")) throw new IllegalArgumentException("Unsupported format: '" + m.group() + "'");
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // A missing argument becomes "null" here, where Minecraft treats an out-of-range
                // index as a format error and shows the whole untranslated pattern.
                Object a = i >= 0 && i < args.length ? args[i] : null;
                sb.append(a instanceof Component c ? c.getString() : a == null ? "null" : String.valueOf(a));
            }
            return sb.append(pattern.substring(last)).toString();
        } catch (RuntimeException e) {
            return pattern;
        }
    }

    /** The en_us strings of every namespace on the classpath, loaded once. */
    public static synchronized Map<String, String> language() {
        if (language == null) {
            Map<String, String> map = new HashMap<>();
            MultiPackResourceManager rm = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, null);
            for (Resource r : rm.listResources("lang", id -> id.getPath().equals("lang/en_us.json")).values()) {
                try (Reader in = r.openAsReader()) {
                    JsonObject o = JsonParser.parseReader(in).getAsJsonObject();
                    o.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
                } catch (Exception e) {
                    throw new IllegalStateException("Bad language file " + r.sourcePackId(), e);
                }
            }
            language = map;
        }
        return language;
    }

    @Override public String toString() { return getString(); }
}

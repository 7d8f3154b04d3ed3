// Stand-in for Minecraft's GameRules: rule values by name (only the constructor is called by BrilaLio).
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameRules {
    private final Map<String, String> values = new LinkedHashMap<>();

    public GameRules() {
        values.put("doDaylightCycle", "true");
        values.put("announceAdvancements", "true");
        values.put("doFireTick", "true");
        values.put("keepInventory", "false");
    }

    public String get(String rule) { return values.get(rule); }
    public boolean getBoolean(String rule) { return Boolean.parseBoolean(values.get(rule)); }
    public void set(String rule, String value) { values.put(rule, value); }
    public Map<String, String> all() { return values; }
}

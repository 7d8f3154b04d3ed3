/*
 * Collects every translation key the mod can ask for and checks that en_us.json defines each one.
 * Keys come into one sorted set from three sources: regex matches over the Java sources (key
 * literals and block or item registration names), two keys per celestial body built from the enum,
 * and translate fields and damage-type message ids in the data JSON. A size floor and a few known
 * keys are checked before the final difference against the lang file, so that a regex which
 * stopped matching cannot make the test pass with an empty set.
 */
package com.brilalio;

import com.brilalio.celestial.CelestialBody;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Every translation key the code and data name is in en_us.json (issue 4). */
class LangKeysTest {

    @Test
    void everyNamedKeyIsTranslated() throws IOException {
        Path res = Path.of("src/main/resources");
        JsonObject lang = JsonParser.parseString(Files.readString(res.resolve("assets/brilalio/lang/en_us.json"))).getAsJsonObject();
        Set<String> keys = new TreeSet<>();
        // Key literals in the code (the "body.brilalio." prefix is completed below), and the registered names.
        Pattern literal = Pattern.compile("\"([a-zA-Z]+(?:\\.[a-z_]+)*\\.brilalio(?:\\.[a-z_]+)*)\\.?\"");
        // Both registration patterns allow an optional "Simple" and whitespace before the quoted
        // name. A call such as registerSimpleBlock("ash_block" becomes "block.brilalio.ash_block"
        // through the prefix passed to add below.
        Pattern block = Pattern.compile("register(?:Simple)?Block\\(\\s*\"([a-z_]+)\"");
        Pattern item = Pattern.compile("register(?:Simple)?Item\\(\\s*\"([a-z_]+)\"");
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path f : files.filter(p -> p.toString().endsWith(".java")).toList()) {
                String src = Files.readString(f);
                add(keys, literal.matcher(src), "");
                add(keys, block.matcher(src), "block.brilalio.");
                add(keys, item.matcher(src), "item.brilalio.");
            }
        }
        // The literal regex leaves the optional trailing dot outside its capture, so the prefix
        // literal "body.brilalio." is collected as "body.brilalio". Removing it proves the prefix
        // is still in use and keeps this non-key out of the lang check.
        assertTrue(keys.remove("body.brilalio"), "bodies name their keys by prefix");
        // Pinning the count at 29 makes adding or removing a body fail here, which draws attention
        // to its two keys: 29 bodies give 58 keys.
        assertEquals(29, CelestialBody.values().length);
        for (CelestialBody b : CelestialBody.values()) {
            keys.add("body.brilalio." + b.id());
            keys.add("body.brilalio." + b.id() + ".fact");
        }
        // Keys named by the data: advancement titles and descriptions, damage-type death messages.
        try (Stream<Path> files = Files.walk(res.resolve("data/brilalio"))) {
            for (Path f : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                String json = Files.readString(f);
                add(keys, Pattern.compile("\"translate\"\\s*:\\s*\"([^\"]+)\"").matcher(json), "");
                Matcher m = Pattern.compile("\"message_id\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
                // Each message_id yields both the plain death message and its ".player" variant,
                // so both must be translated.
                while (m.find()) { keys.add("death.attack." + m.group(1)); keys.add("death.attack." + m.group(1) + ".player"); }
            }
        }
        assertTrue(keys.size() > 130 && keys.contains("key.categories.brilalio") && keys.contains("item.brilalio.celestial_gauntlet")
                && keys.contains("block.brilalio.ash_block") && keys.contains("advancements.brilalio.survivor.title"), keys.toString());
        Set<String> missing = new TreeSet<>(keys);
        // What remains is every collected key that is not a top-level member of the lang object.
        missing.removeIf(lang::has);
        assertTrue(missing.isEmpty(), "missing in en_us.json: " + missing);
    }

    private static void add(Set<String> keys, Matcher m, String prefix) {
        while (m.find()) keys.add(prefix + m.group(1));
    }
}

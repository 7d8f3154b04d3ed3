// Stand-in for NeoForge's ModConfigSpec: only the members BrilaLio calls, read from a TOML file with night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = sectionComments;
    }

    public List<ConfigValue<?>> getValues() { return values; }
    public boolean isLoaded() { return loaded; }

    /**
     * Host: reads the values from a TOML file. A missing file, or one with missing or invalid entries,
     * is (re)written with the corrected values and their comments, as NeoForge does.
     */
    public void load(Path file) {
        CommentedConfig cfg = null;
        if (Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file)) {
                cfg = new TomlParser().parse(r);
            } catch (IOException | RuntimeException e) {
                System.err.println("[config] cannot read " + file + ": " + e.getMessage() + "; using defaults");
            }
        }
        boolean rewrite = cfg == null;
        for (ConfigValue<?> v : values) {
            Object raw = cfg == null || !cfg.contains(v.path) ? null : cfg.get(v.path);
            rewrite |= !v.accept(raw);
        }
        loaded = true;
        if (rewrite) save(file);
    }

    /** Host: writes the current values with their comments. */
    public void save(Path file) {
        CommentedConfig out = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
        for (ConfigValue<?> v : values) {
            out.set(v.path, v.get());
            if (v.comment != null) out.setComment(v.path, v.comment);
        }
        sectionComments.forEach(out::setComment);
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (Writer w = Files.newBufferedWriter(file)) { new TomlWriter().write(out, w); }
        } catch (IOException e) {
            System.err.println("[config] cannot write " + file + ": " + e.getMessage());
        }
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) { comment = String.join("\n", lines); return this; }

        public Builder push(String name) {
            current.add(name);
            if (comment != null) sectionComments.put(List.copyOf(current), comment);
            comment = null;
            return this;
        }

        public Builder pop() { current.remove(current.size() - 1); return this; }

        private <T, V extends ConfigValue<T>> V add(V v) {
            if (comment != null) v.comment = comment;
            comment = null;
            values.add(v);
            return v;
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(current);
            p.add(name);
            return List.copyOf(p);
        }

        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(path(name), def));
        }

        public <T> ConfigValue<T> define(String name, T def) {
            Class<?> type = def.getClass();
            return add(new ConfigValue<>(path(name), def, o -> type.isInstance(o) ? o : null));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            IntValue v = add(new IntValue(path(name), def, min, max));
            v.comment = (v.comment == null ? "" : v.comment + "\n") + "Range: " + min + " ~ " + max;
            return v;
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            DoubleValue v = add(new DoubleValue(path(name), def, min, max));
            v.comment = (v.comment == null ? "" : v.comment + "\n") + "Range: " + min + " ~ " + max;
            return v;
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> def,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            // The newElement supplier is ignored in this stub; NeoForge keeps it so that its
            // configuration screen can add new list entries.
            return defineList(name, def, elementValidator, false);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> def,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            return defineList(name, def, elementValidator, true);
        }

        private <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> def,
                Predicate<Object> elementValidator, boolean allowEmpty) {
            return add(new ConfigValue<List<? extends T>>(path(name), List.copyOf(def), o -> {
                if (!(o instanceof List<?> l) || (!allowEmpty && l.isEmpty())) return null;
                for (Object e : l) if (!elementValidator.test(e)) return null;
                return List.copyOf(l);
            }));
        }

        public ModConfigSpec build() { return new ModConfigSpec(values, sectionComments); }
    }

    /**
     * Values change here only through load; NeoForge's ConfigValue also has set and save for
     * changing and writing a value at run time.
     */
    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final T def;
        private final Function<Object, Object> correct;
        String comment;
        private T value;

        ConfigValue(List<String> path, T def, Function<Object, Object> correct) {
            this.path = path;
            this.def = def;
            this.correct = correct;
            this.value = def;
        }

        /** Takes a raw file value; false (and the default kept) when it was missing or invalid. */
        @SuppressWarnings("unchecked")
        boolean accept(Object raw) {
            Object c = raw == null ? null : correct.apply(raw);
            value = c == null ? def : (T) c;
            return c != null && c.equals(raw);
        }

        /**
         * This stub gives the default before load has run, whereas NeoForge's get throws an
         * IllegalStateException while the config is not loaded.
         */
        @Override public T get() { return value; }
        public List<String> getPath() { return path; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean def) { super(path, def, o -> o instanceof Boolean ? o : null); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int def, int min, int max) {
            super(path, def, o -> o instanceof Number n && n.doubleValue() == Math.rint(n.doubleValue())
                    ? (Object) (int) Math.max(min, Math.min(max, n.longValue())) : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double def, double min, double max) {
            super(path, def, o -> o instanceof Number n ? (Object) Math.max(min, Math.min(max, n.doubleValue())) : null);
        }
    }
}

// Stand-in for brigadier's CommandContext: the source and the parsed arguments.
package com.mojang.brigadier.context;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source; this.arguments = new LinkedHashMap<>(arguments);
    }

    public S getSource() { return source; }

    /**
     * Unlike brigadier, primitive classes such as int.class fail this isInstance check, so wrapper
     * classes must be passed.
     */
    public <V> V getArgument(String name, Class<V> clazz) {
        Object v = arguments.get(name);
        if (v == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        if (!clazz.isInstance(v)) throw new IllegalArgumentException("Argument '" + name + "' is defined as " + v.getClass().getSimpleName() + ", not " + clazz);
        @SuppressWarnings("unchecked") V out = (V) v;
        return out;
    }
}

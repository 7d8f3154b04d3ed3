// Stand-in for brigadier's CommandDispatcher: a literal/argument tree, parsed and executed as brigadier does.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;

import java.util.*;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(() -> "Unknown or incomplete command, see below for error");
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(() -> "Incorrect argument for command");
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(() -> "Expected whitespace to end one argument, but found trailing data");
    private final CommandNode<S> root = new CommandNode<>(null, null, null, s -> true);

    /**
     * Brigadier returns the node just built, even when addChild merged it into an existing one.
     * This stub returns the node that sits in the tree under that name.
     */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public CommandNode<S> getRoot() { return root; }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> p = parse(root, new StringReader(input), source, new LinkedHashMap<>(), null, 0);
        if (p.reader.canRead()) {
            if (p.errors.size() == 1) throw p.errors.values().iterator().next();
            throw (p.depth == 0 ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(p.reader);
        }
        if (p.command == null) throw UNKNOWN_COMMAND.createWithContext(p.reader);
        // Unlike brigadier's, the context holds only the source and the argument values, with no
        // input, node list or range. Parsing here never follows redirects.
        return p.command.run(new CommandContext<>(source, p.args));
    }

    private record Parse<S>(StringReader reader, Map<String, Object> args, Command<S> command, int depth, Map<CommandNode<S>, CommandSyntaxException> errors) {}

    private Parse<S> parse(CommandNode<S> node, StringReader original, S source, Map<String, Object> args, Command<S> command, int depth) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<Parse<S>> potentials = new ArrayList<>();
        int cursor = original.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(original);
            Map<String, Object> a = new LinkedHashMap<>(args);
            try {
                Object v = child.parse(reader);
                if (!child.isLiteral()) a.put(child.getName(), v);
                if (reader.canRead() && reader.peek() != ' ') throw EXPECTED_SEPARATOR.createWithContext(reader);
            } catch (CommandSyntaxException ex) {
                errors.put(child, ex);
                reader.setCursor(cursor);
                continue;
            }
            if (reader.canRead(2)) { reader.skip(); potentials.add(parse(child, reader, source, a, child.getCommand(), depth + 1)); }
            else potentials.add(new Parse<>(reader, a, child.getCommand(), depth + 1, Map.of()));
        }
        if (!potentials.isEmpty()) {
            potentials.sort(Comparator.comparing((Parse<S> p) -> p.reader.canRead()).thenComparing(p -> !p.errors.isEmpty()));
            return potentials.get(0);
        }
        return new Parse<>(original, args, command, depth, errors);
    }
}

// Stand-in for brigadier's CommandNode: one node class for the root, literals and arguments.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.*;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type; // null for literals and the root
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private Predicate<S> requirement;

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement) {
        this.name = name; this.type = type; this.command = command; this.requirement = requirement;
    }

    public String getName() { return name; }
    public boolean isLiteral() { return type == null && name != null; }
    public Command<S> getCommand() { return command; }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    public CommandNode<S> getChild(String n) { return children.get(n); }
    public boolean canUse(S source) { return requirement.test(source); }

    /** Adds a child; a child of the same name is merged into the existing one, as brigadier does. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.name);
        if (old == null) { children.put(node.name, node); return; }
        if (node.command != null) old.command = node.command;
        for (CommandNode<S> c : node.getChildren()) old.addChild(c);
    }

    /** Literal children matching the next word win over argument children. */
    public Collection<CommandNode<S>> getRelevantNodes(StringReader input) {
        int start = input.getCursor(), end = start;
        while (end < input.getString().length() && input.getString().charAt(end) != ' ') end++;
        CommandNode<S> lit = children.get(input.getString().substring(start, end));
        if (lit != null && lit.isLiteral()) return List.of(lit);
        return children.values().stream().filter(c -> !c.isLiteral()).toList();
    }

    /** Reads this node's text; returns the parsed argument value (literals return their name). */
    public Object parse(StringReader reader) throws CommandSyntaxException {
        if (type != null) return type.parse(reader);
        int start = reader.getCursor();
        if (reader.canRead(name.length()) && reader.getString().startsWith(name, start)) {
            int end = start + name.length();
            if (end == reader.getString().length() || reader.getString().charAt(end) == ' ') { reader.setCursor(end); return name; }
        }
        throw new SimpleCommandExceptionType(() -> "Expected literal " + name).createWithContext(reader);
    }
}

// Stand-in for Brigadier: only what the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final String UNKNOWN = "Unknown or incomplete command, see below for error";
    public static final String INCORRECT = "Incorrect argument for command";
    public static final String TRAILING = "Expected whitespace to end one argument, but found trailing data";

    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Parses the line along the tree and runs the command it reaches. Nodes whose requirement the
     * source fails are invisible; a literal that matches the word wins over arguments.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw reader.error(TRAILING, reader.getCursor());
                reader.skip();
            }
            int start = reader.getCursor();
            String word = reader.readToken();
            reader.setCursor(start);
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (child.isLiteral() && child.getName().equals(word) && child.canUse(source)) {
                    next = child;
                    reader.setCursor(start + word.length());
                    break;
                }
            }
            // An argument child is taken as soon as it parses, and the choice is never revisited.
            // Brigadier parses every relevant child and keeps the best result, so there a later
            // failure can fall back to another branch.
            for (int i = 0; next == null && i < node.getChildren().size(); i++) {
                CommandNode<S> child = node.getChildren().get(i);
                if (child.isLiteral() || !child.canUse(source)) continue;
                try {
                    Object value = child.getType().parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') throw reader.error(TRAILING, reader.getCursor());
                    arguments.put(child.getName(), value);
                    next = child;
                } catch (CommandSyntaxException e) {
                    if (error == null) error = e;
                    reader.setCursor(start);
                }
            }
            if (next == null) {
                if (error != null) throw error;
                throw new CommandSyntaxException(node == root ? UNKNOWN : INCORRECT, input, start);
            }
            node = next;
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN, input, input.length());
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }
}

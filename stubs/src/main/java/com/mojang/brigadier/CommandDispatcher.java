// Stand-in for Mojang's brigadier dispatcher: reads a command line against the registered trees and
// runs the command of the node where the input ends.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = parse(roots, new StringReader(input), source, arguments);
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Tries the visible children, literals first and then arguments in the order they were added, and
     * returns the last node of the first path that reads the whole input; else the first child's error.
     */
    private ArgumentBuilder<S, ?> parse(List<ArgumentBuilder<S, ?>> children, StringReader reader, S source,
                                        Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException firstError = null;
        List<ArgumentBuilder<S, ?>> ordered = new ArrayList<>(children);
        ordered.sort(Comparator.comparing(child -> !(child instanceof LiteralArgumentBuilder)));
        for (ArgumentBuilder<S, ?> child : ordered) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> read = new HashMap<>(arguments);
            try {
                child.read(reader, read);
                ArgumentBuilder<S, ?> last = child;
                if (reader.canRead()) {
                    if (reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument");
                    }
                    reader.setCursor(reader.getCursor() + 1);
                    last = parse(child.getChildren(), reader, source, read);
                }
                arguments.putAll(read);
                return last;
            } catch (CommandSyntaxException exception) {
                if (firstError == null) {
                    firstError = exception;
                }
            }
        }
        throw firstError != null ? firstError : new CommandSyntaxException("Incorrect argument for command");
    }
}

// Stand-in for Mojang's brigadier: string arguments, one word, a "double-quoted phrase", or the rest.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType string() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String input = reader.getString();
        int start = reader.getCursor();
        if (greedy) {
            reader.setCursor(input.length());
            return input.substring(start);
        }
        // Only a double quote opens a phrase, and backslash escapes are not read, where brigadier
        // also takes single quotes and unescapes quotes and backslashes.
        if (reader.canRead() && reader.peek() == '"') {
            int end = input.indexOf('"', start + 1);
            if (end < 0) {
                throw new CommandSyntaxException("Unclosed quoted string");
            }
            reader.setCursor(end + 1);
            return input.substring(start + 1, end);
        }
        String word = reader.readWord();
        if (word.isEmpty()) {
            throw new CommandSyntaxException("Expected string");
        }
        return word;
    }
}

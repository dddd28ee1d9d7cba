// Stand-in for Mojang's brigadier: a node matched by one fixed word.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    public void read(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        // A wrong word throws here, where brigadier's builders read nothing and the built literal
        // node does the matching.
        if (!reader.readWord().equals(literal)) {
            throw new CommandSyntaxException("Unknown command");
        }
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }
}

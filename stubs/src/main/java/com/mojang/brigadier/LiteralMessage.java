// Stand-in for Mojang's brigadier (com.mojang.brigadier.LiteralMessage); not the library itself.
package com.mojang.brigadier;

/** A message that is just a fixed string. */
public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public String toString() {
        return string;
    }
}

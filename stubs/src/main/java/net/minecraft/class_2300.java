// Stand-in for Minecraft 1.21.1 (net/minecraft/command/EntitySelector); not Minecraft itself.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** A parsed target: a player name, or @a (all players), @p (nearest player), @s (the source itself). */
public class class_2300 {
    static final SimpleCommandExceptionType TOO_MANY = new SimpleCommandExceptionType(new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));
    static final SimpleCommandExceptionType NOT_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    private final String playerName;
    private final char kind;

    /** {@code kind} is 'a', 'p' or 's' for a selector, or 0 with a player name. */
    public class_2300(char kind, String playerName) {
        this.kind = kind;
        this.playerName = playerName;
    }

    /** Whether it can match more than one player. */
    public boolean allowsMany() {
        return kind == 'a';
    }

    public List<class_3222> method_9813(class_2168 source) { // getPlayers
        List<class_3222> all = source.method_9211().method_3760().method_14571();
        List<class_3222> out = new ArrayList<>();
        switch (kind) {
            case 'a' -> out.addAll(all);
            case 's' -> {
                if (source.method_9228() instanceof class_3222 p) out.add(p);
            }
            case 'p' -> all.stream()
                    .filter(p -> p.method_37908() == source.method_9225())
                    .min(Comparator.comparingDouble(p -> p.method_19538().method_1025(source.method_9222())))
                    .ifPresent(out::add);
            default -> {
                class_3222 p = source.method_9211().method_3760().method_14566(playerName);
                if (p != null) out.add(p);
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return kind == 0 ? playerName : "@" + kind;
    }
}

// Part of the console host that stands in for the game launcher (see README); not Minecraft.
package host;

import java.util.function.Consumer;

/** What a player would notice, one line each: the stand-ins print through here. */
public final class Out {
    private Out() {
    }

    /** Where lines go; tests may swap it. */
    public static Consumer<String> sink = System.out::println;

    public static void line(String s) {
        sink.accept(s);
    }
}

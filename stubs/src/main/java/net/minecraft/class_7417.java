// Stand-in for Minecraft 1.21.1 (net/minecraft/text/TextContent); not Minecraft itself.
package net.minecraft;

public interface class_7417 {
    /** This content as plain text (translations resolved). */
    String resolve();

    /** Literal text content. */
    record Literal(String string) implements class_7417 {
        public static final Literal EMPTY = new Literal("");

        @Override
        public String resolve() {
            return string;
        }
    }
}

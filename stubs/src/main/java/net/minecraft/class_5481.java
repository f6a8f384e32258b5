// Stand-in for Minecraft 1.21.1 (net/minecraft/text/OrderedText); not Minecraft itself.
package net.minecraft;

/** One laid-out line of text; the stand-in keeps its characters. */
public interface class_5481 {
    String text();

    static class_5481 of(String text) { return () -> text; }
}

// Stand-in for Minecraft 1.21.1 (net/minecraft/text/MutableText); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class class_5250 implements class_2561 {
    private final class_7417 content;
    private final List<class_2561> siblings;
    private class_2583 style;

    class_5250(class_7417 content, List<class_2561> siblings, class_2583 style) {
        this.content = content;
        this.siblings = siblings;
        this.style = style;
    }

    public static class_5250 method_43477(class_7417 content) { return new class_5250(content, new ArrayList<>(), class_2583.field_24360); } // of

    @Override public class_7417 method_10851() { return content; } // getContent
    @Override public class_2583 method_10866() { return style; } // getStyle
    @Override public List<class_2561> method_10855() { return siblings; } // getSiblings

    public class_5250 method_10852(class_2561 p0) { siblings.add(p0); return this; } // append
    public class_5250 method_10862(class_2583 p0) { style = p0; return this; } // setStyle
    public class_5250 method_27692(class_124 p0) { return method_10862(style.method_10958(p0)); } // formatted
    public class_5250 method_27693(String p0) { return method_10852(class_2561.method_43470(p0)); } // append
    public class_5250 method_27695(class_124... p0) { // formatted
        for (class_124 f : p0) method_27692(f);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 t && t.content.equals(content) && t.style.equals(style) && t.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(content, style, siblings);
    }

    @Override
    public String toString() {
        // Gives only the plain string, unlike Minecraft's MutableText, whose toString spells out
        // the content, the siblings and the style.
        return getString();
    }
}

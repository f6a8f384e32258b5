// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/widget/CyclingButtonWidget); not Minecraft itself.
package net.minecraft;

import java.util.function.Function;

public class class_5676<T> extends class_4264 {
    private T value;

    class_5676(int x, int y, int width, int height, class_2561 message, T value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    public T method_32603() { return value; } // getValue
    @Override public void method_25306() { throw new UnsupportedOperationException("TODO"); } // onPress
    public static <T> class_5676.class_5677<T> method_32606(Function<T, class_2561> p0) { throw new UnsupportedOperationException("TODO"); } // builder

    public static class class_5677<T> { // net/minecraft/client/gui/widget/CyclingButtonWidget$Builder
        @SafeVarargs
        public final class_5676.class_5677<T> method_32624(T... p0) { throw new UnsupportedOperationException("TODO"); } // values
        public class_5676.class_5677<T> method_32619(T p0) { throw new UnsupportedOperationException("TODO"); } // initially
        public class_5676.class_5677<T> method_32618(class_7172.class_7277<T> p0) { throw new UnsupportedOperationException("TODO"); } // tooltip
        public class_5676<T> method_32617(int p0, int p1, int p2, int p3, class_2561 p4, class_5676.class_5678<T> p5) { throw new UnsupportedOperationException("TODO"); } // build
    }

    @FunctionalInterface
    public interface class_5678<T> { // net/minecraft/client/gui/widget/CyclingButtonWidget$UpdateCallback
        void onValueChange(class_5676<T> button, T value);
    }
}

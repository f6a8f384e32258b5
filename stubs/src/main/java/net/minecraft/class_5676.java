// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/widget/CyclingButtonWidget); not Minecraft itself.
package net.minecraft;

import java.util.List;
import java.util.function.Function;

/** A button that steps through a list of values; its message reads "option: value", its tooltip follows the value. */
public class class_5676<T> extends class_4264 {
    private final class_2561 optionText;
    private final List<T> values;
    private final Function<T, class_2561> valueToText;
    private final class_7172.class_7277<T> tooltipFactory;
    private final class_5676.class_5678<T> callback;
    private int index;
    private T value;

    class_5676(int x, int y, int width, int height, class_2561 optionText, List<T> values, T value,
            Function<T, class_2561> valueToText, class_7172.class_7277<T> tooltipFactory, class_5676.class_5678<T> callback) {
        super(x, y, width, height, class_2561.method_43473());
        this.optionText = optionText;
        this.values = values;
        this.valueToText = valueToText;
        this.tooltipFactory = tooltipFactory;
        this.callback = callback;
        show(Math.max(0, values.indexOf(value)), value);
    }

    public T method_32603() { return value; } // getValue
    public class_2561 getOptionText() { return optionText; }

    @Override public void method_25306() { // onPress
        // Always steps forward and wraps at the end, unlike Minecraft's cycling button, which
        // steps backward when Shift is held.
        int next = Math.floorMod(index + 1, values.size());
        show(next, values.get(next));
        callback.onValueChange(this, value);
    }

    private void show(int index, T value) {
        this.index = index;
        this.value = value;
        method_25355(optionText.method_27661().method_27693(": ").method_10852(valueToText.apply(value)));
        if (tooltipFactory != null) method_47400(tooltipFactory.apply(value));
    }

    public static <T> class_5676.class_5677<T> method_32606(Function<T, class_2561> p0) { return new class_5677<>(p0); } // builder

    public static class class_5677<T> { // net/minecraft/client/gui/widget/CyclingButtonWidget$Builder
        private final Function<T, class_2561> valueToText;
        private List<T> values = List.of();
        private T initial;
        private class_7172.class_7277<T> tooltip;

        class_5677(Function<T, class_2561> valueToText) {
            this.valueToText = valueToText;
        }

        @SafeVarargs
        public final class_5676.class_5677<T> method_32624(T... p0) { values = List.of(p0); return this; } // values
        public class_5676.class_5677<T> method_32619(T p0) { initial = p0; return this; } // initially
        public class_5676.class_5677<T> method_32618(class_7172.class_7277<T> p0) { tooltip = p0; return this; } // tooltip

        public class_5676<T> method_32617(int p0, int p1, int p2, int p3, class_2561 p4, class_5676.class_5678<T> p5) { // build
            if (values.isEmpty()) throw new IllegalStateException("No values for cycle button");
            return new class_5676<>(p0, p1, p2, p3, p4, values, initial != null ? initial : values.get(0), valueToText, tooltip, p5);
        }
    }

    @FunctionalInterface
    public interface class_5678<T> { // net/minecraft/client/gui/widget/CyclingButtonWidget$UpdateCallback
        void onValueChange(class_5676<T> button, T value);
    }
}

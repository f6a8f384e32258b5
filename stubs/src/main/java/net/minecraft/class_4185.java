// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/widget/ButtonWidget); not Minecraft itself.
package net.minecraft;

public class class_4185 extends class_4264 {
    protected final class_4185.class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_4185.class_7840 method_46430(class_2561 p0, class_4185.class_4241 p1) { return new class_7840(p0, p1); } // builder
    @Override public void method_25306() { onPress.onPress(this); } // onPress

    @FunctionalInterface
    public interface class_4241 { // net/minecraft/client/gui/widget/ButtonWidget$PressAction
        void onPress(class_4185 button);
    }

    public static class class_7840 { // net/minecraft/client/gui/widget/ButtonWidget$Builder
        private final class_2561 message;
        private final class_4185.class_4241 onPress;
        private int x, y, width = 150, height = 20;

        public class_7840(class_2561 message, class_4185.class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_4185.class_7840 method_46434(int p0, int p1, int p2, int p3) { // dimensions
            x = p0;
            y = p1;
            width = p2;
            height = p3;
            return this;
        }

        /**
         * The game's builder also carries a tooltip and a narration supplier into the button it
         * builds, while this one passes only position, size, message and action.
         */
        public class_4185 method_46431() { return new class_4185(x, y, width, height, message, onPress); } // build
    }
}

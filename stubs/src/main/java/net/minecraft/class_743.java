// Stand-in for Minecraft 1.21.1 (net/minecraft/client/input/KeyboardInput); not Minecraft itself.
package net.minecraft;

/** Movement read from the keys held down (the default bindings: W, S, A, D, space, left shift). */
public class class_743 extends class_744 {
    public class_743(class_315 settings) {
    }

    @Override
    public void method_3129(boolean p0, float p1) { // tick
        field_3910 = class_3675.method_15987(0L, 87);
        field_3909 = class_3675.method_15987(0L, 83);
        field_3908 = class_3675.method_15987(0L, 65);
        field_3906 = class_3675.method_15987(0L, 68);
        field_3905 = (field_3910 ? 1.0F : 0.0F) - (field_3909 ? 1.0F : 0.0F);
        field_3907 = (field_3908 ? 1.0F : 0.0F) - (field_3906 ? 1.0F : 0.0F);
        field_3904 = class_3675.method_15987(0L, 32);
        field_3903 = class_3675.method_15987(0L, 340);
        if (p0) {
            field_3905 *= p1;
            field_3907 *= p1;
        }
    }
}

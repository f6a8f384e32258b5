// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/TitleScreen); not Minecraft itself.
package net.minecraft;

/** The title screen (TitleScreenMixin target). */
public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43470(""));
    }

    /**
     * Adds no widgets, unlike Minecraft.
     */
    @Override
    protected void method_25426() { // init
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) { // render
        super.method_25394(context, mouseX, mouseY, delta);
    }
}

// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/world/SelectWorldScreen); not Minecraft itself.
package net.minecraft;

public class class_526 extends class_437 {
    private final class_437 parent;

    public class_526(class_437 parent) {
        super(class_2561.method_43471("selectWorld.title"));
        this.parent = parent;
    }

    @Override public void method_25419() { field_22787.method_1507(parent); } // close
    /**
     * Only the base render runs here, while the game's also draws the search box and the centred
     * title.
     */
    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) { super.method_25394(context, mouseX, mouseY, delta); } // render (SelectWorldScreenMixin target)
}

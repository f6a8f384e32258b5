// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/world/CreateWorldScreen); not Minecraft itself.
package net.minecraft;

public class class_525 extends class_437 {
    final class_8100 field_42172; // worldCreator
    private final class_8132 field_49557; // layout
    private class_8089 field_42164; // tabNavigation

    private class_525(class_310 client, class_437 parent) {
        super(class_2561.method_43470(""));
        this.field_42172 = new class_8100();
        this.field_49557 = new class_8132();
    }
}

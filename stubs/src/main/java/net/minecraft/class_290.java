// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/VertexFormats); not Minecraft itself.
package net.minecraft;

public class class_290 {
    public static final class_293 field_1592 = new class_293("position"); // POSITION
    public static final class_293 field_1576 = new class_293("position_color"); // POSITION_COLOR
    public static final class_293 field_1575 = new class_293("position_texture_color"); // POSITION_TEXTURE_COLOR
}

// Stand-in for Minecraft 1.21.1 (net/minecraft/util/ActionResult); not Minecraft itself.
package net.minecraft;

public enum class_1269 {
    field_5812, // SUCCESS
    field_52422, // SUCCESS_NO_ITEM_USED
    field_21466, // CONSUME
    field_21467, // CONSUME_PARTIAL
    field_5811, // PASS
    field_5814; // FAIL

    public boolean method_23665() { return this != field_5811 && this != field_5814; } // isAccepted
    public boolean method_23666() { return this == field_5812 || this == field_52422; } // shouldSwingHand
    public static class_1269 method_29236(boolean swingHand) { return swingHand ? field_5812 : field_21466; } // success
}

// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/EquipmentSlot); not Minecraft itself.
package net.minecraft;

public enum class_1304 implements class_3542 {
    field_6173(0, "mainhand"), // MAINHAND
    field_6171(1, "offhand"), // OFFHAND
    field_6166(0, "feet"), // FEET
    field_6172(1, "legs"), // LEGS
    field_6174(2, "chest"), // CHEST
    field_6169(3, "head"), // HEAD
    field_48824(0, "body"); // BODY

    private final int entityId;
    private final String name;

    class_1304(int entityId, String name) {
        this.entityId = entityId;
        this.name = name;
    }

    /** The index within its kind: hand 0-1, armor 0 (feet) to 3 (head). */
    public int method_5927() { return entityId; } // getEntitySlotId
    public String method_15434() { return name; } // asString
}

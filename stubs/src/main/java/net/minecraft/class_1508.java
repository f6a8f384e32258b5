// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/boss/dragon/EnderDragonPart); not Minecraft itself.
package net.minecraft;

/** A hit box of the dragon (its head here); damage to it goes to the dragon. */
public class class_1508 extends class_1297 {
    public final class_1510 field_7007; // owner
    private final class_4048 partDimensions;

    public class_1508(class_1510 owner, String name, float width, float height) {
        super(owner.method_5864(), owner.method_37908());
        this.field_7007 = owner;
        this.partDimensions = class_4048.method_18385(width, height);
    }
    @Override
    protected class_4048 dimensions() { return partDimensions; }
    @Override
    public boolean method_5863() { return true; } // canHit
    @Override
    public boolean method_5643(class_1282 source, float amount) { // damage
        // Skips Minecraft's invulnerability check and the dragon's damagePart step.
        return field_7007 != null && field_7007.method_5643(source, amount);
    }
    @Override
    public boolean method_31746() { return false; } // shouldSave
}

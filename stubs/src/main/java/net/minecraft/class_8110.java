// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/damage/DamageType); not Minecraft itself.
package net.minecraft;

/** A kind of damage: its message id (DamageSource.getName); tag membership is declared in DamageTypes. */
public class class_8110 {
    private final String msgId;

    public class_8110(String msgId) {
        this.msgId = msgId;
    }

    public String comp_1242() { return msgId; } // msgId

    @Override
    public String toString() {
        return "DamageType[" + msgId + "]";
    }
}

// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/damage/DamageSources); not Minecraft itself.
package net.minecraft;

/** Makes damage sources of the vanilla damage types. */
public class class_8109 {
    private final class_1282 genericKill = of(class_8111.field_44869);
    private final class_1282 fall = of(class_8111.field_42340);
    private final class_1282 onFire = of(class_8111.field_42337);

    public class_8109() {
    }

    private static class_1282 of(class_5321<class_8110> key) {
        return new class_1282(class_8111.entry(key));
    }

    public class_1282 method_51847() { return genericKill; } // genericKill
    public class_1282 method_48827() { return fall; } // fall
    public class_1282 method_48817() { return onFire; } // onFire
    public class_1282 method_48812(class_1309 attacker) { return new class_1282(class_8111.entry(class_8111.field_42336), attacker, attacker); } // mobAttack
    public class_1282 method_48802(class_1657 attacker) { return new class_1282(class_8111.entry(class_8111.field_42338), attacker, attacker); } // playerAttack
}

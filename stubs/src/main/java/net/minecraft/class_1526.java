// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/boss/dragon/phase/PhaseManager); not Minecraft itself.
package net.minecraft;

public class class_1526 {
    private final class_1510 dragon;
    private class_1521 current;

    public class_1526(class_1510 dragon) {
        this.dragon = dragon;
        method_6863(class_1527.field_7073);
    }
    public void method_6863(class_1527<?> type) { // setPhase
        // Unlike Minecraft, the old phase gets no end call and the new phase id is not stored in
        // the dragon's tracked data.
        if (current != null && current.method_6849() == type) return;
        current = type.create(dragon);
        current.method_6856();
    }
    public class_1521 method_6864() { return current; } // getCurrent
}

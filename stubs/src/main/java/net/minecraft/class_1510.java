// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/boss/dragon/EnderDragonEntity); not Minecraft itself.
package net.minecraft;

/** The dragon: flies by its phase (hover, takeoff, holding pattern), never despawns; its head part follows it. */
public class class_1510 extends class_1308 implements class_1569 {
    private final class_1526 phaseManager;
    private int segmentIndex = -1;

    public class_1510(class_1299<? extends class_1510> type, class_1937 world) {
        super(type, world);
        // Only a head part exists here; Minecraft's dragon has eight parts: head, neck, body,
        // three tail pieces and two wings.
        this.field_7017 = new class_1508(this, "head", 1.0F, 1.0F);
        this.phaseManager = new class_1526(this);
        this.field_5960 = true;
        method_5875(true);
        method_5971();
    }
    public class_1508 field_7017; // head
    public float field_7019; // prevWingPosition
    public double[][] field_7026 = new double[64][3]; // segmentCircularBuffer
    public float field_7030; // wingPosition

    public static class_5132.class_5133 method_26903() { // createEnderDragonAttributes
        return class_1308.method_26828().method_26868(class_5134.field_23716, 200.0);
    }
    public class_1526 method_6831() { return phaseManager; } // getPhaseManager
    @Override
    public void method_5982() { // checkDespawn: never
    }
    @Override
    protected void method_6108() { // updatePostDeath
        // Only removes the dragon at 200 ticks; Minecraft's dying dragon also rises and drops
        // experience orbs.
        if (++field_6213 >= 200 && !method_31481()) method_5650(class_1297.class_5529.field_26998);
    }
    @Override
    public void method_6007() { // tickMovement
        field_7019 = field_7030;
        field_7030 += 0.1F;
        if (!method_29504() && !method_37908().field_9236) phaseManager.method_6864().method_6855();
        class_243 v = method_18798();
        moveBy(v.field_1352, v.field_1351, v.field_1350);
        if (segmentIndex < 0) {
            for (double[] s : field_7026) {
                s[0] = method_36454();
                s[1] = method_23318();
            }
        }
        segmentIndex = (segmentIndex + 1) % field_7026.length;
        field_7026[segmentIndex][0] = method_36454();
        field_7026[segmentIndex][1] = method_23318();
        double r = Math.toRadians(method_36454());
        field_7017.method_5814(method_23317() - Math.sin(r) * 6.5, method_23318() + 1.0, method_23321() + Math.cos(r) * 6.5);
        field_7017.method_36456(method_36454());
    }
}

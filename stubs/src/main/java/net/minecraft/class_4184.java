// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/Camera); not Minecraft itself.
package net.minecraft;

public class class_4184 {
    private boolean field_18719; // thirdPerson
    private float field_18717; // pitch
    private float field_18718; // yaw

    public void method_19321(class_1922 p0, class_1297 p1, boolean p2, boolean p3, float p4) { throw new UnsupportedOperationException("TODO"); } // update (area, focusedEntity, thirdPerson, inverseView, tickDelta)
    protected void method_19325(float p0, float p1) { throw new UnsupportedOperationException("TODO"); } // setRotation (yaw, pitch)
    protected void method_19327(double p0, double p1, double p2) { throw new UnsupportedOperationException("TODO"); } // setPos
    public class_243 method_19326() { throw new UnsupportedOperationException("TODO"); } // getPos
    public float method_19329() { return field_18717; } // getPitch
    public float method_19330() { return field_18718; } // getYaw
    public class_1297 method_19331() { throw new UnsupportedOperationException("TODO"); } // getFocusedEntity
    public class_5636 method_19334() { throw new UnsupportedOperationException("TODO"); } // getSubmersionType
}

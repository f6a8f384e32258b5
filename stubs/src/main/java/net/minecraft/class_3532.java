// Stand-in for Minecraft 1.21.1 (net/minecraft/util/math/MathHelper); not Minecraft itself.
package net.minecraft;

public class class_3532 {
    public static double method_15338(double p0) { // wrapDegrees: into [-180, 180)
        double d = p0 % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }
    public static double method_15350(double p0, double p1, double p2) { return p0 < p1 ? p1 : Math.min(p0, p2); } // clamp
    public static int method_15357(double p0) { return (int) Math.floor(p0); } // floor
    /**
     * Exact Math.cos and Math.sin here, while Minecraft reads a precomputed sine table, so results
     * differ slightly.
     */
    public static float method_15362(float p0) { return (float) Math.cos(p0); } // cos
    public static float method_15363(float p0, float p1, float p2) { return p0 < p1 ? p1 : Math.min(p0, p2); } // clamp
    public static float method_15374(float p0) { return (float) Math.sin(p0); } // sin
    public static float method_15393(float p0) { return (float) method_15338(p0); } // wrapDegrees
    public static float method_16439(float p0, float p1, float p2) { return p1 + p0 * (p2 - p1); } // lerp
    public static double method_16436(double delta, double start, double end) { return start + delta * (end - start); } // lerp
    public static float method_17821(float p0, float p1, float p2) { return p1 + p0 * method_15393(p2 - p1); } // lerpAngleDegrees
}

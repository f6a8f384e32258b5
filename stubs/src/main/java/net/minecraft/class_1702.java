// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/player/HungerManager); not Minecraft itself.
package net.minecraft;

/** A player's food level (0..20) and saturation. */
public class class_1702 {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public int method_7586() { return foodLevel; } // getFoodLevel
    /**
     * This stub clamps the food level to 0..20 and, in the saturation setter below, saturation to
     * 0..food level. Minecraft's setters store the values as given.
     */
    public void method_7580(int foodLevel) { this.foodLevel = Math.max(0, Math.min(20, foodLevel)); } // setFoodLevel
    public float method_7589() { return saturationLevel; } // getSaturationLevel
    public void method_7581(float saturation) { this.saturationLevel = Math.max(0.0F, Math.min(foodLevel, saturation)); } // setSaturationLevel
    public boolean method_7587() { return foodLevel < 20; } // isNotFull
    public void method_7585(int nutrition, float saturation) { // add
        foodLevel = Math.min(20, foodLevel + nutrition);
        saturationLevel = Math.max(0.0F, Math.min(saturationLevel + saturation, foodLevel));
    }
    public void method_7584(class_2487 nbt) { // readNbt
        if (nbt.method_10545("foodLevel")) foodLevel = nbt.method_10550("foodLevel");
        Object s = class_1297.getTree(nbt, "foodSaturationLevel");
        if (s != null) saturationLevel = (float) class_1297.num(s);
    }
    public void method_7582(class_2487 nbt) { // writeNbt
        nbt.method_10569("foodLevel", foodLevel);
        class_1297.putTree(nbt, "foodSaturationLevel", saturationLevel);
    }
}

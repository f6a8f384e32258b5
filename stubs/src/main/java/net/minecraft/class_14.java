// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/ai/pathing/LandPathNodeMaker); not Minecraft itself.
package net.minecraft;

/** Walking cells: BLOCKED where the mob's body would hit a block, WALKABLE with a floor below, else OPEN. */
public class class_14 extends class_8 {
    @Override
    public class_7 method_25(class_9316 context, int x, int y, int z, class_1308 mob) { // getNodeType
        int cells = Math.max(1, (int) Math.ceil(mob.method_17682()));
        for (int i = 0; i < cells; i++) {
            class_2680 state = context.method_57622(new class_2338(x, y + i, z));
            if (state.method_51366()) return class_7.field_22;
            if (!canEnterOpenDoors && state.method_26164(class_3481.field_15494)) return class_7.field_22;
        }
        return context.method_57622(new class_2338(x, y - 1, z)).method_51366() ? class_7.field_12 : class_7.field_7;
    }
}

// Stand-in for Minecraft 1.21.1 (net/minecraft/structure/StrongholdGenerator); not Minecraft itself.
package net.minecraft;

/** The stronghold's pieces; the stand-in has the portal room. */
public class class_3421 {
    static final class_3773 PORTAL_ROOM = class_2378.method_10230(class_7923.field_41146, class_2960.method_60656("shpr"),
            (context, nbt) -> new class_3421.class_3428(nbt));

    public static class class_3428 extends class_3443 { // net/minecraft/structure/StrongholdGenerator$PortalRoom
        public class_3428(class_2487 nbt) {
            super(PORTAL_ROOM, nbt);
        }
        /** Stone brick walls, a lava pool, the ring of twelve frames (each with an eye one time in ten) and the portal when all have one. */
        @Override
        public void method_14931(class_5281 world, class_5138 accessor, class_2794 generator, class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) { // generate (StrongholdPortalRoomMixin target)
            class_2680 bricks = class_2246.byPath("stone_bricks").method_9564();
            method_14940(world, chunkBox, 0, 0, 0, 10, 7, 15, bricks, class_2246.field_10124.method_9564(), false);
            method_14940(world, chunkBox, 4, 1, 8, 6, 1, 11, bricks, class_2246.byPath("lava").method_9564(), false);
            class_2680 frame = class_2246.field_10398.method_9564();
            boolean all = true;
            int[][] ring = {{4, 8, 2}, {5, 8, 2}, {6, 8, 2}, {4, 12, 0}, {5, 12, 0}, {6, 12, 0}, {3, 9, 3}, {3, 10, 3}, {3, 11, 3}, {7, 9, 1}, {7, 10, 1}, {7, 11, 1}};
            class_2350[] facing = {class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039};
            for (int[] f : ring) {
                boolean eye = random.method_43057() > 0.9F;
                all &= eye;
                method_14917(world, frame.method_11657(class_2333.field_10954, facing[f[2]]).method_11657(class_2333.field_10958, eye), f[0], 3, f[1], chunkBox);
            }
            if (all) for (int x = 4; x <= 6; x++) for (int z = 9; z <= 11; z++) method_14917(world, class_2246.field_10027.method_9564(), x, 3, z, chunkBox);
        }
        @Override
        protected void method_14943(class_6625 context, class_2487 nbt) { } // writeNbt
    }
}

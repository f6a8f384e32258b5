// Stand-in for Minecraft 1.21.1 (net/minecraft/structure/NetherFortressGenerator); not Minecraft itself.
package net.minecraft;

/** The nether fortress's pieces; the stand-in builds its first piece, the bridge crossing. */
public class class_3390 {
    static final class_3773 BRIDGE_CROSSING = class_2378.method_10230(class_7923.field_41146, class_2960.method_60656("nebcr"),
            (context, nbt) -> new class_3390.class_3407(nbt));

    public static class class_3407 extends class_3443 { // net/minecraft/structure/NetherFortressGenerator$Start
        /** A 19x10x19 crossing at (x, 64, z) facing a random horizontal direction. */
        public class_3407(class_5819 random, int x, int z) {
            this(class_2350.class_2353.field_11062.method_10183(random), x, z);
        }
        private class_3407(class_2350 facing, int x, int z) {
            // Minecraft's start piece registers under its own start-piece type; here it shares
            // BRIDGE_CROSSING with the plain crossing.
            super(BRIDGE_CROSSING, 0, class_3443.method_35454(x, 64, z, facing, 19, 10, 19));
            method_14926(facing);
        }
        public class_3407(class_2487 nbt) {
            super(BRIDGE_CROSSING, nbt);
        }
        /** Two crossing bridges of nether bricks (decks at y 2..4, fenced), open above, pillars down from the centre. */
        @Override
        public void method_14931(class_5281 world, class_5138 accessor, class_2794 generator, class_5819 random, class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) { // generate
            class_2680 bricks = class_2246.field_10266.method_9564();
            class_2680 air = class_2246.field_10124.method_9564();
            method_14940(world, chunkBox, 7, 3, 0, 11, 4, 18, bricks, bricks, false);
            method_14940(world, chunkBox, 0, 3, 7, 18, 4, 11, bricks, bricks, false);
            method_14940(world, chunkBox, 8, 5, 0, 10, 7, 18, air, air, false);
            method_14940(world, chunkBox, 0, 5, 8, 18, 7, 10, air, air, false);
            // The railings here are plain nether bricks, where Minecraft places nether brick
            // fences with their side connections set.
            method_14940(world, chunkBox, 7, 5, 0, 7, 5, 7, bricks, bricks, false);
            method_14940(world, chunkBox, 7, 5, 11, 7, 5, 18, bricks, bricks, false);
            method_14940(world, chunkBox, 11, 5, 0, 11, 5, 7, bricks, bricks, false);
            method_14940(world, chunkBox, 11, 5, 11, 11, 5, 18, bricks, bricks, false);
            method_14940(world, chunkBox, 0, 5, 7, 7, 5, 7, bricks, bricks, false);
            method_14940(world, chunkBox, 11, 5, 7, 18, 5, 7, bricks, bricks, false);
            method_14940(world, chunkBox, 0, 5, 11, 7, 5, 11, bricks, bricks, false);
            method_14940(world, chunkBox, 11, 5, 11, 18, 5, 11, bricks, bricks, false);
            method_14940(world, chunkBox, 7, 2, 0, 11, 2, 18, bricks, bricks, false);
            method_14940(world, chunkBox, 0, 2, 7, 18, 2, 11, bricks, bricks, false);
            for (int x = 7; x <= 11; x++) for (int z = 7; z <= 11; z++) method_14936(world, bricks, x, 1, z, chunkBox);
        }
        @Override
        protected void method_14943(class_6625 context, class_2487 nbt) { } // writeNbt
    }
}

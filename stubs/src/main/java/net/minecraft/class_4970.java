// Stand-in for Minecraft 1.21.1 (net/minecraft/block/AbstractBlock); not Minecraft itself.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;

public abstract class class_4970 {
    protected final class_4970.class_2251 settings;

    protected class_4970(class_4970.class_2251 settings) {
        this.settings = settings;
    }

    protected boolean method_22358(class_2680 state, class_3611 fluid) { return state.method_45474() || !state.method_51366(); } // canBucketPlace
    protected abstract MapCodec<? extends class_2248> method_53969(); // getCodec

    /** A codec that builds the block from default settings (the block's own "properties" are not serialized). */
    protected static <B extends class_2248> MapCodec<B> method_54094(Function<class_4970.class_2251, B> blockFromSettings) { // createCodec
        return new MapCodec<>() {
            @Override
            public B decode(Map<String, Object> map) {
                return blockFromSettings.apply(class_4970.class_2251.method_9637());
            }

            @Override
            public void encode(B value, Map<String, Object> map) {
            }
        };
    }

    /** onUse: a block with a screen opens it, its handler on the server and the handled screen on the client. */
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) { // onUse
        // The game's base method opens nothing and passes. There, each block class's own override
        // opens its screen through the player on the server, and the client screen follows by
        // packet, instead of setting the handler field and the client screen directly as here.
        class_3908 factory = createScreenHandlerFactory(state, world, pos);
        if (factory == null) return class_1269.field_5811;
        class_1703 handler = factory.createMenu();
        if (!world.field_9236) {
            player.field_7512 = handler;
            return class_1269.field_21466;
        }
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        class_2561 title = class_2561.method_43471("block." + id.method_12836() + "." + id.method_12832());
        class_1661 inv = player.method_31548();
        class_310.method_1551().method_1507(handler instanceof class_1714 h ? new class_479(h, inv, title)
                : handler instanceof class_1720 h ? new class_489<>(h, inv, title) { } : new class_465<>(handler, inv, title) { });
        return class_1269.field_5812;
    }
    /**
     * The game's base method always gives the full cube; here the settings' shape function, or the
     * empty shape for air, takes its place.
     */
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { // getOutlineShape
        return settings.shape != null ? settings.shape.apply(state) : settings.air ? class_259.method_1073() : class_259.method_1077();
    }
    protected class_265 getCollisionShape(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return settings.collidable ? method_9530(state, world, pos, context) : class_259.method_1073();
    }
    protected void method_9548(class_2680 state, class_1937 world, class_2338 pos, class_1297 entity) { } // onEntityCollision
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) { return state; } // mirror
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) { return state; } // rotate
    /** The screen a player gets by using this block, or null when it opens none. */
    protected class_3908 createScreenHandlerFactory(class_2680 state, class_1937 world, class_2338 pos) { return null; }

    /** The screen of a block that opens one without a block entity holding it (crafting table, anvil ...). */
    static final class Screen implements class_3908 {
        final class_2248 block;

        Screen(class_2248 block) {
            this.block = block;
        }

        @Override
        public class_1703 createMenu() {
            // Built with no sync id, player inventory or player, unlike the game's factory method,
            // which takes all three.
            return block == class_2246.field_9980 ? new class_1714() : block instanceof class_2363 ? new class_1720() { } : new class_1703() { };
        }
    }

    /** The vanilla sound event {@code minecraft:<path>}. */
    static class_3414 sound(String path) {
        return class_3414.method_47908(class_2960.method_60656(path));
    }

    /** Moves the side properties (north/east/south/west connections) as the block turns or mirrors. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static class_2680 turnSides(class_2680 state, java.util.function.UnaryOperator<class_2350> turn) {
        class_2680 out = state;
        for (java.util.Map.Entry<class_2350, java.util.List<class_2769<?>>> e : class_2741.SIDES.entrySet()) {
            java.util.List<class_2769<?>> to = class_2741.SIDES.get(turn.apply(e.getKey()));
            for (int i = 0; i < to.size(); i++) {
                class_2769 from = e.getValue().get(i);
                if (state.method_28498(from)) out = out.method_11657((class_2769) to.get(i), (Comparable) state.method_11654(from));
            }
        }
        return out;
    }

    static class_2350 rotate(class_2350 dir, class_2470 rotation) {
        if (dir.method_10166().method_10178()) return dir;
        return switch (rotation) {
            case field_11463 -> dir.method_10170();
            case field_11464 -> dir.method_10153();
            case field_11465 -> dir.method_10160();
            default -> dir;
        };
    }

    static class_2350 mirror(class_2350 dir, class_2415 mirror) {
        return switch (mirror) {
            case field_11300 -> dir.method_10166() == class_2350.class_2351.field_11051 ? dir.method_10153() : dir;
            case field_11301 -> dir.method_10166() == class_2350.class_2351.field_11048 ? dir.method_10153() : dir;
            default -> dir;
        };
    }

    public static class class_2251 { // net/minecraft/block/AbstractBlock$Settings
        class_3620 mapColor = class_3620.field_16008;
        float hardness;
        float resistance;
        ToIntFunction<class_2680> luminance = state -> 0;
        class_2498 sounds = class_2498.field_11544;
        boolean collidable = true;
        boolean opaque = true;
        boolean dropsNothing;
        boolean replaceable;
        boolean air;
        class_3619 pistonBehavior = class_3619.field_15974;
        Function<class_2680, class_265> shape;
        class_3611 fluid;

        public class_4970.class_2251 method_22488() { opaque = false; return this; } // nonOpaque
        public class_4970.class_2251 method_31710(class_3620 p0) { mapColor = p0; return this; } // mapColor
        public class_4970.class_2251 method_42327() { dropsNothing = true; return this; } // dropsNothing
        public class_4970.class_2251 method_50012(class_3619 p0) { pistonBehavior = p0; return this; } // pistonBehavior
        public class_4970.class_2251 method_9626(class_2498 p0) { sounds = p0; return this; } // sounds
        public class_4970.class_2251 method_9629(float p0, float p1) { hardness = p0; resistance = Math.max(0.0F, p1); return this; } // strength
        public class_4970.class_2251 method_9631(java.util.function.ToIntFunction<class_2680> luminance) { this.luminance = luminance; return this; } // luminance
        public class_4970.class_2251 method_9634() { collidable = false; opaque = false; return this; } // noCollision
        public static class_4970.class_2251 method_9637() { return new class_4970.class_2251(); } // create

        class_4970.class_2251 air() { air = true; replaceable = true; return method_9634(); }
        class_4970.class_2251 replaceable() { replaceable = true; return this; }
        class_4970.class_2251 shape(Function<class_2680, class_265> shape) { this.shape = shape; opaque = false; return this; }
        class_4970.class_2251 fluid(class_3611 fluid) { this.fluid = fluid; return replaceable().method_9634(); }
        class_4970.class_2251 light(int level) { luminance = state -> level; return this; }
    }

    public abstract static class class_4971 extends class_2688<class_2248, class_2680> { // net/minecraft/block/AbstractBlock$AbstractBlockState
        protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) {
            super(block, entries);
        }
        private class_2680 self() { return (class_2680) this; }
        private class_4970.class_2251 settings() { return owner.settings; }
        @Override
        protected String ownerName() {
            class_2960 id = class_7923.field_41175 == null ? null : class_7923.field_41175.method_10221(owner);
            return id == null ? "unregistered:" + owner.getClass().getSimpleName().toLowerCase(java.util.Locale.ROOT) : id.toString();
        }
        public boolean method_26164(class_6862<class_2248> tag) { return tag.contains(owner); } // isIn
        public class_2680 method_26185(class_2415 p0) { return owner.method_9569(self(), p0); } // mirror
        public class_2680 method_26186(class_2470 p0) { return owner.method_9598(self(), p0); } // rotate
        public class_3908 method_26196(class_1937 p0, class_2338 p1) { return owner.createScreenHandlerFactory(self(), p0, p1); } // createScreenHandlerFactory
        public class_2248 method_26204() { return owner; } // getBlock
        /**
         * The side is ignored: this is true only when the whole collision shape is one full cube,
         * whereas the game tests just the face on that side, so a bottom slab's down side counts
         * there but not here.
         */
        public boolean method_26206(class_1922 p0, class_2338 p1, class_2350 p2) { return isFullCube(method_26220(p0, p1)); } // isSideSolidFullSquare
        public boolean method_26212(class_1922 p0, class_2338 p1) { return settings().collidable && isFullCube(method_26218(p0, p1)); } // isSolidBlock
        public int method_26213() { return settings().luminance.applyAsInt(self()); } // getLuminance
        public boolean method_26215() { return settings().air; } // isAir
        public boolean method_26216(class_1922 p0, class_2338 p1) { return settings().opaque && isFullCube(method_26218(p0, p1)); } // isOpaqueFullCube
        public class_265 method_26218(class_1922 p0, class_2338 p1) { return owner.method_9530(self(), p0, p1, class_3726.method_16194()); } // getOutlineShape
        public class_265 method_26220(class_1922 p0, class_2338 p1) { return owner.getCollisionShape(self(), p0, p1, class_3726.method_16194()); } // getCollisionShape
        public boolean method_26225() { return settings().opaque; } // isOpaque
        public class_3610 method_26227() { // getFluidState
            // The game's base method always gives the empty fluid and leaves fluid and waterlogged
            // blocks to their own classes; here a fluid block reports its fluid's default state
            // whatever its level, and any block whose WATERLOGGED property is true reports water.
            if (settings().fluid != null) return settings().fluid.method_15785();
            if (method_28498(class_2741.WATERLOGGED) && method_11654(class_2741.WATERLOGGED)) return class_3611.WATER.method_15785();
            return class_3611.EMPTY.method_15785();
        }
        public class_2498 method_26231() { return settings().sounds; } // getSoundGroup
        public boolean method_27852(class_2248 p0) { return owner == p0; } // isOf
        public boolean method_31709() { return owner.blockEntityFactory != null; } // hasBlockEntity
        public boolean method_45474() { return settings().replaceable; } // isReplaceable
        public boolean method_51366() { return owner != class_2246.field_10343 && !method_26220(null, null).method_1110(); } // blocksMovement
        /** The block's reaction to a player using it (what the host's {@code use x y z} calls). */
        public class_1269 onUse(class_1937 world, class_1657 player, class_3965 hit) { return owner.method_55766(self(), world, hit.method_17777(), player, hit); }
        /** An entity standing in or touching this block. */
        public void onEntityCollision(class_1937 world, class_2338 pos, class_1297 entity) { owner.method_9548(self(), world, pos, entity); }

        private static boolean isFullCube(class_265 shape) {
            return shape == class_259.method_1077() || !shape.method_1110()
                    && shape.method_1091(class_2350.class_2351.field_11048) <= 0 && shape.method_1105(class_2350.class_2351.field_11048) >= 1
                    && shape.method_1091(class_2350.class_2351.field_11052) <= 0 && shape.method_1105(class_2350.class_2351.field_11052) >= 1
                    && shape.method_1091(class_2350.class_2351.field_11051) <= 0 && shape.method_1105(class_2350.class_2351.field_11051) >= 1
                    && shape.method_1090().size() == 1;
        }
    }
}

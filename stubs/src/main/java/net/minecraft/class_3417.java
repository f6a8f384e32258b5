// Stand-in for Minecraft 1.21.1 (net/minecraft/sound/SoundEvents); not Minecraft itself.
package net.minecraft;

public final class class_3417 {
    private class_3417() {
    }

    /** The registered vanilla sound event with this id (registered on first use). */
    public static class_3414 of(String path) {
        class_2960 id = class_2960.method_60656(path);
        return ((class_2378.Simple<class_3414>) class_7923.field_41172).registerIfAbsent(id, class_3414.method_47908(id));
    }

    public static final class_3414 field_14541 = of("block.wooden_door.close"); // minecraft:block.wooden_door.close
    public static final class_3414 field_14664 = of("block.wooden_door.open"); // minecraft:block.wooden_door.open
    public static final class_3414 field_14562 = of("entity.zombie.attack_wooden_door"); // minecraft:entity.zombie.attack_wooden_door (UnexpectedServer knock on a door, high and soft)
    public static final class_3414 field_14808 = of("block.wood.hit"); // minecraft:block.wood.hit (UnexpectedServer knock on a door, loud and low)
    public static final class_3414 field_14573 = of("block.grass.step"); // minecraft:block.grass.step (step fallback when the floor is air)
    public static final class_3414 field_14921 = of("block.stone.step"); // minecraft:block.stone.step (step fallback when the floor is air)
    public static final class_3414 field_14608 = of("entity.enderman.death"); // minecraft:entity.enderman.death
    public static final class_3414 field_14797 = of("entity.enderman.hurt"); // minecraft:entity.enderman.hurt
    public static final class_3414 field_14621 = of("entity.zombie.step"); // minecraft:entity.zombie.step
    public static final class_3414 field_14633 = of("entity.skeleton.shoot"); // minecraft:entity.skeleton.shoot
    public static final class_3414 field_15151 = of("entity.arrow.hit"); // minecraft:entity.arrow.hit
    public static final class_3414 field_15170 = of("entity.spider.ambient"); // minecraft:entity.spider.ambient
    public static final class_3414 field_15174 = of("entity.zombie.ambient"); // minecraft:entity.zombie.ambient
    public static final class_3414 field_15057 = of("entity.creeper.primed"); // minecraft:entity.creeper.primed
    public static final class_3414 field_14703 = of("block.beacon.activate"); // minecraft:block.beacon.activate (reunion hug)
    public static final class_3414 field_43154 = of("block.amethyst_block.resonate"); // minecraft:block.amethyst_block.resonate (memory used; reunion hug)
    public static final class_3414 field_26942 = of("block.amethyst_cluster.break"); // minecraft:block.amethyst_cluster.break (reunion flash)
    public static final class_3414 field_26980 = of("block.amethyst_block.chime"); // minecraft:block.amethyst_block.chime (reunion, credits)
    public static final class_3414 field_14766 = of("block.fence_gate.open"); // minecraft:block.fence_gate.open
    public static final class_3414 field_14932 = of("block.wooden_trapdoor.open"); // minecraft:block.wooden_trapdoor.open
    public static final class_3414 field_14982 = of("block.chest.open"); // minecraft:block.chest.open
    public static final class_3414 field_17604 = of("block.barrel.open"); // minecraft:block.barrel.open
    public static final class_3414 field_14823 = of("block.chest.close"); // minecraft:block.chest.close
    public static final class_3414 field_14770 = of("entity.item_frame.remove_item"); // minecraft:entity.item_frame.remove_item (HouseMemory: took the rod)
    public static final class_3414 field_17481 = of("item.book.page_turn"); // minecraft:item.book.page_turn (loose page collected, "tilintar leve")
    public static final class_3414 field_17482 = of("item.book.put"); // minecraft:item.book.put (loose page collected)
    public static final class_3414 field_14778 = of("entity.player.small_fall"); // minecraft:entity.player.small_fall (SceneKit bump: "um som de queda")
    public static final class_3414 field_14879 = of("entity.enderman.teleport"); // minecraft:entity.enderman.teleport (vanish burst)
    public static final class_3414 field_15102 = of("block.fire.extinguish"); // minecraft:block.fire.extinguish (torch out, light out, peace-window mob removal)
    public static final class_3414 field_15197 = of("entity.item.pickup"); // minecraft:entity.item.pickup (COLETA: sound behind the player)
    public static final class_3414 field_19167 = of("block.bell.resonate"); // minecraft:block.bell.resonate (Kev/Dean gift burst)
    public static final class_3414 field_46934 = of("block.copper_bulb.turn_on"); // minecraft:block.copper_bulb.turn_on (house memory lamp lights up)
    public static final class_3414 field_38068 = of("entity.warden.heartbeat"); // minecraft:entity.warden.heartbeat
    public static final class_3414 field_14993 = of("block.fire.ambient"); // minecraft:block.fire.ambient (LightFx)
    public static final class_3414 field_15045 = of("block.beacon.ambient"); // minecraft:block.beacon.ambient (LightFx electric)
    public static final class_3414 field_19344 = of("block.beacon.deactivate"); // minecraft:block.beacon.deactivate (LightFx electric)
}

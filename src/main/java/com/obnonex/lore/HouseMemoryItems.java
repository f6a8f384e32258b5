/*
 * Registers the cave map item and builds a specially named fishing rod that is later recognised by
 * a boolean flag in its custom data tag. When the rod catches its first fish, that fish gets a
 * name, and a second flag is written into the rod so later catches are left alone. Using the map
 * on the server sends the player a house-map lore event whose value depends on the player's lore
 * pages.
 */
package com.obnonex.lore;

import com.obnonex.net.PenumbraPayloads.LoreEvent;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public final class HouseMemoryItems {
    private HouseMemoryItems() {}

    public static class_1792 CAVE_MAP;

    static void register() {
        // Repeated calls keep the first registered item and do not register the same id again.
        if (CAVE_MAP != null) return;
        CAVE_MAP = (class_1792) class_2378.method_10230((class_2378) class_7923.field_41178,
                class_2960.method_60655("penumbra", "mapa_caverna_gui"),
                new CaveMap(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8907).method_24359()));
    }

    /**
     * ROD_MARK identifies the rod, and ROD_FISHED records that it has already named a fish; both
     * are keys in the rod's custom data tag.
     */
    public static final String ROD_MARK = "penumbra:vara_do_gui";
    public static final String ROD_FISHED = "penumbra:peixe_dado";

    public static class_1799 rod() {
        class_1799 rod = new class_1799(class_1802.field_8378);
        class_2561 name = class_2561.method_43471("item.penumbra.vara_do_gui")
                .method_10862(class_2583.field_24360.method_10978(true).method_10977(class_124.field_1065));
        rod.method_57379(class_9334.field_49631, name);
        rod.method_57379(class_9334.field_49632, new class_9290(List.of(
                class_2561.method_43471("item.penumbra.vara_do_gui.tip1").method_10862(class_2583.field_24360.method_10978(true).method_10977(class_124.field_1080)),
                class_2561.method_43471("item.penumbra.vara_do_gui.tip2").method_10862(class_2583.field_24360.method_10978(true).method_10977(class_124.field_1080)))));
        class_2487 tag = new class_2487();
        tag.method_10556(ROD_MARK, true);
        rod.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        return rod;
    }

    public static boolean isRod(class_1799 stack) {
        // Any stack that is not this item type, or that lacks the custom data component or the
        // mark, is not the rod.
        if (stack == null || !stack.method_31574(class_1802.field_8378)) return false;
        class_9279 component = stack.method_57824(class_9334.field_49628);
        return component != null && component.method_57461().method_10577(ROD_MARK);
    }

    /** O primeiro peixe pescado com a vara ganha nome; a vara guarda que já deu o seu. */
    public static class_1799 firstFish(class_1799 rod, class_1799 caught) {
        // Non-rods, empty catches and items outside the fish tag are returned unchanged.
        if (!isRod(rod) || caught.method_7960() || !caught.method_31573(class_3489.field_15527)) return caught;
        class_9279 component = rod.method_57824(class_9334.field_49628);
        class_2487 tag = component.method_57461();
        // Once the flag is set, every later catch is returned without a name.
        if (tag.method_10577(ROD_FISHED)) return caught;
        tag.method_10556(ROD_FISHED, true);
        // The edited tag is wrapped and set on the rod again so the flag is stored on the stack
        // itself.
        rod.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        caught.method_57379(class_9334.field_49631, class_2561.method_43471("item.penumbra.vara_do_gui.peixe")
                .method_10862(class_2583.field_24360.method_10978(true).method_10977(class_124.field_1075)));
        return caught;
    }

    public static final class CaveMap extends class_1792 {
        public CaveMap(class_1792.class_1793 settings) { super(settings); }

        @Override
        public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
            class_1799 stack = user.method_5998(hand);
            // The event is sent only on the server side and only for server players.
            if (!world.field_9236 && user instanceof class_3222 p) {
                // Bit 2 of pages selects map part 1. For example, pages = 3 sends 1 and pages = 1
                // sends 0.
                boolean partTwo = (LoreServer.state(p).pages & 2) != 0;
                LoreServer.event(p, LoreEvent.HOUSE_MAP, p.method_33571(), partTwo ? 1 : 0);
            }
            // The held stack is returned unchanged, with success decided by the client-side flag.
            return class_1271.method_29237(stack, world.field_9236);
        }

        @Override
        public void method_7851(class_1799 stack, class_1792.class_9635 ctx, List<class_2561> tooltip, class_1836 type) {
            tooltip.add(class_2561.method_43471("item.penumbra.mapa_caverna_gui.tip")
                    .method_27695(class_124.field_1080, class_124.field_1056));
        }
    }
}

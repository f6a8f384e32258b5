package com.obnonex.client.screen;

import com.obnonex.PenumbraMain;
import com.obnonex.core.PenumbraDifficulty;
import com.obnonex.core.WorldDifficultyChoice;

import java.lang.reflect.Array;
import java.util.Arrays;

import net.minecraft.class_124;
import net.minecraft.class_1267;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_5317;
import net.minecraft.class_5676;
import net.minecraft.class_7919;
import net.minecraft.class_8087;
import net.minecraft.class_8100;
import net.minecraft.class_8130;

/**
 * Client-side wiring for the Create World menu: holds the difficulty choice,
 * offers it for the world once the server starts, decorates the vanilla widgets,
 * and pins locked options with their reason on hover.
 */
public final class CreateWorldPenumbra {

    /**
     * Stays NORMAL until onNewScreen runs. It is static, so it is shared by every screen.
     */
    private static PenumbraDifficulty choice = PenumbraDifficulty.NORMAL;

    private CreateWorldPenumbra() {}

    /** The default difficulty applies each time the screen opens. */
    public static void onNewScreen() {
        choice = PenumbraMain.config().defaultDifficulty();
    }

    public static PenumbraDifficulty choice() { return choice; }

    /**
     * Offer the chosen difficulty for the world once the integrated server starts.
     *
     * @param worldName the name of the world being started
     */
    public static void onStartServer(String worldName) {
        // The offer is stamped with the current wall-clock time in milliseconds.
        WorldDifficultyChoice.offer(worldName, choice, System.currentTimeMillis());
    }

    /**
     * Does lore mode lock the bonus chest? Only when lore is enabled and the
     * option is on.
     */
    public static boolean lockBonusChest() {
        return PenumbraMain.config().loreEnabled
                && PenumbraMain.config().loreBonusChest;
    }

    public static boolean lockStructures() {
        return PenumbraMain.config().loreEnabled;
    }

    /**
     * Always true, so Peaceful is always filtered and its lock note is always attached.
     */
    public static boolean lockPeaceful() { return true; }

    /**
     * Remove Peaceful from the difficulty list when the guard is on, so the
     * cycling button can never visit it.
     */
    public static Object[] filterDifficulties(Object[] all) {
        // Only the first element is checked. An empty array or one of another type is returned
        // unchanged.
        if (!lockPeaceful() || all.length == 0 || !(all[0] instanceof class_1267)) return all;
        return Arrays.stream(all)
                .filter(d -> d != class_1267.field_5801)
                .toArray(n -> (Object[]) Array.newInstance(
                        all.getClass().getComponentType(), n));
    }

    /**
     * The difficulty picker, as a vanilla cycling button; each value shows its
     * own tooltip.
     */
    public static class_5676<PenumbraDifficulty> difficultyButton(int width) {
        return class_5676.method_32606((PenumbraDifficulty d) ->
                class_2561.method_43471("penumbra.menu.difficulty." + d.id()))
            .method_32624(com.obnonex.core.PenumbraDifficulty.values())
            .method_32619(choice)
            .method_32618((d) -> class_7919.method_47407(
                    class_2561.method_43471("penumbra.menu.difficulty." + d.id() + ".tip")))
            .method_32617(0, 0, width, 20,
                class_2561.method_43471("penumbra.menu.difficulty"),
                (b, v) -> choice = v);
    }

    /**
     * Decorate the widgets a tab holds: note the Peaceful lock on the difficulty
     * button, warn on the flat world type, and lock what lore mode demands.
     */
    public static void decorate(Iterable<class_8087> tabs, class_8100 creator) {
        for (class_8087 tab : tabs) {
            // Single-element arrays let the lambda below update the last label, since it can only
            // capture effectively final locals. They are created per tab, so a label never carries
            // over into the next tab.
            final String[] last = new String[] {null};
            final class_8130[] label = new class_8130[] {null};
            tab.method_48612(w -> {
                if (w instanceof class_8130 t) {
                    // Labels that are not translatable text give a null key and match no option.
                    last[0] = key(t.method_25369());
                    label[0] = t;
                    return;
                }
                if (w instanceof class_5676<?> cb) {
                    decorateButton(cb, last[0], label[0], creator);
                }
                // A label only applies to the widget directly after it.
                last[0] = null;
                label[0] = null;
            });
        }
    }

    private static void decorateButton(class_5676<?> cb, String label, class_8130 labelWidget,
                                         class_8100 creator) {
        Object v = cb.method_32603();
        if (v instanceof class_1267 d && lockPeaceful()) {
            cb.method_47400(class_7919.method_47407(class_2561.method_43473()
                .method_10852(d.method_48556())
                .method_27693("\n\n")
                .method_10852(class_2561.method_43471("penumbra.menu.lock.peaceful")
                    .method_27692(class_124.field_1080))));
        } else if (v instanceof class_8100.class_8101 type) {
            // comp_1238() can be null here, and it is checked before method_40225 is called on it.
            if (type.comp_1238() != null
                    && type.comp_1238().method_40225(class_5317.field_25054)) {
                cb.method_47400(class_7919.method_47407(class_2561.method_43471(
                    "penumbra.menu.warn.flat")));
            }
        } else if (v instanceof Boolean && !creator.method_48729()) {
            // The two checks are independent, and each matches by the label's translation key.
            if ("selectWorld.bonusItems".equals(label) && lockBonusChest())
                lock(cb, labelWidget, "penumbra.menu.lock.bonusChest");
            if ("selectWorld.mapFeatures".equals(label) && lockStructures())
                lock(cb, labelWidget, "penumbra.menu.lock.structures");
        }
    }

    private static void lock(class_5676<?> cb, class_8130 label, String why) {
        cb.field_22763 = false;
        cb.method_47400(class_7919.method_47407(class_2561
            .method_43471("penumbra.menu.lock.title")
                .method_27692(class_124.field_1065)
            .method_27693("\n")
            .method_10852(class_2561.method_43471(why)
                .method_27692(class_124.field_1080))));

        // A locked widget's label is greyed out too.
        if (label != null) label.method_48978(0x7A7A7A);
    }

    private static String key(class_2561 t) {
        return t != null && t.method_10851() instanceof class_2588 tr ? tr.method_11022() : null;
    }
}

package com.obnonex.director;

import com.obnonex.PenumbraMain;
import com.obnonex.core.DreadKind;
import com.obnonex.core.TomActs;
import com.obnonex.core.TomHome;
import com.obnonex.glimpse.GlimpseServer;
import com.obnonex.lore.LoreServer;
import com.obnonex.world.PenumbraWorldData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2281;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2363;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3708;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Wires "the Tom at home" onto the server: the door jumpscare, the chest and
 * the bed, and the looks through a window, down a corridor or in dark glass.
 * Everything here runs on player time and only while the player is in a base.
 */
public final class TomHomeServer {

    private TomHomeServer() {}

    /** Per-player clocks, cached base evidence and the act waiting for its result. */
    static final class State {
        final TomHome.Clock clock = new TomHome.Clock();
        final TomHome.DoorClock door;
        /** Ticks the player has been online; every clock here reads this. */
        long playTicks;
        // refreshed every 40 ticks in onTick
        TomHome.Count count = new TomHome.Count();
        boolean base;
        boolean inside;
        class_2338 doorAt;
        class_2338 chestAt;
        class_2338 bedAt;
        TomHome.Kind pending;
        boolean chestForced;
        boolean bedForced;

        State(Random rnd) {
            this.door = new TomHome.DoorClock(rnd);
        }

        /** Player-time seconds: the ONLY clock the home feature reads. */
        double now() {
            // At 20 ticks a second, 1200 ticks read as 60.0 seconds.
            return playTicks / 20.0;
        }
    }

    private static final Map<UUID, State> STATES = new HashMap<>();
    private static final Random RND = new Random();
    private static long tick;

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(PerfServer.wrap("TomHomeServer", TomHomeServer::onTick));

        // A rejoining player gets a new State: playTicks restarts at 0 and every cooldown is
        // fresh.
        ServerPlayConnectionEvents.DISCONNECT
                .register((h, s) -> STATES.remove(h.field_14140.method_5667()));
        ServerLifecycleEvents.SERVER_STOPPING
                .register(s -> STATES.clear());

        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Only the main hand on the server is handled, so a single click is processed once and
            // not once per hand.
            if (world.field_9236 || hand != class_1268.field_5808) return class_1269.field_5811;
            if (!(player instanceof class_3222 p)) return class_1269.field_5811;
            // Sneaking with an item in hand uses the item rather than the block.
            if (player.method_5715() && !player.method_6047().method_7960())
                return class_1269.field_5811;
            // A failure here is logged and swallowed so that it can never break the player's block
            // use.
            try {
                onUse(p, (class_3218) world, hit.method_17777());
            } catch (RuntimeException e) {
                PenumbraMain.LOG.warn("Penumbra[casa] uso de bloco: {}", e.toString());
            }
            // Always PASS: this is not an interaction and must never eat one.
            return class_1269.field_5811;
        });

        EntitySleepEvents.START_SLEEPING.register((entity, pos) -> {
            if (entity instanceof class_3222 p) onSleep(p, pos);
        });
    }

    /** Whether {@code p} was standing in a base at the last check. */
    public static boolean inBase(class_3222 p) {
        State s = STATES.get(p.method_5667());
        return s != null && s.base;
    }

    static State state(class_3222 p) {
        // Each player gets an own Random seeded from the shared one, so door clock draws are per
        // player.
        return STATES.computeIfAbsent(p.method_5667(),
                k -> new State(new Random(RND.nextLong())));
    }

    static void log(class_3222 p, String fmt, Object... args) {
        PenumbraMain.LOG.info("Penumbra[casa] {} {}", p.method_5477().getString(),
                String.format(Locale.ROOT, fmt, args));
    }

    /** Is the feature currently allowed to act on this player. */
    static boolean on(class_3222 p) {
        return PenumbraMain.config().glimpseEnabled
                && p.method_5805()
                && !p.method_7337()
                && !p.method_7325()
                && LoreServer.hauntsNow(p)
                && !LoreServer.quietFor(p);
    }

    // ---------- door: the only Tom at home that can hunt --------------------

    /** A block was used: doors, chests and crafting blocks matter here. */
    static void onUse(class_3222 p, class_3218 w, class_2338 pos) {
        class_2680 st = w.method_8320(pos);
        if (!(st.method_26204() instanceof class_2323) || !st.method_26164(class_3481.field_15494)) {
            // Not a door: chests and crafting blocks.
            State s = state(p);
            boolean chest = st.method_26204() instanceof class_2281
                    || st.method_26204() instanceof class_3708;
            if (chest && on(p)) {
                // Opening a chest counts as a task as well.
                UnexpectedServer.onTask(p, "baú");
                // The forced flag is spent on the first chest opened while the feature is on,
                // whether or not the act then fires. A forced chest skips the base, cooldown and
                // chance checks.
                boolean forced = s.chestForced;
                s.chestForced = false;
                if (forced
                        || (s.base && s.clock.ready(TomHome.Kind.CHEST,
                                PenumbraWorldData.profile(), s.now()))) {
                    boolean night = w.method_8597().comp_642() && w.method_23886();
                    if (forced || RND.nextDouble() < TomHome.chestChance(
                            PenumbraWorldData.profile(), night)) {
                        fire(p, s, TomHome.Kind.CHEST, TomActs.Act.CHEST,
                                pos.method_10062(), "abriu um baú na base");
                    }
                }
            } else if (st.method_27852(class_2246.field_9980)
                    || st.method_26204() instanceof class_2363) {
                // Using a crafting table or a furnace counts as a task.
                UnexpectedServer.onTask(p, "fabricando");
            }
            return;
        }
        // Both halves of a door resolve to one position, lower. doorAt, roomBehind and the log
        // then agree whichever half was clicked.
        class_2338 lower = st.method_11654(class_2323.field_10946)
                == class_2756.field_12609 ? pos.method_10074() : pos;
        // st is read before the use is applied. A false field_10945 here means this click is the
        // one that opens the door.
        boolean opening = !st.method_11654(class_2323.field_10945);
        if (!opening) {
            // Closing a door is reported on its own.
            UnexpectedServer.onDoorClosed(p, w, lower);
            return;
        }
        if (!on(p)) return;

        State s = state(p);
        boolean due = s.door.onOpen(s.now(), JumpscareServer.enabled());
        // The ambush only gets the door when the door clock did not claim it.
        boolean ambush = !due && TomAmbushServer.doorMoment(p);
        if (!due && !ambush) return;

        // Every exit from here on gives back the claim to whichever side made it: the ambush or
        // the door clock, never both.
        if (!roomBehind(w, p, lower)) {
            // No room behind: there is nothing for him to walk out into.
            if (ambush) TomAmbushServer.refund(p, "porta sem lugar do outro lado");
            else s.door.refund(s.now());
            log(p, "porta: ele viria, mas não há lugar do outro lado");
            return;
        }
        // The jumpscare has to be granted first; if the director refuses, the
        // door opens and nothing follows.
        if (!DreadDirector.jumpscare(p, ambush ? "tom_emboscada_door" : "tom_porta",
                "abriu a porta")) {
            if (ambush) TomAmbushServer.refund(p, "diretor de medo: não agora");
            else s.door.refund(s.now());
            return;
        }
        // anchorFor(DOOR) reads doorAt, so it is set before the act starts. On failure only
        // pending is cleared.
        s.doorAt = lower;
        s.pending = TomHome.Kind.DOOR;
        if (GlimpseServer.homeAct(p, TomActs.Act.DOOR, lower, true,
                ambush ? "emboscada: abriu a porta" : "abriu a porta")) {
            log(p, "porta %s: ele está do outro lado (jumpscare%s)", lower.method_23854(),
                    ambush ? ", emboscada" : "");
            if (ambush) TomAmbushServer.doorFired(p);
        } else {
            if (ambush) TomAmbushServer.refund(p, "o Tom está ocupado");
            else s.door.refund(s.now());
            s.pending = null;
        }
    }

    static void onSleep(class_3222 p, class_2338 bed) {
        if (!on(p)) return;
        State s = state(p);
        // As with the chest, the forced flag is used up on the first sleep while the feature is
        // on, even if fire refuses.
        boolean forced = s.bedForced;
        s.bedForced = false;
        if (!forced && !s.clock.ready(TomHome.Kind.BED, PenumbraWorldData.profile(), s.now())) return;
        if (!forced && RND.nextDouble() >= TomHome.bedChance(PenumbraWorldData.profile())) return;
        fire(p, s, TomHome.Kind.BED, TomActs.Act.BED, bed.method_10062(), "deitou");
    }

    /**
     * The order matters. The clock is only marked fired after glimpse readiness, the director and
     * homeAct have all accepted, so a refusal at any step costs no cooldown.
     */
    private static boolean fire(class_3222 p, State s, TomHome.Kind k, TomActs.Act act,
                                class_2338 anchor, String why) {
        if (!GlimpseServer.ready(p)) return false;
        if (!DreadDirector.request(p, DreadKind.HOME, 60.0,
                "tom_casa_" + k.name().toLowerCase(Locale.ROOT))) return false;
        if (!GlimpseServer.homeAct(p, act, anchor, false, why)) return false;
        s.clock.fired(k, s.now());
        // pending tells onResult which clock to refund when this act goes unseen.
        s.pending = k;
        if (k == TomHome.Kind.CHEST) s.chestAt = anchor;
        if (k == TomHome.Kind.BED) s.bedAt = anchor;
        log(p, "%s (%s) em %s", k.pt, why,
                anchor == null ? "-" : anchor.method_23854());
        return true;
    }

    /** Called when an act ends; an act that was not seen gives its cooldown back. */
    public static void onResult(class_3222 p, TomActs.Act a, boolean seen) {
        State s = state(p);
        TomHome.Kind k = s.pending;
        // pending is cleared on every result. A second result for the same act therefore finds
        // null and refunds nothing.
        s.pending = null;
        log(p, "ato %s: %s", a.pt, seen ? "VISTO" : "não aconteceu");
        if (seen || k == null) return;
        // The door has its own clock, so its cooldown is refunded there. Every other kind goes
        // back to the shared clock.
        if (k == TomHome.Kind.DOOR) s.door.refund(s.now());
        else s.clock.refund(k);
    }

    // ---------- look: a window, the corridor --------------------------------

    private static void onTick(MinecraftServer server) {
        tick++;
        for (class_3222 p : server.method_3760().method_14571()) {
            State s = state(p);
            // playTicks goes up on every tick, before the stagger skips the rest. The player
            // clocks keep running between the 40-tick checks.
            s.playTicks++;
            // Staggered per player, once every 40 ticks.
            if ((tick + (p.method_5628() & 31)) % 40 != 0) continue;

            class_3218 w = p.method_51469();
            s.count = count(w, p.method_24515());
            // base is only refreshed on the staggered check, so inBase can be up to 40 ticks old.
            s.base = TomHome.isBase(s.count);
            // sky access through the head's own column, the one question that
            // separates the kitchen from the cave it was built against.
            s.inside = !w.method_8311(class_2338.method_49638(p.method_33571()));

            if (!s.base || !on(p) || !GlimpseServer.ready(p)) continue;
            boolean night = w.method_8597().comp_642() && w.method_23886();
            // Only at night.
            if (!night || RND.nextDouble() >= TomHome.lookChance(PenumbraWorldData.profile())) continue;
            look(p, s, w, false);
        }
    }

    /** One attempt at an at-home look. Returns whether something fired. */
    static boolean look(class_3222 p, State s, class_3218 w, boolean force) {
        class_2338 win = window(w, p, false);
        class_2338 glass = window(w, p, true);
        class_2338 hall = corridor(w, p);

        TomHome.Kind k = TomHome.chooseLook(true, s.inside,
                win != null, hall != null, glass != null, RND);
        if (k == null) return false;
        // force skips only the cooldown. chooseLook can still find nothing to look at.
        if (!force && !s.clock.ready(k, PenumbraWorldData.profile(), s.now())) return false;

        return switch (k) {
            case WINDOW -> fire(p, s, k, TomActs.Act.WINDOW, win, "olhou para a janela");
            case REFLECT -> fire(p, s, k, TomActs.Act.REFLECT, glass, "vidro escuro");
            case CORRIDOR -> fire(p, s, k, TomActs.Act.CORRIDOR, hall, "corredor da base");
            default -> false;
        };
    }

    /** The anchor block an act wants. Window, glass and corridor are looked up
     *  again; door and chest are the remembered ones; the bed is where the
     *  player sleeps. */
    public static class_2338 anchorFor(class_3222 p, TomActs.Act a) {
        class_3218 w = p.method_51469();
        State s = state(p);
        return switch (a) {
            case WINDOW -> window(w, p, false);
            case REFLECT -> window(w, p, true);
            case CORRIDOR -> corridor(w, p);
            case DOOR -> s.doorAt;
            case CHEST -> s.chestAt;
            case BED -> p.method_18398().orElse(p.method_26280());
            default -> null;
        };
    }

    // ---------- world archaeology -------------------------------------------

    /** Count the evidence of a base around the player: 8 blocks sideways,
     *  3 down and 4 up. */
    static TomHome.Count count(class_3218 w, class_2338 c) {
        TomHome.Count n = new TomHome.Count();
        // The box is 17 x 8 x 17, so 2312 block reads per count.
        for (class_2338 q : class_2338.method_10097(c.method_10069(-8, -3, -8), c.method_10069(8, 4, 8))) {
            class_2680 st = w.method_8320(q);
            if (st.method_26215()) continue;
            var block = st.method_26204();
            if (block instanceof class_2244) n.beds++;
            else if (block instanceof class_2281 || block instanceof class_3708) n.chests++;
            else if (block instanceof class_2323) {
                // Only the field_12607 half is counted, so each door counts once, like the beds
                // below.
                if (st.method_11654(class_2323.field_10946) == class_2756.field_12607) n.doors++;
            } else if (st.method_27852(class_2246.field_9980)) n.tables++;
            else if (block instanceof class_2363) n.furnaces++;
            else if (TomHome.built(class_7923.field_41175.method_10221(block).method_12832()))
                n.placed++;
        }
        // Integer division: three bed halves in the box (one bed cut by the edge) count as 1.
        n.beds /= 2; // two halves of one bed
        return n;
    }

    static boolean glass(class_2680 st) {
        return !st.method_26215() && class_7923.field_41175.method_10221(st.method_26204())
                .method_12832().contains("glass");
    }

    /** The block on the far side of a pane: where the Tom would actually be
     *  standing, and therefore the only side worth testing freedom on. */
    public static class_2338 outside(class_2338 glass, class_243 eye) {
        // The dominant horizontal axis decides the far side, and ties go to x. Example: glass at
        // x=10, z=3 and the eye at x=7.2, z=3.9 give dx=3.3, dz=-0.4, so the far side is x=11,
        // z=3.
        double dx = glass.method_10263() + 0.5 - eye.field_1352;
        double dz = glass.method_10260() + 0.5 - eye.field_1350;
        if (Math.abs(dx) >= Math.abs(dz)) return glass.method_10069(dx > 0 ? 1 : -1, 0, 0);
        return glass.method_10069(0, 0, dz > 0 ? 1 : -1);
    }

    /** The glass block a look anchors on, or null. With {@code reflect} only
     *  close panes nearly straight ahead, with a free dark block behind them,
     *  seen from inside, count. */
    static class_2338 window(class_3218 w, class_3222 p, boolean reflect) {
        class_243 eye = p.method_33571();
        class_243 look = p.method_5828(1f);
        class_2338 c = class_2338.method_49638(eye);
        boolean inside = !w.method_8311(c);
        List<TomHome.Pane> panes = new ArrayList<>();
        List<class_2338> at = new ArrayList<>();
        // A reflection searches 11 x 5 x 11 = 605 blocks. A window searches 29 x 5 x 29 = 4205.
        int r = reflect ? 5 : 14;
        for (class_2338 q : class_2338.method_10097(c.method_10069(-r, -2, -r), c.method_10069(r, 2, r))) {
            class_2680 st = w.method_8320(q);
            if (!glass(st)) continue;
            class_243 to = class_243.method_24953(q).method_1020(eye);
            double d = to.method_1033();
            // The dot product of two unit vectors can drift slightly past ±1, and acos would then
            // give NaN. The clamp keeps the angle within 0..180 degrees.
            double ang = Math.toDegrees(Math.acos(
                    Math.max(-1, Math.min(1, to.method_1029().method_1026(look)))));
            class_2338 out = outside(q, eye);
            boolean free = !w.method_8320(out).method_26216(w, out)
                    && !glass(w.method_8320(out));
            boolean dark = w.method_22339(out) <= 7;
            if (reflect) {
                // A reflection needs a close pane, nearly straight ahead,
                // with a free dark block behind it.
                if (d < 1.5 || d > 5.0 || ang > 30 || !free || !dark || !inside) continue;
                // Every filter is already enforced above, so reflect panes enter with a fixed
                // distance of 4.0 and all flags true. Among them only the angle differs.
                panes.add(new TomHome.Pane(4.0, ang, true, true, true));
            } else panes.add(new TomHome.Pane(d, ang, free, dark, inside));
            // at stays index-aligned with panes, so the index chooseWindow returns maps straight
            // back to a position. A negative index means no pane.
            at.add(q.method_10062());
        }
        int i = TomHome.chooseWindow(panes);
        return i < 0 ? null : at.get(i);
    }

    /** The far end of a roofed, dark corridor ahead of the player, or null. */
    static class_2338 corridor(class_3218 w, class_3222 p) {
        class_243 look = p.method_5828(1f);
        // Only the horizontal part of the look counts; looking straight up or
        // down finds nothing.
        double h = Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350);
        // For a unit look vector, a horizontal part under 0.3 is a pitch steeper than about 72.5
        // degrees.
        if (h < 0.3) return null;
        double ux = look.field_1352 / h, uz = look.field_1350 / h;
        class_2338 feet = p.method_24515();
        class_2338 last = null;
        int roofed = 0;
        for (int i = 1; i <= 20; i++) {
            class_2338 q = class_2338.method_49637(
                    p.method_23317() + ux * i, feet.method_10264(), p.method_23321() + uz * i);
            // a wall or a drop ends the hall
            if (w.method_8320(q).method_51366()
                    || w.method_8320(q.method_10084()).method_51366()
                    || !w.method_8320(q.method_10074()).method_51366()) break;
            // Roofed steps are counted anywhere along the walk, not in a row. Five of up to 20 are
            // enough.
            if (!w.method_8311(q.method_10086(2))) roofed++;
            last = q.method_10062();
        }
        // This compares squared distance, so 49 is seven blocks. last stays null when the very
        // first step is blocked.
        if (last == null || last.method_10262(feet) < 49) return null; // under seven blocks away
        if (roofed < 5) return null; // open to the sky is not a corridor
        if (w.method_22339(last) > 9) return null; // the far end has to be dark
        return last;
    }

    /** A door is worth opening only if there is room behind it, or the jump
     *  scare has nowhere to come out. */
    static boolean roomBehind(class_3218 w, class_3222 p, class_2338 door) {
        // Only the side away from the player's eye is tested, and it must be open two blocks high.
        class_2338 other = outside(door, p.method_33571());
        return !w.method_8320(other).method_51366()
                && !w.method_8320(other.method_10084()).method_51366();
    }

    // ---------- command -----------------------------------------------------

    /**
     * Forces one of the home acts for the player, or prints the current status.
     */
    public static void command(class_3222 p, String what) {
        State s = state(p);
        class_3218 w = p.method_51469();
        s.count = count(w, p.method_24515());
        s.base = TomHome.isBase(s.count);
        s.inside = !w.method_8311(class_2338.method_49638(p.method_33571()));
        // A null argument and any unknown word both print the status.
        String k = what == null ? "status" : what.trim().toLowerCase(Locale.ROOT);
        switch (k) {
            case "porta" -> {
                s.door.allowNow(s.now());
                say(p, "casa: a próxima porta aberta é o susto ("
                        + (JumpscareServer.enabled() ? "Pesadelo/Só Terror" : "este perfil não tem") + ")");
            }
            case "janela" -> say(p, "casa janela: " + (fire(p, s, TomHome.Kind.WINDOW,
                    TomActs.Act.WINDOW, window(w, p, false), "comando") ? "ok" : "sem janela"));
            case "corredor" -> say(p, "casa corredor: " + (fire(p, s, TomHome.Kind.CORRIDOR,
                    TomActs.Act.CORRIDOR, corridor(w, p), "comando") ? "ok" : "sem corredor"));
            case "reflexo" -> say(p, "casa reflexo: " + (fire(p, s, TomHome.Kind.REFLECT,
                    TomActs.Act.REFLECT, window(w, p, true), "comando") ? "ok" : "sem vidro"));
            // The refund clears the chest cooldown, and the flag then skips the base check and the
            // chance roll.
            case "bau", "baú" -> { s.clock.refund(TomHome.Kind.CHEST); s.chestForced = true;
                say(p, "casa: o próximo baú aberto traz o Tom"); }
            case "cama" -> { s.clock.refund(TomHome.Kind.BED); s.bedForced = true;
                say(p, "casa: a próxima vez que deitar, ele está ao lado"); }
            default -> say(p, String.format(Locale.ROOT,
                    "casa: %s, base %s, dentro %s; porta em %.0fs",
                    s.count, s.base ? "sim" : "não", s.inside ? "sim" : "não",
                    Math.max(0.0, s.door.next() - s.now())));
        }
    }

    static void say(class_3222 p, String m) {
        p.method_43496(class_2561.method_43470(m)
                .method_27692(class_124.field_1063));
        log(p, m);
    }
}

/*
 * Turns each player's recent activity into inputs for an UnexpectedScares director and carries out
 * the scares it picks. Event hooks stamp tick counts into a per-player State kept in STATES, keyed
 * by UUID and dropped on disconnect or server stop; onTask and onDoorClosed add the crafting and
 * door stamps when other code calls them. On every server tick the shared counter advances and any
 * due knock plays; once a second per player the inputs are gathered, the director is stepped and
 * its pick is run. A pick must be approved by DreadDirector before execute performs it, and each
 * refusal or failure goes back to the director with a reason.
 */
package com.obnonex.director;

import com.obnonex.PenumbraMain;
import com.obnonex.core.DreadKind;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.core.UnexpectedScares;
import com.obnonex.lore.LoreServer;
import com.obnonex.sanity.SanityServer;
import com.obnonex.world.PenumbraWorldData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_2302;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2473;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.server.MinecraftServer;

/**
 * Runs the {@link UnexpectedScares} director. Hooks player events to
 * feed it (mining, crafting, planting, door closing), gathers its
 * {@link UnexpectedScares.Inputs} once a second, and executes the few
 * scares that have nothing to track (client effects, one server-side
 * door reopen, a knock sequence of 3-4 knocks on the base door).
 */
public final class UnexpectedServer {
    private UnexpectedServer() {}

    /** FX ids sent to the client. */
    public static final String FX_TOM_INV = "unx_tom_inv";
    public static final String FX_FACE_BLOCK = "unx_face_block";
    public static final String FX_GUI_TUNNEL = "unx_gui_tunnel";

    /**
     * Shared source for knock counts and gaps, and for seeding each player's director so every
     * State gets its own Random stream.
     */
    private static final Random RND = new Random();

    /**
     * Holds one player's director, its reused Inputs, and timestamps measured in the shared tick
     * counter; knocks holds absolute tick times and knockIdx is the next one to play.
     */
    static final class State {
        final UnexpectedScares dir =
                new UnexpectedScares(new Random(RND.nextLong()));
        final UnexpectedScares.Inputs in = new UnexpectedScares.Inputs();
        /**
         * Starting far in the past keeps the 160-tick activity windows closed at first, and makes
         * sinceScare and sinceStrong read 5000 s before any scare has happened.
         */
        long minedAt = -10_000, craftedAt = -10_000, plantedAt = -10_000;
        long scareAt = -100_000, strongAt = -100_000;
        class_2338 closedDoor;
        class_3218 closedWorld;
        long closedAt = -1;
        // pending knock sequence on the base door
        class_2338 knockDoor;
        long[] knocks;
        int knockIdx;
    }

    /**
     * Entries are created lazily by state(), removed when a player disconnects, and all cleared
     * when the server stops.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    /**
     * Counts END_SERVER_TICK calls; every State stamp is compared against it. It is not reset on
     * server stop, although STATES is.
     */
    private static long tick;

    /**
     * Meant to run once at startup; a second call would register each hook again and advance tick
     * twice per server tick.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(
                PerfServer.wrap("UnexpectedServer",
                        UnexpectedServer::onTick));

        // Removing by the player's UUID means a rejoin starts with a fresh State and a new
        // director.
        ServerPlayConnectionEvents.DISCONNECT.register(
                (h, s) -> STATES.remove(h.field_14140.method_5667()));
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> STATES.clear());

        // MINED: counts as mining for 8 s.
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, st, be) -> {
            // Only class_3222 players get a stamp; other player types are ignored.
            if (player instanceof class_3222 p) {
                state(p).minedAt = tick;
            }
        });

        // PLANTED: placing a crop or sapling block item from the main hand.
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Only a main-hand use counts, and only when world.field_9236 is false.
            if (!world.field_9236 && hand == class_1268.field_5808
                    && player instanceof class_3222 p) {
                var held = player.method_6047().method_7909();
                // The held item must place a block of type class_2302 or class_2473, the crop and
                // sapling blocks named above.
                if (held instanceof class_1747 bi
                        && (bi.method_7711() instanceof class_2302
                        || bi.method_7711() instanceof class_2473)) {
                    state(p).plantedAt = tick;
                }
            }
            // The same result is returned on every path; the hook only records plantedAt.
            return class_1269.field_5811;
        });
    }

    /**
     * Creates the State on first access, so commands and scare callbacks can use it before the
     * player's first tick.
     */
    static State state(class_3222 p) {
        return STATES.computeIfAbsent(p.method_5667(), k -> new State());
    }

    static void log(class_3222 p, String line) {
        PenumbraMain.LOG.info("Penumbra[inesperado] {} {}",
                p.method_5477().getString(), line);
    }

    /**
     * Records an executed scare for the player and passes it on to
     * {@code SurviveServer}; a strong one is also tracked separately.
     */
    public static void onScare(class_3222 p, boolean strong) {
        SurviveServer.onScare(p);
        State s = state(p);
        s.scareAt = tick;
        if (strong) s.strongAt = tick;
    }

    /** Age of the player's last scare, in seconds. */
    static double sinceScareS(class_3222 p) {
        // Example: scareAt 1000 and tick 1300 give (1300 - 1000) / 20 = 15.0 s.
        return (tick - state(p).scareAt) / 20.0;
    }

    /** CRAFTED: the player just did a task. */
    public static void onTask(class_3222 p, String what) {
        // The what argument is ignored; only the time matters, and in.crafting stays true for 160
        // ticks (8 s) after.
        state(p).craftedAt = tick;
    }

    /** A door just closed behind the player. */
    public static void onDoorClosed(class_3222 p, class_3218 w,
                                    class_2338 lower) {
        State s = state(p);
        // Overwrites any earlier door, so only the most recently closed door is remembered.
        s.closedDoor = lower.method_10062();
        s.closedWorld = w;
        s.closedAt = tick;
    }

    private static void onTick(MinecraftServer server) {
        // Incremented before use, so the first tick seen is 1.
        tick++;
        for (class_3222 p : server.method_3760().method_14571()) {
            State s = state(p);
            // Knocks are checked every tick, before the once-a-second gate, so their short gaps of
            // 6 to 19 ticks play on time.
            knock(p, s);
            // Staggers players across the second using the low 4 bits of the entity id. Example:
            // id 37 gives 5, so that player is evaluated when tick is 15, 35, 55 and so on.
            if ((tick + (p.method_5628() & 15)) % 20 != 0) continue;

            gather(p, s);
            // step may return null when nothing is chosen; the director's log is drained on every
            // evaluation, picked or not.
            UnexpectedScares.Pick k = s.dir.step(s.in);
            if (k != null) run(p, s, k.kind());
            for (String l : s.dir.drainLog()) log(p, l);
        }
    }

    /* ---- inputs ---- */

    static void gather(class_3222 p, State s) {
        // Overwrites fields of the player's reused Inputs object in place, so each step reads the
        // snapshot taken just before it.
        PenumbraConfig c = PenumbraMain.config();
        UnexpectedScares.Inputs in = s.in;
        class_3218 w = p.method_51469();
        class_2338 eye = class_2338.method_49638(p.method_33571());
        boolean sky = w.method_8597().comp_642();

        in.profile = PenumbraWorldData.profile();
        // enabled needs at least one of the three features on, method_5805 true, and both
        // method_7337 and method_7325 false.
        in.enabled = (c.sanityEnabled || c.glimpseEnabled
                || c.crawlerEnabled)
                && p.method_5805() && !p.method_7337() && !p.method_7325();
        in.quiet = LoreServer.quietFor(p)
                || PenumbraWorldData.choicePending()
                || DreadDirector.silent(p);
        // One haunt check gates both the inventory and GUI scares; each also needs its own feature
        // flag.
        boolean haunts = LoreServer.hauntsNow(p);
        in.tomHaunts = haunts && c.glimpseEnabled;
        in.guiHaunts = haunts && c.crawlerEnabled;

        // Dimensions without sky light never report night. For cave, with a sea level of 63 a
        // sky-lit player counts only below y 55 and when method_8311 is false at the eye; without
        // sky light any eye block with light 7 or less counts.
        in.night = sky && w.method_23886();
        // sky-lit dimensions count as cave when sealed off the open sky
        // AND more than 8 blocks below sea level;
        in.cave = sky ? (!w.method_8311(eye)
                && p.method_23318() < w.method_8615() - 8)
                : w.method_22339(eye) <= 7;     // no sky: darkness counts
        in.inBase = TomHomeServer.inBase(p);

        // The tunnel scan only runs for players already counted as in a cave.
        in.tunnel = in.cave && tunnel(w, p) != null;

        // 160 ticks is 8 s: a block mined at tick 1000 keeps mining true through tick 1160.
        in.mining = tick - s.minedAt <= 160;
        in.crafting = tick - s.craftedAt <= 160;
        in.planting = tick - s.plantedAt <= 160;

        in.closedDoor = closedDoorReady(p, s);
        // baseDoor scans 29 × 7 × 29 = 5887 positions, so it is only called when the player is
        // already in base.
        in.baseDoor = in.inBase && baseDoor(w, p) != null;

        in.sinceScare = (tick - s.scareAt) / 20.0;
        in.sinceStrong = (tick - s.strongAt) / 20.0;
    }

    /**
     * The door the player closed is still shut, at least 3 s old (forgotten
     * after 30 s), the player is at least 3 blocks from it and alone.
     */
    static boolean closedDoorReady(class_3222 p, State s) {
        // A door closed in another world is ignored but kept, so it can count again if the player
        // returns within 30 s.
        if (s.closedDoor == null || s.closedWorld != p.method_51469()) {
            return false;
        }
        // Example: closed at tick 500 and checked at 570 gives age 70, past the 60-tick minimum;
        // the distance test compares a squared distance with 9.0, that is 3 blocks.
        long age = tick - s.closedAt;
        // 600 ticks is 30 s; only this branch forgets the door here.
        if (age > 600) {
            s.closedDoor = null;        // stale
            return false;
        }
        class_2680 st = s.closedWorld.method_8320(s.closedDoor);
        // If the block is no longer a class_2323, or its field_10945 property is true, the check
        // fails but the door is kept.
        if (!(st.method_26204() instanceof class_2323)
                || st.method_11654(class_2323.field_10945)) {
            return false;
        }
        // ≥ 3 s closed, player ≥ 3 blocks away
        return age >= 60 && s.closedDoor.method_19770(p.method_19538()) >= 9.0
                && alone(p, 32);
    }

    /** No other player within {@code r} blocks. */
    static boolean alone(class_3222 p, double r) {
        // Compares squared distance with r * r, and players in other worlds never count; for r =
        // 32 any other player under 1024 squared blocks breaks solitude.
        for (class_3222 o : p.method_5682().method_3760()
                .method_14571()) {
            if (o != p && o.method_37908() == p.method_37908()
                    && o.method_5858(p) < r * r) {
                return false;
            }
        }
        return true;
    }

    /**
     * The far end of an open two-high run along the look direction (up to
     * 30 blocks), if it is at least 12 blocks away and dark.
     */
    static class_2338 tunnel(class_3218 w, class_3222 p) {
        // h is the horizontal length of the look vector; dividing x and z by it makes step i land
        // i blocks out horizontally, at the player's feet height.
        class_243 look = p.method_5828(1f);
        double h = Math.sqrt(look.field_1352 * look.field_1352
                + look.field_1350 * look.field_1350);
        if (h < 0.4) return null;           // looking up/down: no tunnel
        class_2338 last = null;
        // Starts 2 blocks out and stops at the first position where the block or the one above
        // passes method_51366; last is the final open position before that.
        for (int i = 2; i <= 30; i++) {
            class_2338 q = class_2338.method_49637(
                    p.method_23317() + look.field_1352 / h * i, p.method_23318(),
                    p.method_23321() + look.field_1350 / h * i);
            if (w.method_8320(q).method_51366()
                    || w.method_8320(q.method_10084()).method_51366()) {
                break;
            }
            last = q;
        }
        if (last == null) return null;
        // Compares squared distance, so a run ending 10 blocks out (100 < 144) is rejected.
        if (last.method_10262(p.method_24515()) < 12 * 12.0) return null;
        // Light above 7 counts as lit, the same threshold the skyless cave rule uses.
        if (w.method_22339(last) > 7) return null;
        return last.method_10062();
    }

    /**
     * The nearest closed wooden door (lower half) within 14 blocks
     * horizontally and 3 vertically, at least 2 blocks away.
     */
    static class_2338 baseDoor(class_3218 w, class_3222 p) {
        // The box includes both corners; d is squared, so 4.0 means at least 2 blocks away.
        class_2338 c = p.method_24515();
        class_2338 best = null;
        double bd = Double.MAX_VALUE;
        for (class_2338 q : class_2338.method_10097(
                c.method_10069(-14, -3, -14), c.method_10069(14, 3, 14))) {
            class_2680 st = w.method_8320(q);
            // The half test keeps a two-block door from being counted twice; since only a strictly
            // smaller distance replaces best, ties keep the first door found.
            if (st.method_26204() instanceof class_2323
                    && st.method_26164(class_3481.field_15494)
                    && st.method_11654(class_2323.field_10946) == class_2756.field_12607
                    && !st.method_11654(class_2323.field_10945)) {
                double d = q.method_10262(c);
                if (d >= 4.0 && d < bd) {
                    bd = d;
                    best = q.method_10062();
                }
            }
        }
        return best;
    }

    /* ---- execution ---- */

    static void run(class_3222 p, State s, UnexpectedScares.Kind k) {
        // Example: KNOCK yields the type string inesperado_knock.
        String type = "inesperado_"
                + k.name().toLowerCase(Locale.ROOT);
        boolean ok;
        // Every pick needs DreadDirector's approval first: the face scare goes through its
        // jumpscare call, the inventory and GUI scares pay SIGHTING's cost, and every other kind
        // pays PRESENCE's cost.
        switch (k) {
            // a jumpscare through the director too
            case FACE_IN_BLOCK -> ok = DreadDirector.jumpscare(p, type,
                    "minerando");
            case TOM_INVENTORY, GUI_TUNNEL -> ok = DreadDirector
                    .request(p, DreadKind.SIGHTING, DreadKind.SIGHTING.cost,
                            type);
            default -> ok = DreadDirector
                    .request(p, DreadKind.PRESENCE, DreadKind.PRESENCE.cost,
                            type);
        }
        // A refusal is reported to the director as a failure with a reason, not dropped silently.
        if (!ok) {
            s.dir.onFailed(k, "o diretor de medo disse não agora");
            return;
        }
        String failed = execute(p, s, k);
        if (failed != null) {
            s.dir.onFailed(k, failed);
            return;
        }
        // A success counts as a non-strong scare and costs half the profile's scareShock in
        // sanity; a scareShock of 10 costs 5.
        onScare(p, false);
        SanityServer.lose(p, s.in.profile.scareShock * 0.5);
    }

    /** @return null on success, otherwise why it fell flat */
    static String execute(class_3222 p, State s,
                          UnexpectedScares.Kind k) {
        // Shared by run and by the dev command; a non-null result is the reason text passed to
        // onFailed.
        class_3218 w = p.method_51469();
        switch (k) {
            case FACE_IN_BLOCK, TOM_INVENTORY, GUI_TUNNEL -> {
                // The three client-side kinds differ only in the FX id sent; a false return from
                // send is reported as a client without Penumbra.
                String fx = k == UnexpectedScares.Kind.TOM_INVENTORY
                        ? FX_TOM_INV
                        : k == UnexpectedScares.Kind.FACE_IN_BLOCK
                        ? FX_FACE_BLOCK : FX_GUI_TUNNEL;
                if (!HorrorFxServer.send(p, fx, 1.0f)) {
                    return "cliente sem Penumbra";
                }
                log(p, "armado no cliente: " + k.pt);
                return null;
            }
            case DOOR_REOPENS -> {
                // Checks the door again because it may have changed since gather ran, or the dev
                // command may have forced this kind.
                if (s.closedDoor == null
                        || s.closedWorld != w) {
                    return "nenhuma porta fechada";
                }
                class_2680 st = w.method_8320(s.closedDoor);
                if (!(st.method_26204() instanceof class_2323 db)
                        || st.method_11654(class_2323.field_10945)) {
                    return "a porta mudou";
                }
                // The door is forgotten after opening so the same closing cannot trigger a second
                // reopen.
                db.method_10033(null, w, st, s.closedDoor, true);
                log(p, "a porta que ele fechou abriu sozinha em "
                        + s.closedDoor.method_23854());
                s.closedDoor = null;
                return null;
            }
            case KNOCK -> {
                // Searches again at run time instead of reusing the result from gather.
                class_2338 door = baseDoor(w, p);
                if (door == null) return "nenhuma porta da base";
                // schedule the knocks; a longer pause before the last one
                s.knockDoor = door;
                int n = 3 + RND.nextInt(2);       // 3-4 knocks
                s.knocks = new long[n];
                long t = tick;
                // Each knock is the previous time plus 6 to 8 ticks, except 14 to 19 before the
                // last. With n = 4 and gaps 7, 6, 17 the times are t, t+7, t+13, t+30. The first
                // plays on the next tick, since knock() already ran this tick.
                for (int i = 0; i < n; i++) {
                    s.knocks[i] = t;
                    t += i == n - 2 ? 14 + RND.nextInt(6)
                            : 6 + RND.nextInt(3);
                }
                s.knockIdx = 0;
                log(p, "batida na porta da base em "
                        + door.method_23854());
                return null;
            }
        }
        return "?";
    }

    private static void knock(class_3222 p, State s) {
        // Plays at most one knock per tick; the schedule is cleared on the call after the last
        // knock.
        if (s.knocks == null) return;
        if (s.knockIdx >= s.knocks.length) {
            s.knocks = null;
            return;
        }
        if (tick < s.knocks[s.knockIdx]) return;
        s.knockIdx++;
        // The sound point lies 45% of the way from the door centre toward the block
        // TomHomeServer.outside returns, and 0.6 higher, so the knock sits on the far side of the
        // door.
        class_2338 out = TomHomeServer.outside(s.knockDoor, p.method_33571());
        class_243 at = class_243.method_24953(s.knockDoor)
                .method_35590(class_243.method_24953(out), 0.45)
                .method_1031(0, 0.6, 0);
        // Each knock layers two sounds: a quiet one with pitch between 1.55 and 1.65, and one at
        // full volume with pitch 0.6.
        ScareServer.sound(p, class_3417.field_14562,
                at, 0.32f, 1.55f + RND.nextFloat() * 0.10f,
                class_3419.field_15245);
        ScareServer.sound(p, class_3417.field_14808,
                at, 1.0f, 0.6f, class_3419.field_15245);
    }

    /* ---- dev command ---- */

    public static void command(class_3222 p, String arg) {
        // Refreshes the inputs first so fits() and execute see current conditions.
        State s = state(p);
        gather(p, s);
        UnexpectedScares.Kind k = UnexpectedScares.Kind.parse(arg);
        // An unknown argument lists the director's state and every kind, marking those that don't
        // fit here now.
        if (k == null) {
            StringBuilder b = new StringBuilder(s.dir.describe())
                    .append(" | tipos:");
            for (var x : UnexpectedScares.Kind.values()) {
                b.append(' ').append(x.id())
                        .append(UnexpectedScares.fits(x, s.in)
                                ? "" : "(não cabe aqui)");
            }
            TomHomeServer.say(p, b.toString());
            return;
        }
        // This path skips DreadDirector and run, so a success brings no onScare record and no
        // sanity loss.
        s.dir.force(k, s.in.profile);
        String failed = execute(p, s, k);
        if (failed != null) s.dir.onFailed(k, failed);
        for (String l : s.dir.drainLog()) log(p, l);
        TomHomeServer.say(p, "inesperado " + k.id() + ": "
                + (failed == null ? "ok" : failed));
    }

    static String describe(class_3222 p) {
        // With a plain %s pattern, the result is simply the director's describe() text.
        return String.format(Locale.ROOT, "%s",
                state(p).dir.describe());
    }
}

package com.obnonex.sanity;

import com.obnonex.PenumbraMain;
import com.obnonex.core.EnvContext;
import com.obnonex.core.GroupDirector;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.core.PlayerPrefs;
import com.obnonex.core.SanityBand;
import com.obnonex.core.SanityHooks;
import com.obnonex.core.SanityModel;
import com.obnonex.core.SanityState;
import com.obnonex.director.GroupServer;
import com.obnonex.director.NightmareServer;
import com.obnonex.director.PerfServer;
import com.obnonex.net.PenumbraPayloads;
import com.obnonex.world.PenumbraWorldData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1321;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2587;
import net.minecraft.class_2619;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_3481;
import net.minecraft.class_3922;
import net.minecraft.class_3924;
import net.minecraft.class_3988;
import net.minecraft.class_4174;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * The server half of sanity: the sampler and the authority. Every 20 ticks per
 * player it gathers a {@link SanityModel.Inputs} snapshot from the player's world
 * and feeds it to the model; on a change or a cadence it syncs value + band to the
 * client. Direct losses come through {@link #lose}.
 */
public final class SanityServer {
    private SanityServer() {}

    public static final AttachmentType<SanityState> STATE = AttachmentRegistry.builder()
            .persistent(SanityState.CODEC)
            .initializer(SanityState::new)
            .buildAndRegister(class_2960.method_60655("penumbra", "sanity"));

    // Entity ranges (blocks).
    static final double COMPANY_RANGE = 16.0;
    static final double ALONE_RANGE = 24.0;
    static final double MONSTER_RANGE = 20.0;
    static final double PET_RANGE = 8.0;

    // Restore detection ranges (blocks).
    static final int BED_RANGE = 12;
    static final int FIRE_RANGE = 6;
    static final int MUSIC_RANGE = 16;

    // Harsh places: Abyss, tight tunnel, Deep Dark.
    static final int HARSH = EnvContext.mask(EnvContext.ABYSS,
            EnvContext.TIGHT_TUNNEL, EnvContext.DEEP_DARK);

    /** Per-player server runtime (transient; not persisted). */
    static final class Runtime {
        float lastHealth = -1f;
        int lastFood = -1;
        boolean sleeping;
        boolean wokeFull, wokeNap;
        int mealNut;
        float mealSat;
        /**
         * Half of Long.MIN_VALUE, so tick minus this stays a huge positive number. With
         * Long.MIN_VALUE itself the subtraction would overflow to a negative value and pass the
         * "within 60 ticks" checks.
         */
        long mealTick = Long.MIN_VALUE / 2;   // far in the past
        /** Latest client-sampled context (EnvContext bits) + the tick it was updated at. */
        int contextFlags;
        float stare;
        int heard;
        /**
         * Same half-minimum start, so perception counts as stale until the first packet arrives.
         */
        long perceptionTick = Long.MIN_VALUE / 2;

        /** Monster entity ids seen in the previous sample vs this one (for "new monster"). */
        Set<Integer> seen = new HashSet<>(), seenNow = new HashSet<>();

        /**
         * Starting values that never match real ones, so the first sync is always due.
         */
        float sentValue = -100f;
        int sentBand = -1;
        long sentTick;

        /** Next server tick to emit a Broken hook on, or -1 if not yet rolled for this Broken stint. */
        long nextMonsterHook = -1;
    }

    private static final Map<UUID, Runtime> RT = new HashMap<>();
    private static final SanityModel.Inputs IN = new SanityModel.Inputs();
    private static final Random RND = new Random();
    private static long tick;
    static final int HELD_LIGHT_MAX = 4;

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(PerfServer.wrap("SanityServer", SanityServer::onTick));
        ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> RT.remove(h.field_14140.method_5667()));
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> RT.clear());
        ServerPlayConnectionEvents.JOIN.register((h, sender, server) -> {
            Runtime r = RT.computeIfAbsent(h.field_14140.method_5667(), u -> new Runtime());
            r.sentBand = -1; // force a sync on first cadence
        });
        ServerPlayerEvents.AFTER_RESPAWN.register((oldP, newP, alive) -> {
            SanityState old = oldP.getAttached(STATE);
            // STATE is not set to copy on death, so the old player's state is copied over here by
            // hand.
            SanityState s = old == null ? new SanityState() : old.copy();
            if (!alive) {
                // Full death: respawn with at least 60 sanity.
                s.value = Math.max(s.value, 60.0);
                s.band = SanityBand.next(s.band, s.value);
            }
            newP.setAttached(STATE, s);
            Runtime r = RT.get(newP.method_5667());
            // lastHealth is reset so the respawn health change is not read as damage. sentBand -1
            // forces a resync.
            if (r != null) { r.lastHealth = -1f; r.sentBand = -1; }
        });

        ServerPlayNetworking.registerGlobalReceiver(PenumbraPayloads.Perception.ID, (p, ctx) -> {
            Runtime r = RT.computeIfAbsent(ctx.player().method_5667(), u -> new Runtime());
            // Keeps only as many low bits as there are EnvContext constants. With 6 constants the
            // mask is 63, and any higher bits from the client are dropped.
            int all = (1 << EnvContext.values().length) - 1;     // trust only known bits
            r.contextFlags = p.contextFlags() & all;
            // Sanitize: NaN/negative/absurd client values can't NaN or poison the model.
            r.stare = Float.isFinite(p.stareSeconds())
                    ? Math.max(0f, Math.min(60f, p.stareSeconds())) : 0f;
            // Reported sounds add up across packets until the next sample clears them, capped at
            // 4. Negative counts add nothing.
            r.heard = Math.max(0, Math.min(4, r.heard + Math.max(0, p.ownSounds())));
            r.perceptionTick = tick;
        });

        ServerPlayNetworking.registerGlobalReceiver(PenumbraPayloads.SanitySet.ID, (p, ctx) -> {
            class_3222 pl = ctx.player();
            // Requests from players below permission level 2 who are not operators are ignored
            // silently.
            if (!pl.method_5687(2) && !ctx.server().method_19466(pl.method_7334())) return;
            set(pl, p.value());
        });
    }

    public static SanityState state(class_3222 player) {
        SanityState s = player.getAttached(STATE);
        if (s == null) { s = new SanityState(); player.setAttached(STATE, s); }
        return s;
    }

    /** Set sanity to an explicit value (operator request); recomputes band + syncs. */
    public static void set(class_3222 player, double value) {
        SanityState s = state(player);
        // The float cast also catches doubles too large for a float: 1e300 becomes infinite and is
        // treated as 100. Non-finite values must be checked first because Math.min and Math.max
        // pass NaN through.
        s.value = Math.max(0, Math.min(100, Float.isFinite((float) value) ? value : 100.0));
        s.band = SanityBand.of(s.value);
        Runtime rt = RT.computeIfAbsent(player.method_5667(), u -> new Runtime());
        sync(player, s, rt, true);
    }

    /** Latest (fresh) client-sampled context flags, or 0 if stale/unknown. */
    public static int contextFlags(class_3222 player) {
        Runtime rt = RT.get(player.method_5667());
        // Client flags count for 60 ticks (3 s) after the last packet.
        return (rt != null && tick - rt.perceptionTick < 60) ? rt.contextFlags : 0;
    }

    /**
     * Lose sanity directly. The loss is damped at the low end by
     * {@link SanityModel#lowDamp}.
     */
    public static void lose(class_3222 player, double amount) {
        // Written as !(amount > 0) so NaN is rejected along with zero and negative amounts.
        if (!(amount > 0) || !PenumbraMain.config().sanityEnabled) return;
        if (player.method_7337() || player.method_7325()) return;
        SanityState s = state(player);
        s.value = Math.max(0, s.value - amount * SanityModel.lowDamp(s.value));
        s.shaken = SanityModel.SHAKEN_SECONDS;               // a sudden shock: briefly Shaken
        SanityBand before = s.band;
        // Stepped from the old band, so a direct loss can reach Broken.
        s.band = SanityBand.next(s.band, s.value);           // allow going Broken here
        Runtime rt = RT.computeIfAbsent(player.method_5667(), u -> new Runtime());
        hooks(player, s, rt, before);
        sync(player, s, rt, true);
    }

    // ---------- tick ----------

    private static void onTick(MinecraftServer server) {
        tick++;
        PenumbraConfig c = PenumbraMain.config();
        for (class_3222 player : server.method_3760().method_14571()) {
            Runtime rt = RT.computeIfAbsent(player.method_5667(), u -> new Runtime());
            watchEveryTick(player, rt);
            // Players are spread over the 20-tick cycle by the low 4 bits of their entity id, so
            // each still samples once per 20 ticks but not all on the same tick. An id of 37 gives
            // offset 5, so it samples on ticks 15, 35, 55 and so on.
            if ((tick + (player.method_5628() & 15)) % 20 != 0) continue;
            SanityState s = state(player);

            if (c.sanityEnabled && !player.method_7337() && !player.method_7325()) {
                // One shared Inputs is reset for each player, so no field carries over from the
                // previous player.
                gather(player, rt, IN.reset());
                SanityBand before = s.band;
                PlayerPrefs prefs = GroupServer.prefs(player);
                // The model is stepped once per 20-tick sample, hence the step of 1.0.
                com.obnonex.core.SanityModel.step(s, IN,
                        new com.obnonex.core.SanityModel.Tuning(
                                com.obnonex.world.PenumbraWorldData.effective().sanity(),
                                prefs.sanityDrainSpeed(), prefs.sanityRiseSpeed()), 1.0);
                hooks(player, s, rt, before);
            }
            // Sync runs even when sanity is off or the player is exempt, so the client keeps
            // getting the cadence sync.
            sync(player, s, rt, false);
        }
    }

    /** Cheap every-tick triggers: feed/sleep edges. */
    private static void watchEveryTick(class_3222 player, Runtime rt) {
        if (player.method_6115()) {
            class_4174 food = player.method_6030().method_57824(class_9334.field_50075);
            if (food != null) { rt.mealNut = food.comp_2491(); rt.mealSat = food.comp_2492(); rt.mealTick = tick; }
        }
        boolean sleeping = player.method_6113();
        if (rt.sleeping && !sleeping) {
            long tod = player.method_51469().method_8532() % 24000;
            // Waking with time-of-day below 2000 counts as a full night's sleep. Any other wake is
            // a nap.
            if (tod < 2000) rt.wokeFull = true;   // morning → full sleep
            else rt.wokeNap = true;               // interrupted → nap
        }
        rt.sleeping = sleeping;
    }

    /** Build the snapshot. */
    private static void gather(class_3222 player, Runtime rt, SanityModel.Inputs in) {
        class_3218 world = player.method_51469();
        class_2338 eye = class_2338.method_49638(player.method_33571());
        boolean hasSky = world.method_8597().comp_642();
        in.light = world.method_22339(eye);
        in.blockLight = world.method_8314(class_1944.field_9282, eye);
        // Carry a held torch/lantern into the light level, or a player carrying
        // light reads as "dark" and never earns the calm.
        in.light = Math.max(in.light, heldLight(player));
        boolean skyVisible = hasSky && world.method_8311(eye);
        boolean night = hasSky && world.method_23886();
        int top = world.method_8624(class_2902.class_2903.field_13197, eye.method_10263(), eye.method_10260());
        // Client-sampled facts (fresh = sent recently): underground, forest, harsh place.
        boolean perceptionFresh = tick - rt.perceptionTick < 60;
        int flags = perceptionFresh ? rt.contextFlags : 0;
        in.covered = (flags & EnvContext.UNDERGROUND) != 0 || (hasSky
                ? (!skyVisible && (top - eye.method_10264() > 6) && world.method_8314(class_1944.field_9284, eye) == 0)
                : true); // no-sky dims are always "under a roof"
        in.harshPlace = (flags & HARSH) != 0;
        // Forest at night: the client flag is authoritative when fresh; otherwise fall
        // back to a server-side canopy probe so the server can stand on its own.
        in.forestNight = (flags & EnvContext.FOREST_NIGHT.bit()) != 0
                || (!perceptionFresh && night && denseCanopy(world, eye));
        // Night-outside only when the sky is actually open; narrow "bright safe day".
        in.nightOutside = night && skyVisible;
        in.dayOutside = hasSky && !night && skyVisible && !world.method_8546();
        in.stareSeconds = perceptionFresh ? rt.stare : 0;
        in.ownSoundsHeard = rt.heard;
        rt.heard = 0;                                   // report-and-clear each sample

        // Entities in range: friends, pets, and monsters inside the facing cone.
        boolean company = false, notAlone = false, pet = false;
        int monsters = 0, fresh = 0;
        rt.seenNow.clear();
        class_243 look = player.method_5828(1f);
        List<class_1297> around = world.method_8333(player, new class_238(eye).method_1014(ALONE_RANGE), class_1297::method_5805);
        for (class_1297 e : around) {
            // Every entity in the box counts toward "not alone". Only pets, company and monsters
            // are also held to distance, so a friend in a box corner up to about 41.6 blocks away
            // (24 × √3) still counts.
            if (!e.method_5680(player)) continue;
            double d = e.method_5739(player);
            boolean friend = e instanceof class_3988
                    || (e instanceof class_1321 t && t.method_6181() && t.method_6171(player))
                    || (e instanceof class_1657 pl && !pl.method_7325());
            if (friend) {
                notAlone = true;
                if (e instanceof class_1321 t && t.method_6181() && d <= PET_RANGE) pet = true;
                if (d <= COMPANY_RANGE) company = true;
            } else if (e instanceof class_1569 && d <= MONSTER_RANGE) {
                class_243 to = e.method_33571().method_1020(player.method_33571()).method_1029();
                // A dot product above 0.35 puts the monster within about 69.5° of the look
                // direction, if both vectors are unit length.
                if (to.method_1026(look) > 0.35 && player.method_6057(e)) {
                    monsters++;
                    rt.seenNow.add(e.method_5628());
                    // Counted as new when absent from the previous sample. A monster that leaves
                    // view and comes back counts as new again.
                    if (!rt.seen.contains(e.method_5628())) fresh++;
                }
            }
        }
        // The two sets are swapped rather than reallocated. seenNow is cleared at the start of the
        // next sample.
        Set<Integer> t = rt.seen; rt.seen = rt.seenNow; rt.seenNow = t;
        in.monstersSeen = monsters; in.monstersNew = fresh;
        in.companyNear = company; in.petNear = pet; in.alone = !notAlone;
        // Group layer: nearby companion → stronger calm; far from group → more fragile.
        in.friendsNear = com.obnonex.director.GroupServer.friendNear(player);
        in.groupFarMult = com.obnonex.core.GroupDirector.sanityFarMult(
                com.obnonex.world.PenumbraWorldData.profile(),
                com.obnonex.director.GroupServer.farFromGroup(player));

        // Block-entity scan over the 3x3 chunks around the eye.
        boolean bed = false, fire = false, music = false;
        int cx = eye.method_10263() >> 4, cz = eye.method_10260() >> 4;
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            var ch = world.method_14178().method_21730(cx + dx, cz + dz);
            // Unloaded chunks are skipped, so a bed or fire in one reads as absent.
            if (ch == null) continue;
            for (class_2586 be : ch.method_12214().values()) {
                // Squared distances are compared to squared ranges, for example bed 12 → 144, so
                // no square root is taken.
                double d2 = be.method_11016().method_10262(eye);
                if (!bed && be instanceof class_2587 && d2 <= BED_RANGE * BED_RANGE) bed = true;
                else if (!fire && be instanceof class_3924 && d2 <= FIRE_RANGE * FIRE_RANGE) {
                    class_2680 st = be.method_11010();
                    fire = st.method_28498(class_3922.field_17352) && st.method_11654(class_3922.field_17352);
                } else if (!music && be instanceof class_2619 j && d2 <= MUSIC_RANGE * MUSIC_RANGE) {
                    music = j.method_60784().method_60754();
                }
            }
        }
        in.fireNear = fire; in.musicNear = music;
        // Home needs no visible sky, block light of at least 10 and a bed within 12 blocks.
        in.home = !skyVisible && in.blockLight >= 10 && bed;   // sheltered + lit + bed nearby

        // Health/food deltas since the last sample.
        float hp = player.method_6032();
        // Only drops count as damage. The -1 start skips the first sample.
        if (rt.lastHealth >= 0 && hp < rt.lastHealth) in.damage = rt.lastHealth - hp;
        rt.lastHealth = hp;
        int food = player.method_7344().method_7586();
        in.food = food;
        // A meal counts only if the food level rose and eating was last seen within 60 ticks (3
        // s), so food gained other ways brings no meal bonus.
        if (rt.lastFood >= 0 && food > rt.lastFood && tick - rt.mealTick <= 60) {
            in.mealNutrition = rt.mealNut; in.mealSaturation = rt.mealSat;
        }
        rt.lastFood = food;

        // Awake-time pressure.
        in.ticksAwake = player.method_14248().method_15025(class_3468.field_15419.method_14956(class_3468.field_15429));

        in.wokeFull = rt.wokeFull; in.wokeNap = rt.wokeNap;
        rt.wokeNap = false; rt.wokeFull = false;       // consume (these feed the model below)

        in.nightmare = (in.wokeFull || in.wokeNap) && com.obnonex.director.NightmareServer.sleptBadly(player);
        // Whole days since world time zero, at 24000 ticks a day.
        in.day = world.method_8532() / 24000;
    }

    /** Light strength from a light-emitting block item held in either hand (0 = none). */
    private static int heldLight(class_3222 player) {
        int best = 0;
        for (class_1799 st : new class_1799[]{
                player.method_6047(), player.method_6079()}) {
            if (st.method_7909() instanceof class_1747 bi)
                best = Math.max(best, bi.method_7711().method_9564().method_26213());
        }
        // Map raw luminance to a 0..HELD_LIGHT_MAX strength.
        return best >= 10 ? HELD_LIGHT_MAX : best >= 6 ? 2 : 0;
    }

    /** Server-side fallback for "dense canopy": a few short leaf-probes straight up. */
    private static boolean denseCanopy(class_3218 world, class_2338 eye) {
        var pos = new class_2338.class_2339();
        int hits = 0;
        // Five columns, the centre and 3 blocks out each way, each probed up to 12 blocks above
        // the eye. Only the first leaf in a column counts, and 3 of the 5 must hit.
        for (int[] off : new int[][]{{0, 0}, {3, 0}, {-3, 0}, {0, 3}, {0, -3}}) {
            for (int y = 1; y <= 12; y++) {
                pos.method_10103(eye.method_10263() + off[0], eye.method_10264() + y, eye.method_10260() + off[1]);
                if (world.method_8320(pos).method_26164(class_3481.field_15503)) { hits++; break; }
            }
        }
        return hits >= 3;
    }

    /** Fire band hooks on entry to a more severe band; roll the 30–90 s Broken cadence. */
    private static void hooks(class_3222 player, SanityState s, Runtime rt, SanityBand before) {
        // Only a move to a later band that is HAUNTED or beyond fires this hook. Ordinal order is
        // taken as severity order, so reordering SanityBand changes when hooks fire.
        if (s.band.ordinal() > before.ordinal() && s.band.ordinal() >= SanityBand.HAUNTED.ordinal())
            SanityHooks.fireServer(player.method_5667(), s.value, s.band, false);
        if (s.band == SanityBand.BROKEN) {
            // The first Broken hook is scheduled, not fired at once: 30 + 0..60 seconds, which is
            // 600 to 1800 ticks. Leaving Broken resets this to -1, so each new stint rolls again.
            if (rt.nextMonsterHook < 0) rt.nextMonsterHook = tick + 20L * (30 + RND.nextInt(61));
            if (tick >= rt.nextMonsterHook) {
                rt.nextMonsterHook = tick + 20L * (30 + RND.nextInt(61));
                SanityHooks.fireServer(player.method_5667(), s.value, s.band, true);
            }
        } else {
            rt.nextMonsterHook = -1;
        }
    }

    private static void sync(class_3222 player, SanityState s, Runtime rt, boolean force) {
        boolean due = force || rt.sentBand != s.band.ordinal()
                || Math.abs(rt.sentValue - s.value) >= 0.5 || tick - rt.sentTick >= 100;
        if (due && ServerPlayNetworking.canSend(player, PenumbraPayloads.SanitySync.ID)) {
            ServerPlayNetworking.send(player,
                    new PenumbraPayloads.SanitySync((float) s.value, s.band.ordinal(), PenumbraWorldData.effective().ordinal()));
            rt.sentValue = (float) s.value; rt.sentBand = s.band.ordinal(); rt.sentTick = tick;
        }
    }
}

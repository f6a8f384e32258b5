package com.obnonex.director;

import com.obnonex.PenumbraMain;
import com.obnonex.core.DreadKind;
import com.obnonex.core.EnvContext;
import com.obnonex.core.FearBudget;
import com.obnonex.core.ReactionMeter;
import com.obnonex.core.SanityState;
import com.obnonex.core.ScareLearning;
import com.obnonex.lore.LoreServer;
import com.obnonex.net.PenumbraPayloads;
import com.obnonex.sanity.SanityServer;
import com.obnonex.world.PenumbraWorldData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * THE MIND. Owns every player's {@link FearBudget} (persistent, {@code copyOnDeath}),
 * decides which perceived event is allowed right now ({@link #decide}), measures the
 * REACTION that follows granted events ({@link ReactionMeter} vs the pre-window
 * ring filled by the ticker), adapts the weights ({@link ScareLearning}) and narrates
 * it all to the server log.
 *
 * <p>This class holds state and policy: budget accounting, the per-second step,
 * the measurement windows and the {@code /penumbra medo} status. Of its own it only
 * sends small cues to the client (measurement, silence, ambient tokens and alarms).
 */
public final class DreadDirector {

    /** Attached budget: persistent, survives death. */
    public static final AttachmentType<FearBudget> STATE = AttachmentRegistry.builder()
            .persistent(FearBudget.CODEC)
            .copyOnDeath()
            .initializer(FearBudget::new)
            .buildAndRegister(class_2960.method_60655("penumbra", "dread"));

    /** Seeds each player's own random stream. */
    private static final Random RND = new Random();
    /**
     * Keyed by player UUID. live() creates entries on first use, disconnect removes them, and
     * server stop clears them all. The network receiver posts to the server thread before it
     * touches this map.
     */
    private static final Map<UUID, Live> LIVE = new HashMap<>();
    /**
     * Raised once per END_SERVER_TICK. Every "ticks since" check in this class counts against it,
     * and it is not reset when the server stops.
     */
    private static long tick;

    /** Max ticks a sighting measurement waits for {@code onSeen}. */
    static final int SEEN_WAIT_TICKS = 40 * 20;

    private DreadDirector() {}

    /** Wires the director into the server events. */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(PerfServer.wrap("DreadDirector",DreadDirector::onTick));

        // Disturbances pay through the director, at least the base-wrong cost.
        DisturbanceServer.budget = (p, cost) -> request(p, DreadKind.BASE_WRONG, Math.max(cost, DreadKind.BASE_WRONG.cost), "base_errada");

        ServerPlayConnectionEvents.JOIN.register((h, s, srv) -> live(h.field_14140).fear.joined());
        ServerPlayConnectionEvents.DISCONNECT.register((h, srv) -> {
            Live l = LIVE.remove(h.field_14140.method_5667());
            // The entry is removed first, so a later live() rebuilds it from this attachment.
            if (l != null) h.field_14140.setAttached(STATE, l.fear); // hot state back onto the entity
        });
        // With the map emptied, a later server in the same process rebuilds every entry from the
        // saved attachments.
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> LIVE.clear());

        // Breaking or using a block counts as a finished task.
        PlayerBlockBreakEvents.AFTER.register((w, p, pos, st, be) -> {
            if (p instanceof class_3222 sp) task(sp);
        });
        UseBlockCallback.EVENT.register((p, w, hand, hit) -> {
            if (p instanceof class_3222 sp && !w.field_9236) task(sp);
            return class_1269.field_5811;
        });

        // The receiver runs off the server thread, so the report is handed to the server thread
        // before any live state is read or written.
        ServerPlayNetworking.registerGlobalReceiver(PenumbraPayloads.DreadReport.ID, (msg, ctx) ->
                ctx.server().execute(() -> onReport(ctx.player(), msg)));
    }

    /** Live state: hot-only things (screen open, action time) never hit the disk file. */
    static final class Live {
        /**
         * This is the same object as the player's attachment; second() points the attachment back
         * at it if it was replaced.
         */
        final FearBudget fear;
        /** Per-player stream: event decisions differ per player, never a shared rng. */
        final Random rnd = new Random(RND.nextLong());
        /**
         * Holds at most BASELINE_TICKS of the newest samples. A new measurement copies it as its
         * "before" window.
         */
        final ArrayDeque<ReactionMeter.Sample> ring = new ArrayDeque<>();
        Measure measure;
        boolean clientScreen;
        /**
         * Half of Long.MIN_VALUE makes "tick - this" huge without overflowing. With tick at 0 the
         * result is 2^62, while Long.MIN_VALUE itself would wrap negative and read as "just now".
         */
        long lastTaskTick = Long.MIN_VALUE / 2;
        /**
         * Starts at 0, so a player who never moves counts as still once tick passes 80.
         */
        long lastMoveTick;
        long lastScreenCloseTick = Long.MIN_VALUE / 2;
        double lastX, lastZ;
        long lastDeniedLog = Long.MIN_VALUE / 2;
        String lastDeniedKey = "";
        boolean quietSent;
        Live(FearBudget fear) { this.fear = fear; }
    }

    /** An open measurement window; samples accumulate until it closes. */
    static final class Measure {
        final String type;
        final List<ReactionMeter.Sample> before;
        final List<ReactionMeter.Sample> after = new ArrayList<>();
        ReactionMeter.ClientPart client;
        long startTick;
        boolean waitSeen;
        int waited;
        DreadKind kind;
        Measure(String type, List<ReactionMeter.Sample> before, long startTick) {
            this.type = type; this.before = before; this.startTick = startTick;
        }
    }

    /**
     * On first use the budget comes from the attachment, or is new. It is attached back so the map
     * and the entity share one object.
     */
    static Live live(class_3222 p) {
        Live l = LIVE.get(p.method_5667());
        if (l == null) {
            FearBudget saved = p.getAttached(STATE);
            l = new Live(saved == null ? new FearBudget() : saved);
            l.fear.joined();
            LIVE.put(p.method_5667(), l);
            p.setAttached(STATE, l.fear);
        }
        return l;
    }

    public static FearBudget budget(class_3222 p) { return live(p).fear; }

    /** Asks for permission for an event; true only when it is granted. */
    public static boolean request(class_3222 p, DreadKind kind, double cost) {
        return request(p, kind, cost, null);
    }

    public static boolean request(class_3222 p, DreadKind kind, double cost, String type) {
        return decide(p, kind, cost, type, false) == FearBudget.Decision.GRANT;
    }

    /**
     * The full decision, for senders that must know why something was denied.
     * A quiet lore gate is an OFF: nothing is narrated.
     */
    public static FearBudget.Decision decide(class_3222 p, DreadKind kind, double cost,
                                                    String type, boolean forced) {
        if (p == null || kind == null) return FearBudget.Decision.OFF;
        Live l = live(p);
        // Creative / spectator and the quiet lore gate get nothing, unless forced
        // or a story piece.
        if (!forced && kind != DreadKind.STORY
                && (LoreServer.quietFor(p) || p.method_7337() || p.method_7325())) return FearBudget.Decision.OFF;
        // Captured before the charge so the log can show the budget before and after.
        double before = l.fear.budget;
        FearBudget.Decision d = l.fear.request(kind, cost, type, forced, l.rnd);
        // A null or blank type falls back to the kind's id for logs and measurements.
        String t = type == null || type.isBlank() ? kind.id() : type;
        if (d == FearBudget.Decision.GRANT) {
            log(p, String.format(Locale.ROOT, "SIM %s %s (orçamento %.0f -> %.0f, risco %.2f%s%s)",
                    kind.id(), t, before, l.fear.budget, l.fear.risk,
                    forced ? ", forçado" : "",
                    kind == DreadKind.JUMPSCARE && l.fear.last.vulnerable != null
                            ? ", vulnerável: " + l.fear.last.vulnerable : ""));
            if (kind.encounter() || (kind == DreadKind.STORY && cost > 0)) silenceToClient(p, l);
            // Opens a measurement; only an event of at least the same tier replaces an open one.
            if (kind != DreadKind.STORY && kind != DreadKind.HALLUCINATION
                    && kind != DreadKind.AMBIENT
                    && (l.measure == null || l.measure.kind == null
                        || kind.tier.ordinal() >= l.measure.kind.tier.ordinal())) {
                startMeasure(p, l, t, kind);
            }
        } else {
            // The same denial is logged at most once a minute.
            String key = kind.id() + d.name();
            if (tick - l.lastDeniedLog > 1200 || !key.equals(l.lastDeniedKey)) {
                l.lastDeniedLog = tick;
                l.lastDeniedKey = key;
                log(p, String.format(Locale.ROOT, "não %s %s: %s (orçamento %.0f)",
                        kind.id(), t, d.pt, l.fear.budget));
            }
        }
        return d;
    }

    /** Checks permission without spending anything. */
    public static boolean may(class_3222 p, DreadKind kind, double cost) {
        return may(p, kind, cost, null);
    }

    public static boolean may(class_3222 p, DreadKind kind, double cost, String type) {
        if (p == null || LoreServer.quietFor(p)) return false;
        FearBudget b = live(p).fear;
        FearBudget.Decision d = b.check(kind, cost);
        // An encounter refused only by budget or gap is marked as waiting.
        if (type != null && kind.encounter()
                && (d == FearBudget.Decision.BUDGET || d == FearBudget.Decision.GAP)) {
            b.waiting(type);
        }
        return d == FearBudget.Decision.GRANT;
    }

    /**
     * Requests a jumpscare with the vulnerable moment it was triggered in (unless one
     * is already set); the previous value is restored after the one call.
     */
    public static boolean jumpscare(class_3222 p, String type, String moment) {
        if (p == null) return false;
        Live l = live(p);
        String saved = l.fear.last.vulnerable;
        // An existing vulnerable moment is kept. The moment given here applies only for this one
        // request, whose grant log reads it.
        if (moment != null && saved == null) l.fear.last.vulnerable = moment;
        try {
            return request(p, DreadKind.JUMPSCARE, DreadKind.JUMPSCARE.cost, type);
        } finally {
            // Restored in finally, so even a throwing request leaves the previous value in place.
            l.fear.last.vulnerable = saved;
        }
    }

    /** Whether a sighting still forbids jumpscares. */
    public static boolean seenBlocks(class_3222 p) { return p != null && live(p).fear.seenBlocks(); }

    /** Whether the player is in a dread silence right now. */
    public static boolean silent(class_3222 p) { return p != null && live(p).fear.silent(); }

    /**
     * The player has seen a presence: jumpscares are forbidden for a while, and a
     * measurement waiting for the sighting starts now.
     */
    public static void onSeen(class_3222 p, String who) {
        if (p == null) return;
        Live l = live(p);
        boolean was = l.fear.seenBlocks();
        l.fear.onSeen(who, l.rnd);
        // Logged only when the sighting starts the block, not when it extends one.
        if (!was) {
            log(p, "VISTO " + who + ": jumpscare proibido até "
                    + FearBudget.clock(l.fear.noJumpUntil));
        }
        Measure m = l.measure;
        // A waiting measurement restarts here with a fresh copy of the ring and startTick = now.
        // The new Measure has waitSeen false, so sample() begins filling it.
        if (m != null && m.waitSeen) {
            // The waiting measurement starts from the sighting.
            l.measure = new Measure(m.type, new ArrayList<>(l.ring), tick);
            l.measure.kind = m.kind;
            HorrorFxServer.send(p, "dread_measure", 1.0f);
        }
    }

    /**
     * Gives back the last charge of an encounter or home event that did not play
     * out, and drops its measurement.
     */
    public static void refund(class_3222 p, String why) {
        if (p == null) return;
        Live l = live(p);
        DreadKind k = l.fear.refundable();
        // refundLast() runs only when the last charge was an encounter or HOME, so other charges
        // are never refunded here.
        if (k == null || (!k.encounter() && k != DreadKind.HOME)
                || !l.fear.refundLast()) return;
        // The open measurement is dropped whatever event it belonged to.
        l.measure = null;
        log(p, "devolvido (" + why + "): orçamento "
                + String.format(Locale.ROOT, "%.0f", l.fear.budget));
        // Without a silence left, the client drops its own.
        if (!l.fear.silent()) HorrorFxServer.send(p, "dread_quiet", 0f);
    }

    /** A strong event ended: opens a silence. */
    public static void onStrongEnd(class_3222 p, String what) {
        if (p == null) return;
        Live l = live(p);
        l.fear.strong(l.rnd);
        log(p, "fim de " + what + ": silêncio até "
                + FearBudget.clock(l.fear.silentUntil));
        silenceToClient(p, l);
    }

    /** Rolls whether a prelude is real; the real ones are logged. */
    public static boolean prelude(class_3222 p) {
        if (p == null) return false;
        Live l = live(p);
        boolean yes = l.fear.prelude(l.rnd);
        if (yes) log(p, String.format(Locale.ROOT, "prelúdio verdadeiro (%d reais / %d falsos)",
                l.fear.preludeReal, l.fear.preludeFalse));
        return yes;
    }

    /** Marks a screen as just closed. */
    public static void onScreenClosed(class_3222 p) {
        Live l = live(p);
        l.lastScreenCloseTick = tick;
        l.lastTaskTick = tick; // a small complete action too
    }

    /** An action just finished (block broken or used). */
    static void task(class_3222 p) { live(p).lastTaskTick = tick; }

    // ===== Per-tick work =====

    private static void onTick(MinecraftServer server) {
        tick++;
        for (class_3222 p : server.method_3760().method_14571()) {
            Live l = live(p);
            sample(p, l);
            // The id offset (0 to 15) spreads players across ticks while each still runs once
            // every 20 ticks. For example, id 35 gives offset 3, so that player runs when tick %
            // 20 == 17.
            if ((tick + (p.method_5628() & 15)) % 20 == 0) second(p, l);
        }
    }

    /** Why the player is vulnerable right now, or null. */
    static String vulnerable(class_3222 p, Live l, int light) {
        // Checks run in order and the first match is the reason, so an open screen outranks low
        // health.
        if (l.clientScreen || p.field_7512 != p.field_7498) return "tela aberta";
        if (tick - l.lastScreenCloseTick < 80) return "acabou de fechar a tela";
        if (tick - l.lastTaskTick < 80) return "acabou uma tarefa";
        // At or below 40% of max health, for example 8 of 20.
        if (p.method_6032() <= p.method_6063() * 0.4f) return "vida baixa";
        if (p.method_6115() && p.method_6030().method_57826(class_9334.field_50075)) return "comendo";
        if (p.method_36455() > 55) return "olhando para o chão";
        // Dark means light 7 or less, and still means no horizontal move for more than 80 ticks (4
        // seconds).
        if (light <= 7 && tick - l.lastMoveTick > 80) return "parado no escuro";
        if (GroupServer.farFromGroup(p)) return "o mais isolado do grupo";
        return null;
    }

    /** Every tick: record the window for the measurer and close due measurements. */
    private static void sample(class_3222 p, Live l) {
        boolean screen = l.clientScreen || p.field_7512 != p.field_7498;
        ReactionMeter.Sample s = new ReactionMeter.Sample(
                p.method_36454(), p.method_36455(), p.method_23317(), p.method_23318(), p.method_23321(),
                p.method_24828(), p.method_5624(),
                p.field_6252 && p.field_6279 == 0, screen);
        l.ring.addLast(s);
        while (l.ring.size() > ReactionMeter.BASELINE_TICKS) l.ring.removeFirst();
        // The last position moves only when the 0.05-block threshold is crossed. Slow creeping
        // therefore adds up and still counts as movement.
        if (Math.hypot(p.method_23317() - l.lastX, p.method_23321() - l.lastZ) > 0.05) {
            l.lastMoveTick = tick;
            l.lastX = p.method_23317();
            l.lastZ = p.method_23321();
        }
        Measure m = l.measure;
        // A waiting measurement whose deadline passed without onSeen is dropped unmeasured.
        if (m != null && m.waitSeen && tick >= m.startTick) { l.measure = null; m = null; }
        if (m != null && tick >= m.startTick) {
            // Once the after window is full, further ticks count how long it waits for the client
            // part.
            if (m.after.size() < ReactionMeter.WINDOW_TICKS) m.after.add(s); else m.waited++;
            // Closes when the window is full and either the client part arrived or 15 extra ticks
            // passed. Without the client it is measured from server samples alone.
            boolean done = m.after.size() >= ReactionMeter.WINDOW_TICKS
                    && (m.client != null || m.waited >= 15);
            if (done) {
                // Cleared before measuring, so the window is never scored twice.
                l.measure = null;
                ReactionMeter.Result r = ReactionMeter.measure(m.before, m.after, m.client);
                l.fear.reaction(m.type, r.score, r.describe());
                log(p, String.format(Locale.ROOT, "reação a %s: %s -> peso %.2f%s",
                        m.type, r.describe(), l.fear.learning.weight(m.type, l.fear.play),
                        m.client == null ? " (sem o cliente)" : ""));
            }
        }
    }

    /** Starts a post-strike measurement window from the pre ring. */
    private static void startMeasure(class_3222 p, Live l, String type, DreadKind kind) {
        // Sightings, hunts and home events are measured from when they are seen
        // (dropped if that does not happen in time); everything else right away.
        boolean wait = (kind == DreadKind.SIGHTING || kind == DreadKind.HUNT
                || kind == DreadKind.HOME);
        // A waiting kind gets a startTick 800 ticks ahead. sample() ignores it until onSeen
        // replaces it, or drops it when that tick arrives.
        Measure m = new Measure(type, new ArrayList<>(l.ring),
                wait ? tick + SEEN_WAIT_TICKS : tick);
        m.waitSeen = wait;
        m.kind = kind;
        l.measure = m;
        // Waiting measurements send this cue only when the sighting happens.
        if (!wait) HorrorFxServer.send(p, "dread_measure", 1.0f);
    }

    /** Client report: screen state, a client-only sighting, or the client part of the open measurement. */
    static void onReport(class_3222 p, PenumbraPayloads.DreadReport r) {
        if (p == null) return;
        Live l = live(p);
        if (r.what() == PenumbraPayloads.DreadReport.SCREEN) {
            boolean was = l.clientScreen;
            l.clientScreen = r.flag();
            // Only an open-to-closed change counts as a close; repeated closed reports do nothing.
            if (was && !r.flag()) onScreenClosed(p);
        } else if (r.what() == PenumbraPayloads.DreadReport.SEEN) {
            // A sighting only the client detected.
            onSeen(p, "tom (só no cliente)");
        } else if (r.what() == PenumbraPayloads.DreadReport.REACTION && l.measure != null) {
            ReactionMeter.ClientPart c = new ReactionMeter.ClientPart();
            // Clamped to 0..180 whatever the client sends.
            c.peakTurn = Math.max(0, Math.min(180, r.value()));
            c.menu = r.flag();
            l.measure.client = c;
        }
    }

    /** Once per second: feed inputs, tick, upload the state, roll the ambient tokens. */
    private static void second(class_3222 p, Live l) {
        FearBudget.Inputs in = new FearBudget.Inputs();
        gather(p, l, in);
        l.fear.step(in, 1.0);
        // Keep the attachment pointing at the live budget.
        if (p.getAttached(STATE) != l.fear) p.setAttached(STATE, l.fear);
        boolean silent = l.fear.silent();
        if (!silent) l.quietSent = false;
        if (silent) return;
        if (!in.enabled || LoreServer.quietFor(p)) return;
        // Ambient dread, spent from tokens: hallucinations when enabled, false
        // alarms only under some risk.
        if (l.fear.halluTokens >= 1.0 && l.rnd.nextDouble() < 1.0 / 30.0
                && PenumbraMain.config().hallucinations
                && request(p, DreadKind.HALLUCINATION, DreadKind.HALLUCINATION.cost, "alucinacao_local")) {
            HorrorFxServer.send(p, "dread_token", 1.0f);
        }
        // False alarms need risk of at least 0.3, and 1/90 per second is about one every 90
        // seconds.
        if (l.fear.alarmTokens >= 1.0 && l.fear.risk >= 0.3 && l.rnd.nextDouble() < 1.0 / 90.0) {
            String kind = ALARMS[l.rnd.nextInt(ALARMS.length)];
            if (request(p, DreadKind.FALSE_ALARM, DreadKind.FALSE_ALARM.cost, "alarme_" + kind)) {
                HorrorFxServer.send(p, "dread_alarm_" + kind, 0.6f);
            }
        }
    }

    private static final String[] ALARMS = {"flicker", "blackout", "blink"};

    /**
     * The perceived state the per-second {@code step} decides on. Cave is the
     * nether, the underground flag or an eye under the sky line out of the sky's
     * sight. {@code farFromBase} means outside the overworld or more than 96 blocks
     * from the player's spawn point (the world spawn without one).
     */
    static void gather(class_3222 p, Live l, FearBudget.Inputs in) {
        class_3218 w = p.method_51469();
        in.enabled = p.method_5805() && !p.method_7337() && !p.method_7325()
                && !com.obnonex.world.PenumbraWorldData.choicePending();
        in.profile = PenumbraWorldData.profile();
        in.mode = PenumbraWorldData.mode();
        class_2338 eye = class_2338.method_49638(p.method_33571());
        boolean hasSky = w.method_8597().comp_642();
        in.night = hasSky && w.method_23886();
        in.skyVisible = hasSky && w.method_8311(eye);
        in.light = w.method_22339(eye);
        boolean nether = w.method_27983() == class_1937.field_25180;
        in.cave = nether
                || (SanityServer.contextFlags(p) & EnvContext.UNDERGROUND) != 0
                || (hasSky && !in.skyVisible && p.method_23318() < w.method_8615() - 8);
        in.inBase = TomHomeServer.inBase(p);
        in.alone = !GroupServer.friendNear(p);
        class_2338 spawn = p.method_26280() != null ? p.method_26280() : w.method_43126();
        // Squared distances avoid a square root: 96 × 96 = 9216.
        in.farFromBase = w.method_27983() != class_1937.field_25179
                || spawn.method_10262(p.method_24515()) > 96.0 * 96.0;
        SanityState s = SanityServer.state(p);
        // With sanity turned off, the step always sees full sanity, 100.
        in.sanity = PenumbraMain.config().sanityEnabled ? s.value : 100;
        in.vulnerable = vulnerable(p, l, in.light);
    }

    /** Tells the client how much silence is left (capped at 1). */
    private static void silenceToClient(class_3222 p, Live l) {
        // Scaled against 600 and capped at 1. For example, 300 left sends 0.5 and 900 left sends
        // 1.0. Nothing is sent when no silence is left.
        double left = l.fear.silentUntil - l.fear.play;
        if (left > 0)
            HorrorFxServer.send(p, "dread_quiet", (float) Math.min(1.0, left / 600.0));
    }

    static void log(class_3222 p, String line) {
        PenumbraMain.LOG.info("Penumbra[medo] {} {} {}",
                p.method_5477().getString(), FearBudget.clock(live(p).fear.play), line);
    }

    /** {@code /penumbra medo [status|encher|zerar]}. */
    public static void command(class_3222 p, String what, boolean allowed) {
        // Null or blank input shows the status.
        String w = what == null ? "" : what.trim().toLowerCase(Locale.ROOT);
        Live l = live(p);
        if (w.isEmpty() || w.equals("status")) {
            boolean first = true;
            for (String line : l.fear.describe()) {
                p.method_43496(class_2561.method_43470(line).method_27692(first ? class_124.field_1065 : class_124.field_1080));
                first = false;
            }
            p.method_43496(class_2561.method_43470("Pesos aprendidos (o que ainda te assusta):").method_27692(class_124.field_1065));
            List<String> ws = l.fear.learning.describe(l.fear.play, 10);
            if (ws.isEmpty()) p.method_43496(class_2561.method_43470("  (nada medido ainda)").method_27692(class_124.field_1080));
            for (String s : ws) p.method_43496(class_2561.method_43470("  " + s).method_27692(class_124.field_1080));
            p.method_43496(class_2561.method_43470("Últimos sustos e reações:").method_27692(class_124.field_1065));
            List<String> rs = l.fear.describeRecent(8);
            if (rs.isEmpty()) p.method_43496(class_2561.method_43470("  (nenhum)").method_27692(class_124.field_1080));
            for (String s : rs) p.method_43496(class_2561.method_43470("  " + s).method_27692(class_124.field_1080));
            return;
        }
        // Status is open to everyone; only filling and resetting need permission.
        if (!allowed) { p.method_43496(class_2561.method_43471("penumbra.cmd.lore.denied")); return; }
        switch (w) {
            case "encher" -> {
                l.fear.budget = 140.0;
                // Negative infinity makes every "time since" gap read as long past, so no silence
                // or jump block remains.
                l.fear.silentUntil = l.fear.noJumpUntil =
                        l.fear.lastPresence = l.fear.lastEncounter = l.fear.lastMinor = Double.NEGATIVE_INFINITY;
                l.fear.joinedAt = -1e9;
                p.method_43496(class_2561.method_43470("medo: orçamento cheio, sem silêncio").method_27692(class_124.field_1080));
            }
            case "zerar" -> {
                // A fresh ScareLearning discards every learned weight.
                l.fear.learning = new ScareLearning();
                p.method_43496(class_2561.method_43470("medo: aprendizado zerado").method_27692(class_124.field_1080));
            }
            default -> p.method_43496(class_2561.method_43470("/penumbra medo [status|encher|zerar]").method_27692(class_124.field_1080));
        }
    }
}

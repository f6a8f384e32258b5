/*
 * Runs short client-side scares, one hallucination at a time. possible checks whether a kind can
 * run here, start sets it up, onTick advances it on each unpaused tick, and stop tears it down.
 * Spider and enderman are local entities added to the client world under negative ids. Creeper,
 * zombie and arrow exist only as positioned sounds, plus particles for the arrow. All state sits
 * in static fields shared by these methods, and a non-null active marks a scare in progress and
 * blocks an unforced new one.
 */
package com.obnonex.client;

import com.obnonex.core.FakeMobs;
import com.obnonex.core.HallucinationTuning;
import com.obnonex.core.HorrorState;
import com.obnonex.core.lore.StoryGate;

import java.util.Random;

import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1560;
import net.minecraft.class_1628;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Bichos falsos do lado do cliente: entidade local (aranha, enderman) ou só som
 * (creeper, zumbi, flecha).
 */
public final class FakeMobsClient {

    private FakeMobsClient() {}

    /** Som simples posicionado. */
    static final class FakeSound extends class_1109 {
        /**
         * Wraps the positioned constructor so callers pass only event, category, volume, pitch and
         * coordinates, with a random source taken from class_5819.method_43047().
         */
        FakeSound(final class_3414 ev, final class_3419 cat, final float vol, final float pitch,
                  final double x, final double y, final double z) {
            super(ev, cat, vol, pitch, class_5819.method_43047(), x, y, z);
        }
    }

    /**
     * Base for ids of locally added entities; spawn subtracts a 16-bit counter from it, so ids run
     * from ENTITY_ID_BASE - 65535 up to ENTITY_ID_BASE and repeat after 65536 spawns.
     */
    static final int ENTITY_ID_BASE = -0x3b000000;

    /**
     * Kind of scare in progress, or null when idle; possible and an unforced start refuse while it
     * is set, and stop clears it.
     */
    private static FakeMobs.Mob active;
    /**
     * Ticks since start, raised once per unpaused onTick; it drives the 400-tick cap, the
     * creeper's 30-tick window, the zombie step rhythm and the arrow's events at ticks 6 and 9.
     */
    private static int age;
    private static int ids;
    /**
     * Ticks the spider has been seen; it is not reset while the spider lives, so the count is
     * cumulative rather than consecutive.
     */
    private static int seenTicks;
    /**
     * Entity on display for spider or enderman, kept so stop can remove it from the world by id.
     */
    private static class_1297 shown;
    /**
     * Hiss of the creeper scare; onTick reads its position back and stop halts it.
     */
    private static FakeSound hiss;
    private static class_243 origin = class_243.field_1353;

    // passos do zumbi
    private static class_243 away = class_243.field_1353;
    /**
     * Index of the next zombie footstep and the total drawn in start; each step is placed along
     * the unit vector away.
     */
    private static int step;
    private static int steps;
    private static final Random RNG = new Random();

    // a flecha
    private static class_243 arrowFrom;
    /**
     * Impact point for the arrow, null when the ray in start reaches no block, in which case tick
     * 9 plays no impact sound.
     */
    private static class_243 arrowTo;
    /**
     * Set once the spider's fade into the dark has been requested, so ScareChoreoClient.inDark is
     * called only once per spider.
     */
    private static boolean vanishing;
    /**
     * World seen on the previous tick; a different reference means the player changed world and
     * the static references are dropped.
     */
    private static class_638 lastWorld;

    /**
     * Answers whether kind h could start now, without starting it. It needs a mapped mob, a world
     * and player, no scare running, StoryGate.terrorExtras for the mode and FakeMobs.viable for
     * the surroundings; spider and enderman also need a spot from the searches start uses.
     * enderSpot draws random numbers, so the spot start finds later may differ.
     */
    static boolean possible(final class_310 mc, final HallucinationTuning.Hallucination h) {
        final FakeMobs.Mob m = FakeMobs.Mob.of(h);
        if (m == null || mc.field_1687 == null || mc.field_1724 == null || active != null
                || !StoryGate.terrorExtras(ModeClient.mode())) {
            return false;
        }
        if (!FakeMobs.viable(m, where(mc.field_1687, mc.field_1724))) {
            return false;
        }
        return switch (m) {
            case SPIDER -> ceilingSpot(mc.field_1687, mc.field_1724) != null;
            // sem visuais não mostra bicho
            case ENDERMAN -> PenumbraClient.config().visualsEnabled
                    && enderSpot(mc.field_1687, mc.field_1724) != null;
            default -> true;
        };
    }

    static FakeMobs.Where where(final class_638 w, final class_746 pl) {
        final FakeMobs.Where at = new FakeMobs.Where();
        at.overworld = w.method_27983() == class_1937.field_25179;
        at.nether = w.method_27983() == class_1937.field_25180;
        at.end = w.method_27983() == class_1937.field_25181;
        final class_2338 eye = class_2338.method_49638(pl.method_33571());
        final boolean sky = w.method_8597().comp_642();
        // Time within a 24000-tick day; night is 13000 to 23000 exclusive and only where comp_642
        // holds, so t = 18000 is night and t = 12000 is not.
        final long t = w.method_8532() % 24000L;
        at.night = sky && t > 13000L && t < 23000L;
        // Cave needs the same comp_642 flag, method_8311 false at the eye block, and feet more
        // than 4 blocks below method_8615.
        at.cave = sky && !w.method_8311(eye) && pl.method_23318() < w.method_8615() - 4;
        at.light = w.method_22339(eye);
        // teto e lateral ficam a cargo de ceilingSpot/enderSpot
        at.ceiling = true;
        final class_243 back = behind(pl, 2.0);
        // Samples the block half a block under the feet, 2 blocks behind the player; floorBehind
        // is true when method_26215 is false for it.
        at.floorBehind = !w.method_8320(class_2338.method_49637(back.field_1352, pl.method_23318() - 0.5, back.field_1350))
                .method_26215();
        at.openSide = true;
        return at;
    }

    /** Dispara o bicho; com forced substitui o que estiver ativo. */
    static boolean start(final class_310 mc, final HallucinationTuning.Hallucination h,
                         final float intensity, final boolean forced) {
        final FakeMobs.Mob m = FakeMobs.Mob.of(h);
        final class_638 w = mc.field_1687;
        final class_746 pl = mc.field_1724;
        if (m == null || w == null || pl == null) {
            return false;
        }
        if (active != null) {
            if (!forced) {
                return false;
            }
            stop(w); // forçado: troca sem esperar o anterior acabar
        }
        // Per-scare counters are reset here rather than in stop, so a forced restart begins at age
        // 0 with nothing carried over.
        age = 0;
        seenTicks = 0;
        vanishing = false;
        origin = pl.method_19538();

        switch (m) {
            case SPIDER -> {
                final class_243 at = ceilingSpot(w, pl);
                // Without a spot start returns false and active stays null; in the forced case the
                // previous scare has already been stopped by then.
                if (at == null) {
                    return false;
                }
                final class_1628 s = new class_1628(class_1299.field_6079, w) {
                    @Override
                    public boolean method_5863() {
                        return false;
                    }
                };
                // The name Dinnerbone makes the game draw the entity upside down, which fits a
                // spider hanging under the ceiling spot.
                s.method_5665(class_2561.method_43470("Dinnerbone"));
                s.method_5880(false);
                // yawOf takes the horizontal offset from the spot to the player, so the entity
                // faces the player.
                spawn(w, s, at, (float) FakeMobs.yawOf(pl.method_23317() - at.field_1352, pl.method_23321() - at.field_1350));
                play(mc, class_3417.field_15170, class_3419.field_15251, 0.35F, 0.8F,
                        at.method_1031(0, 0.5, 0));
            }
            case ENDERMAN -> {
                final class_243 at = enderSpot(w, pl);
                if (at == null) {
                    return false;
                }
                final class_1560 e = new class_1560(class_1299.field_6091, w) {
                    @Override
                    public boolean method_5863() {
                        return false;
                    }
                };
                spawn(w, e, at, (float) FakeMobs.yawOf(pl.method_23317() - at.field_1352, pl.method_23321() - at.field_1350));
            }
            case CREEPER -> {
                // The hiss sits FakeMobs.CREEPER_BEHIND blocks behind the player, 0.8 above the
                // feet; onTick later tests the player's turn against these coordinates.
                final class_243 at = behind(pl, FakeMobs.CREEPER_BEHIND);
                hiss = new FakeSound(class_3417.field_15057, class_3419.field_15251, 0.9F, 0.5F,
                        at.field_1352, pl.method_23318() + 0.8, at.field_1350);
                mc.method_1483().method_4873(hiss);
            }
            case ZOMBIE -> {
                final var asked = behind(pl, 1.0); // direção para trás do jogador
                // Unit vector from the player to the point 1 block behind; each step is laid along
                // it from the player's current position, so the steps follow a moving player.
                away = asked.method_1020(pl.method_19538()).method_1029();
                // 5 + nextInt(4) gives 5, 6, 7 or 8 footsteps.
                steps = 5 + RNG.nextInt(4);
                step = 0;
            }
            case ARROW -> {
                final double side = RNG.nextBoolean() ? 1.0 : -1.0; // lateral, fora do frustum
                // Turns side * (70 to 99) degrees away from the facing yaw.
                final double yaw = Math.toRadians(pl.method_36454() + side * (70 + RNG.nextInt(30)));
                final class_243 dirOut = new class_243(-Math.sin(yaw), 0, Math.cos(yaw));
                // ear is 0.7 blocks toward that side from the eyes; arrowFrom is 14 blocks out on
                // the same line and 0.6 higher, so the flight dips slightly as it passes the ear.
                final class_243 ear = pl.method_33571().method_1019(dirOut.method_1021(0.7));
                arrowFrom = pl.method_33571().method_1019(dirOut.method_1021(14)).method_1031(0, 0.6, 0);
                // o impacto é onde a trajetória, passando pelo ouvido, bate; sem bloco não há impacto
                final class_243 through = ear.method_1020(arrowFrom).method_1029();
                // Raycasts 14 blocks onward from the ear along that line, ignoring the player; a
                // wall 6 blocks past the ear gives the impact point on its face.
                final class_3965 hit = w.method_17742(new class_3959(ear,
                        ear.method_1019(through.method_1021(14)), class_3959.class_3960.field_17558,
                        class_3959.class_242.field_1348, pl));
                // A result of type field_1333 leaves arrowTo null.
                arrowTo = hit.method_17783() == class_239.class_240.field_1333 ? null : hit.method_17784();
                play(mc, class_3417.field_14633, class_3419.field_15251, 0.55F,
                        0.9F + RNG.nextFloat() * 0.2F, arrowFrom);
            }
            default -> {
            }
        }
        // active is set only after setup succeeds, so a failed spot search leaves no scare
        // running.
        active = m;
        if (SelfTest.active()) {
            PenumbraClient.LOG.info("Penumbra: bicho falso {}{}", m.id(),
                    forced ? " (comando)" : "");
        }
        return true;
    }

    /** Entidade local com id negativo próprio, longe dos ids vindos do servidor. */
    private static void spawn(final class_638 w, final class_1297 e, final class_243 at, final float yaw) {
        // ++ids & 0xffff keeps the offset in 0..65535: the first spawn gets ENTITY_ID_BASE - 1,
        // and the 65536th wraps to ENTITY_ID_BASE itself.
        e.method_5838(ENTITY_ID_BASE - (++ids & 0xffff));
        e.method_5803(true);
        e.method_5875(true);
        // Places the entity with the given yaw and zero pitch, then applies the same yaw through
        // the two further setters so body and head agree.
        e.method_5808(at.field_1352, at.field_1351, at.field_1350, yaw, 0);
        e.method_5847(yaw);
        if (e instanceof class_1309 le) {
            le.method_5636(yaw);
        }
        // shown keeps the reference so stop can later remove the entity by id.
        w.method_53875(e);
        shown = e;
    }

    /**
     * Avança o bicho ativo enquanto o jogo não estiver pausado; segue com o gate aberto ou
     * com uma tela aberta, senão encerra.
     */
    public static void onTick(final class_310 mc) {
        final class_638 w = mc.field_1687;
        if (w != lastWorld) { // mundo trocou: as referências antigas não valem mais
            lastWorld = w;
            active = null;
            shown = null;
            hiss = null;
        }
        // Nothing advances while idle, without world or player, or while method_1493 is true, and
        // age does not grow in those ticks.
        if (active == null || w == null || mc.field_1724 == null || mc.method_1493()) {
            return;
        }
        final class_746 pl = mc.field_1724;
        age++;
        // Hard cap of 400 ticks; otherwise the scare also ends once HallucinationClient.gateOpen
        // is false while no screen is open.
        if (age > 400 || (!HallucinationClient.gateOpen(mc) && mc.field_1755 == null)) {
            stop(w);
            return;
        }
        switch (active) {
            case SPIDER -> {
                // If the entity was removed elsewhere, the scare ends instead of tracking a dead
                // reference.
                if (shown == null || shown.method_31481()) {
                    stop(w);
                    return;
                }
                // Tests a point 0.4 above the spider's feet against the view cone and line of
                // sight.
                final boolean seen = seen(mc, w, pl, shown.method_19538().method_1031(0, 0.4, 0));
                if (seen) {
                    seenTicks++;
                }
                // 12 ticks sendo vista: some no escuro
                if (!vanishing && seenTicks >= FakeMobs.SPIDER_SEEN_TICKS) {
                    vanishing = true;
                    // The callback looks up the current world when it runs rather than capturing
                    // w.
                    ScareChoreoClient.inDark(true,
                            () -> FakeMobsClient.stop(class_310.method_1551().field_1687), "aranha some");
                }
            }
            case ENDERMAN -> {
                if (shown == null || shown.method_31481()) {
                    stop(w);
                    return;
                }
                // só vira susto olhando a cabeça
                final class_243 head = shown.method_19538().method_1031(0, 2.6, 0);
                final class_243 d = head.method_1020(pl.method_33571());
                // FakeMobs.stared decides from yaw, pitch and the eye-to-head offset; a stare
                // plays a quiet sound at the feet, sets tension to 0.35 and ends the scare.
                if (FakeMobs.stared(pl.method_36454(), pl.method_36455(), d.field_1352, d.field_1351, d.field_1350)) {
                    play(mc, class_3417.field_14879, class_3419.field_15251, 0.12F, 0.6F,
                            shown.method_19538());
                    HorrorState.setTension(0.35F);
                    stop(w);
                }
            }
            case CREEPER -> {
                final class_243 at = new class_243(hiss.method_4784(), hiss.method_4779(), hiss.method_4778());
                final boolean seen = FakeMobs.turnedToward(pl.method_36454(),
                        at.field_1352 - pl.method_23317(), at.field_1350 - pl.method_23321());
                // Hisses until the player turns toward it or 30 ticks pass; only a turn before
                // tick 30 raises tension to 0.40, while a timeout just stops the sound.
                if (!seen && age < 30) {
                    return;
                }
                mc.method_1483().method_4870(hiss);
                if (age < 30) {
                    HorrorState.setTension(0.40F);
                }
                stop(w);
            }
            case ZOMBIE -> {
                // One footstep every FakeMobs.ZOMBIE_GAP ticks of age.
                if (age % FakeMobs.ZOMBIE_GAP != 0) {
                    return;
                }
                // Step distance comes from FakeMobs.zombieDistance(step, steps), measured from
                // where the player stands now.
                final class_243 at = pl.method_19538().method_1019(away.method_1021(FakeMobs.zombieDistance(step, steps)));
                if (FakeMobs.turnedToward(pl.method_36454(), at.field_1352 - pl.method_23317(), at.field_1350 - pl.method_23321())) {
                    stop(w); // só anda enquanto não é olhado
                    return;
                }
                play(mc, class_3417.field_14621, class_3419.field_15251, 0.45F,
                        0.85F + RNG.nextFloat() * 0.1F, at);
                // FakeMobs.zombieDrag picks which step indices add the extra drag sound.
                if (FakeMobs.zombieDrag(step)) {
                    play(mc, class_3414.method_47908(class_2960.method_60655("penumbra", "drag")),
                            class_3419.field_15251, 0.30F, 0.8F, at);
                }
                if (++step >= steps) { // último passo: gemido e fim
                    play(mc, class_3417.field_15174, class_3419.field_15251, 0.30F, 0.75F,
                            at.method_1031(0, 1.6, 0));
                    stop(w);
                }
            }
            case ARROW -> {
                // Tick 6: whiz 0.3 blocks from the eyes on the arrow's side; dirIn is taken from
                // the current eye position, so the pass follows a player who moved.
                if (age == 6) {
                    final class_243 ear = pl.method_33571();
                    final class_243 dirIn = ear.method_1020(arrowFrom).method_1029();
                    play(mc, class_3414.method_47908(class_2960.method_60655("penumbra", "fake_arrow_whiz")),
                            class_3419.field_15251, 0.8F, 0.95F + RNG.nextFloat() * 0.1F,
                            ear.method_1019(dirIn.method_1021(0.3)));
                    // rastro de partículas passando ao lado da cabeça
                    final class_243 side = new class_243(-dirIn.field_1350, 0, dirIn.field_1352).method_1021(0.6);
                    // d runs from -5 to 3.75 in 0.35 steps, giving 26 particles offset 0.6 blocks
                    // sideways, each drifting along dirIn at 0.2.
                    for (double d = -5; d <= 4.0; d += 0.35) {
                        final class_243 p = ear.method_1019(side).method_1019(dirIn.method_1021(d));
                        w.method_8406(class_2398.field_11205, p.field_1352, p.field_1351, p.field_1350,
                                dirIn.field_1352 * 0.2, dirIn.field_1351 * 0.2, dirIn.field_1350 * 0.2);
                    }
                }
                // Tick 9: impact sound at arrowTo when one was found, tension to 0.40, and the end
                // of the scare.
                if (age == 9) {
                    if (arrowTo != null) {
                        play(mc, class_3417.field_15151, class_3419.field_15251, 0.55F, 1.1F,
                                arrowTo);
                    }
                    HorrorState.setTension(0.40F);
                    stop(w);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Each step checks for null, so it may be called when idle; with a null world the entity is
     * not removed, only its reference is dropped.
     */
    static void stop(final class_638 w) {
        if (shown != null && w != null && !shown.method_31481()) {
            w.method_2945(shown.method_5628(), class_1297.class_5529.field_26999);
        }
        if (hiss != null) {
            // Uses the global client instance because stop also runs from the inDark callback,
            // which has no mc.
            class_310.method_1551().method_1483().method_4870(hiss);
        }
        shown = null;
        hiss = null;
        active = null;
        vanishing = false;
    }

    /** Ponto sob um teto à frente: 5 direções perto do olhar, teto a 2-5 blocos do chão livre. */
    static class_243 ceilingSpot(final class_638 w, final class_746 pl) {
        final class_243 eye = pl.method_33571();
        // Tries straight ahead first, then 20 and 35 degrees to either side.
        for (final double off : new double[]{0, 20, -20, 35, -35}) {
            final double yaw = Math.toRadians(pl.method_36454() + off);
            final class_243 d = new class_243(-Math.sin(yaw), 0, Math.cos(yaw));
            // Walks out 5 to 10 blocks at eye height; a blocking cell at that height ends this
            // direction.
            for (double dist = 5; dist <= 10; dist += 1) {
                final class_243 base = eye.method_1019(d.method_1021(dist));
                final class_2338 b = class_2338.method_49638(base);
                if (!w.method_8320(b).method_26220(w, b).method_1110()) {
                    break; // parede na frente: nem olha pra cima
                }
                // Looks up to 5 blocks above; the first blocking cell is the ceiling.
                for (int up = 1; up <= 5; up++) {
                    final class_2338 c = b.method_10086(up);
                    if (!w.method_8320(c).method_26220(w, c).method_1110()) {
                        if (up < 2) {
                            break; // teto baixo demais
                        }
                        // The spot is centred in the cell just below the ceiling, so a ceiling at
                        // y 67 puts it at y 66.0. It is used only if the line from the eye to half
                        // a block above it is clear; otherwise the search moves one block farther
                        // out.
                        final class_243 at = new class_243(c.method_10263() + 0.5, c.method_10264() - 1.0, c.method_10260() + 0.5);
                        if (DoppelClient.clear(w, eye, at.method_1031(0, 0.5, 0), pl)) {
                            return at;
                        }
                        break;
                    }
                }
            }
        }
        return null;
    }

    /** Canto do olho (±30-46°), a 16-34 blocos, com cabeça livre e visível. */
    static class_243 enderSpot(final class_638 w, final class_746 pl) {
        final class_243 eye = pl.method_33571();
        // Random side first, then the other.
        final double first = RNG.nextBoolean() ? 1.0 : -1.0;
        final double step = 4;
        // start in [0,3) shifts the distance grid: start 1.5 tries 32.5, 29.5 and so on down to
        // 17.5.
        final double start = RNG.nextDouble() * 3;
        for (final double side : new double[]{first, -first}) {
            // Angles 30, 34, 38, 42 and 46 degrees; the small margin above 46 keeps the last
            // angle.
            for (double off = 30; off <= 46.000001; off += step) {
                final double yaw = Math.toRadians(pl.method_36454() + side * off);
                for (double dist = 34 - start; dist >= 16; dist -= 3) {
                    final class_243 at = DoppelClient.stand(w,
                            pl.method_23317() - Math.sin(yaw) * dist, pl.method_23318(),
                            pl.method_23321() + Math.cos(yaw) * dist, 8);
                    // A null from DoppelClient.stand skips that distance.
                    if (at == null) {
                        continue;
                    }
                    // espaço livre na altura da cabeça e cabeça ou tronco à vista
                    final class_2338 top = class_2338.method_49637(at.field_1352, at.field_1351 + 2.5, at.field_1350);
                    // The cell 2.5 above the spot must have an empty collision shape, and a clear
                    // line must reach 2.4 or 1.4 above the feet.
                    if (w.method_8320(top).method_26220(w, top).method_1110()
                            && (DoppelClient.clear(w, eye, at.method_1031(0, 2.4, 0), pl)
                            || DoppelClient.clear(w, eye, at.method_1031(0, 1.4, 0), pl))) {
                        return at;
                    }
                }
            }
        }
        if (SelfTest.active()) {
            PenumbraClient.LOG.info("Penumbra: enderman falso sem lugar no canto do olho");
        }
        return null;
    }

    /** Ponto dentro do cone de visão e sem obstáculo até o olho. */
    static boolean seen(final class_310 mc, final class_638 w, final class_746 pl,
                        final class_243 p) {
        final class_243 eye = pl.method_33571();
        final class_243 look = pl.method_5828(1);
        final class_243 to = p.method_1020(eye);
        final double d = to.method_1033();
        // A point at the eye counts as seen, which also avoids dividing by a near-zero length.
        if (d < 0.001) {
            return true;
        }
        // Inside the cone when the dot product of the unit offset and the look vector exceeds cos
        // of DoppelClient.halfFov; a half angle of 35 degrees needs more than about 0.819.
        return to.method_1021(1.0 / d).method_1026(look) > Math.cos(DoppelClient.halfFov(mc))
                && DoppelClient.clear(w, eye, p, pl);
    }

    /**
     * Point dist blocks behind the player at foot height, the opposite of the forward vector (-sin
     * yaw, 0, cos yaw) used elsewhere; yaw 0 and dist 2 give z - 2.
     */
    static class_243 behind(final class_746 pl, final double dist) {
        final double yaw = Math.toRadians(pl.method_36454());
        return new class_243(pl.method_23317() + Math.sin(yaw) * dist, pl.method_23318(),
                pl.method_23321() - Math.cos(yaw) * dist);
    }

    /**
     * Fires a one-off positioned sound; the new FakeSound is not kept, so it cannot be stopped
     * later.
     */
    private static void play(final class_310 mc, final class_3414 ev, final class_3419 cat,
                             final float vol, final float pitch, final class_243 at) {
        mc.method_1483().method_4873(new FakeSound(ev, cat, vol, pitch, at.field_1352, at.field_1351, at.field_1350));
    }

    public static boolean active() {
        return active != null;
    }
}

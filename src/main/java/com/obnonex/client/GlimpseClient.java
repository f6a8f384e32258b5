/*
 * Runs Tom's glimpses on the client. onCue stores a server cue as the pending slot (cueId, kind,
 * moment), and onTick moves it forward on each unpaused tick: it waits, searches or lures until a
 * spot is found. show then adds a local entity with a negative id, and watch, watchAbove or
 * watchBehind decides when that entity disappears. Outcomes go back to the server through answer,
 * which sends the pending id and clears the moment state. At most one glimpse is shown and one cue
 * is pending at a time. Act cues go to TomActClient instead, which takes over onTick while busy;
 * showFront and debugSearch reuse the finders without producing a result.
 */
package com.obnonex.client;

import com.obnonex.PenumbraMain;
import com.obnonex.core.BlockProbe;
import com.obnonex.core.ContextSoundScheduler;
import com.obnonex.core.CrtEffects;
import com.obnonex.core.GlimpseDirector;
import com.obnonex.core.GlimpsePose;
import com.obnonex.core.GlimpseSounds;
import com.obnonex.core.GlimpseSpotFinder;
import com.obnonex.core.GlimpseVanish;
import com.obnonex.core.HorrorState;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.core.TomActs;
import com.obnonex.core.TomMomentSpots;
import com.obnonex.core.TomMoments;
import com.obnonex.core.TomSpots;
import com.obnonex.core.TomVoice;
import com.obnonex.core.lore.Chapter1Sounds;
import com.obnonex.glimpse.GlimpseEntity;
import com.obnonex.glimpse.StepSounds;
import com.obnonex.net.PenumbraPayloads;
import com.obnonex.world.NetherShade;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_479;
import net.minecraft.class_489;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Vislumbres de Tom no cliente: recebe o cue do servidor, acha um ponto, mostra a entidade
 * local, decide quando ela some e responde ao servidor com o resultado.
 */
public final class GlimpseClient {

    /**
     * search only tries on ticks where waited is a multiple of this. tick is incremented before
     * the first call, so waited starts at 1, and with SEARCH_TICKS = 60 the attempts fall at 4, 8,
     * …, 60: fifteen tries if no screen is open.
     */
    static final int SEARCH_EVERY = 4;       // busca a cada 4 ticks
    /**
     * Upper bound on the sound-only wait: after 200 ticks the trace plays even if the player never
     * stopped.
     */
    static final int SOUND_WAIT_MAX = 200;   // espera máxima do modo só-som
    /**
     * Lower bound on the sound-only wait: no trace before 20 ticks, even for forced cues or a
     * player who stops at once.
     */
    static final int SOUND_WAIT_MIN = 20;    // espera mínima do modo só-som

    /**
     * Single Random shared by every finder and voice below, so their draws interleave in one
     * sequence.
     */
    private final Random rnd = new Random();
    private final GlimpseSpotFinder finder = new GlimpseSpotFinder(rnd);
    private final TomMomentSpots spots = new TomMomentSpots(rnd);
    private final TomVoice voice = new TomVoice(rnd);
    private final NetherShade shade = new NetherShade();
    /**
     * Rebound by bindProbe before each spot query, so queries always see the current world.
     */
    private BlockProbe probe;    // vista do mundo, obtida pelo NetherShade

    /**
     * Counts only ticks with a world loaded and not paused; waits are measured as tick - cueSince,
     * and tick / 20 serves as the seconds clock for the voice.
     */
    private long tick;
    /**
     * Wraps at 16 bits: values run 1…65535 and then 0, so ids stay within ENTITY_ID_BASE - 65535 …
     * ENTITY_ID_BASE.
     */
    private int entityIds;

    // instante pendente (id do servidor), se o cliente já cogita algum
    private int cueId = -1;
    /**
     * Compared against GlimpseCue.SOUND in onTick to pick the sound-only path ahead of any moment.
     */
    private int cueKind;
    /**
     * Forced cues end the sound-only wait at the minimum and report their outcome in chat.
     */
    private boolean cueForced;
    /**
     * Tick at which the cue arrived; every deadline counts from here.
     */
    private long cueSince;
    private boolean moving;      // algum deslocamento se viu desde o cue
    /**
     * Consecutive ticks at or below the speed threshold; it only counts as stopping once moving is
     * true.
     */
    private int stillTicks;
    private TomMoments.Moment moment;                 // momento do veredito (null = vislumbre comum)
    private TomMoments.Above above;                   // estado do momento ABOVE
    private TomMoments.Behind behind;                 // estado do momento BEHIND
    private boolean atStation;                        // o cue chegou com uma tela de estação aberta

    // vislumbre em curso
    private GlimpseEntity shown;
    /**
     * Kept after shown is cleared so that vanish and momentGone can still place sounds and reports
     * relative to it.
     */
    private GlimpseSpotFinder.Spot spot;
    /**
     * Footstep id derived from the floor block under the spot and the block above it, reused for
     * lures and reports.
     */
    private String stepId;
    private int age;
    private int life;
    /**
     * Previous lifetime, fed back to GlimpseVanish.lifetime on the next show.
     */
    private int lastLife = -1;
    /**
     * NaN marks that no angle has been sampled since the last show.
     */
    private double prevAngle = Double.NaN;
    private class_243 prevLook;
    private boolean testShow;    // mostrado por showFront: some sozinho após FRONT_TICKS

    // atos de Tom; enquanto um roda, ele ocupa o palco
    private final TomActClient acts = new TomActClient();

    // se o vislumbre atual chegou a ser visto de fato (olhar + linha de visão)
    private final TomActs.Seen seenNow = new TomActs.Seen();
    /**
     * Capped by REPOSITIONS, so one plain cue can put Tom on screen at most three times.
     */
    private int repositioned;       // recolocações deste cue
    static final int REPOSITIONS = 2;

    // recolocação na vista quando o vislumbre some sem ser visto
    private final TomSpots tomSpots = new TomSpots(rnd);
    /**
     * Rim boost given to entities shown for the CREVICE moment.
     */
    static final float CREVICE_RIM = 2.6F;

    /** Mostra Tom à frente do olhar, fora de qualquer cue, por {@link #FRONT_TICKS} ticks. */
    public GlimpseSpotFinder.Spot showFront(class_310 mc) {
        class_638 world = mc.field_1687;
        class_746 pl = mc.field_1724;
        // Refuses while something is already shown, so the test never replaces a live glimpse.
        if (world == null || pl == null || shown != null) {
            return null;
        }
        bindProbe(world);
        class_243 eye = pl.method_33571();
        class_243 look = pl.method_5828(1.0F);
        GlimpseSpotFinder.Spot s = finder.front(probe, eye.field_1352, eye.field_1351, eye.field_1350,
                look.field_1352, look.field_1351, look.field_1350, GlimpseSpotFinder.FRONT_DEG);
        if (s == null) {
            return null;
        }
        // show() não deve tratar isto como parte do cue pendente
        int savedCue = cueId;
        // show speaks only when cueId >= 0, so hiding the id keeps the test silent; the pending
        // cue is restored right after.
        cueId = -1;
        show(world, pl, s);
        cueId = savedCue;
        // Set after show, because show draws a random lifetime and clears testShow.
        life = FRONT_TICKS;
        testShow = true;
        return s;
    }

    public String describeActs() {
        return acts.describe();
    }

    public void cancelAct() {
        acts.cancel();
    }

    /**
     * Act cues are answered right away with NO_SPOT for their own id when the stage is taken;
     * otherwise TomActClient owns them. For other cues, a rejection sends nothing.
     */
    public void onCue(PenumbraPayloads.GlimpseCue c) {
        TomActs.Act act = TomActs.Act.ofCue(c.kind());
        if (act != null) {
            if (shown != null || cueId >= 0 || acts.busy()) {
                if (ClientPlayNetworking.canSend(PenumbraPayloads.GlimpseResult.ID)) {
                    ClientPlayNetworking.send(new PenumbraPayloads.GlimpseResult(c.id(),
                            GlimpseDirector.Outcome.NO_SPOT.ordinal()));
                }
            } else {
                acts.onCue(c, act);
            }
            return;
        }
        if (acts.busy()) {
            return; // um ato em curso ocupa o palco
        }
        if (shown != null) {
            return; // já tem um aberto
        }
        // A plain cue still pending (moment null) does not block: the new cue simply replaces it.
        if (moment != null && cueId >= 0) {
            return; // já tecendo outro momento
        }
        // tensão intermediária assim que o cue chega
        cueId = c.id();
        HorrorState.setTension(0.45f);
        moment = TomMoments.Moment.ofCue(c.kind());
        // Only the state object for the cue's moment is created; the ABOVE and BEHIND routines
        // rely on theirs being non-null.
        above = moment == TomMoments.Moment.ABOVE ? new TomMoments.Above(rnd) : null;
        behind = moment == TomMoments.Moment.BEHIND ? new TomMoments.Behind(rnd) : null;
        class_310 mc = class_310.method_1551();
        // Records whether either of the two checked screen types was open when the cue arrived;
        // lureBehind receives this flag.
        atStation = mc.field_1755 instanceof class_479 || mc.field_1755 instanceof class_489;
        cueKind = c.kind();
        cueForced = c.forced();
        cueSince = tick;
        repositioned = 0;
        moving = false;
        stillTicks = 0;
        // estatísticas de falha valem só para este cue
        finder.stats().clear();
    }

    public void onTick(class_310 mc) {
        class_638 world = mc.field_1687;
        class_746 pl = mc.field_1724;
        // Leaving the world drops the glimpse and the cue without answering the server.
        if (world == null || pl == null) {
            shown = null;
            cueId = -1;
            moment = null;
            return;
        }
        if (mc.method_1493()) {
            return; // nada acontece no mundo pausado
        }
        tick++;
        // While an act runs, glimpses neither search nor watch.
        if (acts.busy()) {
            acts.tick(mc);
            return; // o ato usa o palco
        }
        if (shown != null) {
            // Test glimpses always use the plain watch, even if a moment is pending, so they end
            // by age alone.
            if (moment == TomMoments.Moment.ABOVE && !testShow) {
                watchAbove(mc, world, pl);
            } else if (moment == TomMoments.Moment.BEHIND && !testShow) {
                watchBehind(mc, world, pl);
            } else {
                watch(mc, world, pl);
            }
            return;
        }
        if (cueId < 0) {
            return;
        }
        // With glimpses disabled, each pending cue is answered NO_SPOT on its first tick.
        if (!PenumbraClient.config().glimpseEnabled) {
            answer(GlimpseDirector.Outcome.NO_SPOT);
            return;
        }
        // The sound kind is checked first, so it takes precedence over any moment.
        if (cueKind == PenumbraPayloads.GlimpseCue.SOUND) {
            waitForStillness(mc, world, pl);
        } else if (moment == TomMoments.Moment.ABOVE) {
            waitAbove(mc, world, pl);
        } else if (moment == TomMoments.Moment.BEHIND) {
            placeBehind(mc, world, pl);
        } else {
            search(mc, world, pl);
        }
    }

    // ---- instante ABOVE: Tom no teto, acima do jogador ----------------------------------

    /** Atrai o olhar para cima e mostra Tom pendurado no teto quando o jogador olha. */
    private void waitAbove(class_310 mc, class_638 world, class_746 pl) {
        bindProbe(world);
        class_243 eye = pl.method_33571();
        class_243 look = pl.method_5828(1.0F);
        // The ceiling spot is searched again on every tick, following the player's position and
        // heading.
        GlimpseSpotFinder.Spot s = spots.ceiling(probe, eye.field_1352, eye.field_1351, eye.field_1350,
                look.field_1352, look.field_1350);
        // Looking up counts only with no screen open.
        boolean up = mc.field_1755 == null && TomMoments.lookingUp(pl.method_36455());
        TomMoments.Step st = above.tick(up, s != null);
        switch (st) {
            case LURE:
                // The lure sound is placed by the height of the ceiling spot above the eye.
                double above = s.y - eye.field_1351;
                PenumbraClient.audio().playCues(voice.breathLure()
                                ? TomVoice.list(TomVoice.breathAbove(rnd, above))
                                : TomMoments.lureAbove(rnd, above),
                        PenumbraClient.config().caveVolume);
                break;
            case SHOW:
                // baixa os pés pela altura agachada: ele fica pendurado do teto
                s.y = s.y - GlimpsePose.CROUCH.height;
                show(world, pl, s);
                shown.setHanging(true);
                // The scare sound sits 0.3 above the lowered feet.
                scare(pl, s.x, s.y + 0.3, s.z);
                break;
            case GIVE_UP:
                if (cueForced) {
                    pl.method_7353(class_2561.method_43471("penumbra.cmd.glimpse.moment.above_none"), false);
                }
                answer(GlimpseDirector.Outcome.NO_SPOT);
                break;
            default:
                break;
        }
    }

    private void watchAbove(class_310 mc, class_638 world, class_746 pl) {
        // If the entity was removed externally or the world changed, the moment ends as SEEN,
        // unlike the plain watch, which reports MISSED.
        if (shown.method_31481() || shown.method_37908() != world) {
            shown = null;
            answer(GlimpseDirector.Outcome.SEEN);
            return;
        }
        // The state is fed looking-up and spot-found as true; only VANISH_SEEN ends the moment
        // here.
        if (above.tick(true, true) == TomMoments.Step.VANISH_SEEN) {
            momentGone(world, pl, true, false);
        }
    }

    // ---- instante BEHIND: Tom atrás do jogador -------------------------------------------

    /** Duração, em ticks, do vislumbre de teste mostrado à frente. */
    static final int FRONT_TICKS = 10;

    private void placeBehind(class_310 mc, class_638 world, class_746 pl) {
        long waited = tick - cueSince;
        // Tries every fourth tick (first at waited 4) and gives up once 60 ticks have passed.
        if (waited % 4 == 0) {
            bindProbe(world);
            class_243 eye = pl.method_33571();
            class_243 look = pl.method_5828(1.0F);
            GlimpseSpotFinder.Spot s = spots.behind(probe, eye.field_1352, eye.field_1351, eye.field_1350,
                    look.field_1352, look.field_1350);
            if (s != null) {
                show(world, pl, s);
                life = Integer.MAX_VALUE;   // quem encerra é o estado do BEHIND
                return;
            }
        }
        if (waited >= 60) {
            answer(GlimpseDirector.Outcome.NO_SPOT);
        }
    }

    private void watchBehind(class_310 mc, class_638 world, class_746 pl) {
        if (shown.method_31481() || shown.method_37908() != world) {
            shown = null;
            answer(GlimpseDirector.Outcome.MISSED);
            return;
        }
        class_243 eye = pl.method_33571();
        class_243 look = pl.method_5828(1.0F);
        // Offset from the eye to Tom's head, used for the gaze angle.
        double hx = spot.x - eye.field_1352, hy = spot.y + spot.pose.headY - eye.field_1351, hz = spot.z - eye.field_1350;
        double angle = GlimpseSpotFinder.angleDeg(look.field_1352, look.field_1351, look.field_1350, hx, hy, hz);
        // Height is left out, so a spot directly behind at another level still reads as close.
        double dist = Math.sqrt(hx * hx + hz * hz);      // distância horizontal
        // An open screen is passed in, so the state can treat the player as not looking.
        switch (behind.tick(mc.field_1755 != null, angle, dist)) {
            case LURE:
                // The lure is placed at Tom's feet, not at his head.
                double bx = spot.x - eye.field_1352, by = spot.y - eye.field_1351, bz = spot.z - eye.field_1350;
                PenumbraClient.audio().playCues(TomMoments.lureBehind(rnd, bx, by, bz, atStation, stepId),
                        PenumbraClient.config().caveVolume);
                break;
            case SHOW:
                // The scare plays 0.4 below the head.
                scare(pl, spot.x, spot.y + spot.pose.headY - 0.4, spot.z);
                break;
            case GIVE_UP:
                // Giving up removes the already-shown entity and answers NO_SPOT, not MISSED.
                world.method_2945(shown.method_5628(), class_1297.class_5529.field_26999);
                shown = null;
                answer(GlimpseDirector.Outcome.NO_SPOT);
                break;
            case VANISH_SEEN:
                momentGone(world, pl, true, false);
                break;
            case VANISH_MISSED:
                momentGone(world, pl, false, true);
                break;
            default:
                break;
        }
    }

    /** O susto: som junto de Tom, fala do momento e, se ligado, um pulso de TV. */
    private void scare(class_746 pl, double x, double y, double z) {
        class_243 eye = pl.method_33571();
        PenumbraClient.audio().playCues(
                TomMoments.scare(rnd, x - eye.field_1352, y - eye.field_1351, z - eye.field_1350),
                PenumbraClient.config().caveVolume);
        if (moment != null) {
            // Speech waits 12 ticks, after the scare sound.
            speak(pl, x, y, z, moment, 12);
        }
        if (PenumbraClient.config().glimpseTvPulse) {
            // Pulse strength is 0.18–0.28 and length is 4–7.
            CrtEffects.pulse(0.18f + rnd.nextFloat() * 0.1f, 4 + rnd.nextInt(4));
        }
    }

    /** Fim de um momento: VISTO traz silêncio longo; não visto pode deixar um sussurro. */
    private void momentGone(class_638 world, class_746 pl, boolean seen, boolean whisper) {
        world.method_2945(shown.method_5628(), class_1297.class_5529.field_26999);
        shown = null;
        class_243 eye = pl.method_33571();
        if (whisper) {
            PenumbraClient.audio().playCues(GlimpseSounds.plan(rnd,
                            spot.x - eye.field_1352, spot.y - eye.field_1351, spot.z - eye.field_1350, stepId,
                            spot.lean, true, false, 2),
                    PenumbraClient.config().caveVolume);
        }
        if (seen) {
            // A seen moment buys 180–300 s of quiet; the audio side takes ticks, so for example
            // 240 s becomes 4800.
            double secs = 180.0 + rnd.nextDouble() * 120.0;
            PenumbraClient.sanity().hush(secs);
            PenumbraClient.audio().hushStrong((int) (secs * 20.0));
        }
        // This must run before answer, which sets moment to null and would break moment.name().
        if (cueForced) {
            pl.method_7353(class_2561.method_43469("penumbra.cmd.glimpse.moment",
                    moment.name().toLowerCase(Locale.ROOT),
                    class_2561.method_43471(seen ? "penumbra.yes" : "penumbra.no"),
                    spot.toString()), false);
        }
        answer(seen ? GlimpseDirector.Outcome.SEEN : GlimpseDirector.Outcome.MISSED);
    }

    // ---- busca ------------------------------------------------------------------------

    private void search(class_310 mc, class_638 world, class_746 pl) {
        long waited = tick - cueSince;
        // só busca sem tela aberta
        if (mc.field_1755 == null && waited % SEARCH_EVERY == 0) {
            // The CREVICE moment searches through TomMomentSpots; every other case uses the plain
            // finder.
            GlimpseSpotFinder.Spot s = moment == TomMoments.Moment.CREVICE
                    ? findCrevice(world, pl) : findSpot(world, pl);
            if (s != null) {
                show(world, pl, s);
                return;
            }
        }
        // At waited 60 the last attempt has already run above, so the failure is final.
        if (waited >= SEARCH_TICKS) {
            if (cueForced) {
                // a busca falha não morre calada: conta o que descartou cada ponto
                pl.method_7353(class_2561.method_43469("penumbra.cmd.glimpse.nospot",
                        finder.stats().describe()), false);
            }
            answer(GlimpseDirector.Outcome.NO_SPOT);
        }
    }

    /** Prazo da busca, em ticks (3s). */
    static final int SEARCH_TICKS = 60;

    /** Acha um ponto para o vislumbre comum, sem mostrar nada. */
    GlimpseSpotFinder.Spot findSpot(class_638 world, class_746 pl) {
        // Read-only apart from rebinding the probe; nothing is spawned.
        bindProbe(world);
        class_243 eye = pl.method_33571();
        class_243 look = pl.method_5828(1.0F);
        return finder.find(probe, eye.field_1352, eye.field_1351, eye.field_1350,
                look.field_1352, look.field_1351, look.field_1350);
    }

    /** Acha um ponto para o {@link TomMoments.Moment#CREVICE}, sem mostrar nada. */
    GlimpseSpotFinder.Spot findCrevice(class_638 world, class_746 pl) {
        bindProbe(world);
        class_243 eye = pl.method_33571();
        class_243 look = pl.method_5828(1.0F);
        return spots.crevice(probe, eye.field_1352, eye.field_1351, eye.field_1350,
                look.field_1352, look.field_1351, look.field_1350);
    }

    private void bindProbe(class_638 world) {
        probe = shade.view(world);
    }

    private void show(class_638 world, class_746 pl, GlimpseSpotFinder.Spot s) {
        GlimpseEntity e = new GlimpseEntity(GlimpseEntity.TYPE, world);
        entityIds = (entityIds + 1) & 0xFFFF;
        // Counting down from a negative base keeps these local ids apart from positive entity ids.
        e.method_5838(ENTITY_ID_BASE - entityIds);
        e.method_5808(s.x, s.y, s.z, s.yaw, 0f);
        // Lean amount is random, between 6 and 14.
        e.setLean(s.lean, 6f + rnd.nextFloat() * 8f);
        // Pose seed is random, from 0 to 65535.
        e.setPose(s.pose, rnd.nextInt(0x10000));
        if (moment == TomMoments.Moment.CREVICE) {
            e.rimBoost = CREVICE_RIM;
            e.setCrevice(true);
        }
        world.method_53875(e);
        // avisa o servidor de onde Tom apareceu
        if (ClientPlayNetworking.canSend(PenumbraPayloads.TomSighted.ID)) {
            ClientPlayNetworking.send(new PenumbraPayloads.TomSighted((float) s.x, (float) s.y, (float) s.z));
        }
        shown = e;
        testShow = false;
        spot = s;
        // Crevice speech waits 16 ticks and only plays for a real cue; showFront hides the id to
        // avoid it.
        if (moment == TomMoments.Moment.CREVICE && cueId >= 0) {
            speak(pl, s.x, s.y + s.pose.headY, s.z, moment, 16);
        }
        class_2338 floor = new class_2338(s.floorX, s.floorY, s.floorZ);
        stepId = StepSounds.of(world.method_8320(floor), world.method_8320(floor.method_10084()));
        age = 0;
        seenNow.reset();
        // Resetting age, seen-tracking and lifetime lets repositioned shows start a fresh watch.
        life = GlimpseVanish.lifetime(rnd, lastLife);
        lastLife = life;
        // NaN angle and the current look mean the first watch tick sees no previous sample and no
        // turn.
        prevAngle = Double.NaN;
        prevLook = pl.method_5828(1.0F);
    }

    private void watch(class_310 mc, class_638 world, class_746 pl) {
        // If the entity was removed externally, a plain glimpse reports MISSED; a test one reports
        // nothing.
        if (shown.method_31481() || shown.method_37908() != world) {
            shown = null;
            if (!testShow) answer(GlimpseDirector.Outcome.MISSED);  // teste manual não vira resultado
            return;
        }
        if (testShow) {
            // o de teste morre só de idade
            if (++age >= life) {
                world.method_2945(shown.method_5628(), class_1297.class_5529.field_26999);
                shown = null;
                testShow = false;
            }
            return;
        }
        class_243 eye = pl.method_33571();
        class_243 look = pl.method_5828(1.0F);
        double hx = spot.x - eye.field_1352, hy = spot.y + spot.pose.headY - eye.field_1351, hz = spot.z - eye.field_1350;
        double angle = GlimpseSpotFinder.angleDeg(look.field_1352, look.field_1351, look.field_1350, hx, hy, hz);
        // Angle between last tick's look and this one: how fast the player turned.
        double lookDelta = GlimpseSpotFinder.angleDeg(
                prevLook.field_1352, prevLook.field_1351, prevLook.field_1350,
                look.field_1352, look.field_1351, look.field_1350);
        // Distance to the torso, taken 0.8 below the head.
        double dist = Math.sqrt(hx * hx + (hy - 0.8) * (hy - 0.8) + hz * hz); // distância ao torso
        // The check uses the previous angle and the age before this tick's increment.
        GlimpseVanish.Reason r = GlimpseVanish.check(age, life, angle, prevAngle,
                lookDelta, dist, mc.field_1755 != null);
        // linha de visão livre até a cabeça
        boolean los = world.method_17742(new class_3959(eye,
                        new class_243(spot.x, spot.y + spot.pose.headY, spot.z),
                        class_3959.class_3960.field_17558, class_3959.class_242.field_1348, pl))
                .method_17783() == class_239.class_240.field_1333;
        // com tela aberta não conta como visto
        seenNow.tick(angle, los && mc.field_1755 == null);
        // These updates must follow the check so that the next tick compares against this one.
        prevAngle = angle;
        prevLook = look;
        age++;
        if (r != GlimpseVanish.Reason.NONE) {
            vanish(world, pl, r);
        }
    }

    private void vanish(class_638 world, class_746 pl, GlimpseVanish.Reason r) {
        world.method_2945(shown.method_5628(), class_1297.class_5529.field_26999);
        shown = null;
        // Seen if the vanish reason says so, or if seenNow caught any earlier tick with gaze and
        // line of sight.
        boolean seen = r.seen() || seenNow.seen();
        // sumiu sem ser visto num vislumbre comum: recoloca na vista algumas vezes
        if (!seen && cueId >= 0 && moment == null
                && r != GlimpseVanish.Reason.SCREEN
                && repositioned < REPOSITIONS) {
            repositioned++;
            class_243 eye = pl.method_33571();
            class_243 look = pl.method_5828(1.0F);
            bindProbe(world);
            GlimpseSpotFinder.Spot s = tomSpots.findOrInsist(probe, eye.field_1352, eye.field_1351, eye.field_1350,
                    look.field_1352, look.field_1351, look.field_1350, TomSpots.Want.of(7, 18, 8, 26, 9));
            if (s != null) {
                PenumbraMain.LOG.info("Penumbra[tom] relance não visto ({}): recolocado na vista ({}, {} blocos)",
                        r.name().toLowerCase(Locale.ROOT), TomSpots.kindOf(s),
                        String.format(Locale.ROOT, "%.1f", s.distance));
                show(world, pl, s);
                // show drew a new random lifetime; it is raised to at least 24 ticks so the new
                // spot has time to be noticed.
                if (life < 24) life = 24;
                return;
            }
        }
        PenumbraConfig c = PenumbraClient.config();
        class_243 eye = pl.method_33571();
        List<ContextSoundScheduler.Cue> cues = GlimpseSounds.plan(rnd,
                spot.x - eye.field_1352, spot.y - eye.field_1351, spot.z - eye.field_1350,
                stepId, spot.lean, !seen, rnd.nextDouble() < 0.3, 2 + rnd.nextInt(2));
        PenumbraClient.audio().playCues(cues, c.caveVolume);
        // Moments speak through speak(); only plain glimpses talk here.
        if (moment == null) {
            String said = voice.glimpse(world.method_23886(), nether(world), tick / 20.0);
            if (said != null) {
                // falas com chave de capítulo tocam como fala; o resto como vocal, mais espalhado
                boolean rigged = Chapter1Sounds.lineKey(said) != null;
                ContextSoundScheduler.Cue q = rigged
                        ? TomVoice.line(said, spot.x - eye.field_1352, spot.y + 1.6 - eye.field_1351,
                                spot.z - eye.field_1350, 10)
                        : TomVoice.vocal(said, (spot.x - eye.field_1352) * 1.6, spot.y + 1.6 - eye.field_1351,
                                (spot.z - eye.field_1350) * 1.6, 10);
                PenumbraClient.audio().playCues(TomVoice.list(q), c.caveVolume);
                Chapter2Client.showLine(said);
            }
        }
        // pulso de TV, mais provável quando foi visto
        if (c.glimpseTvPulse && rnd.nextDouble() < (seen ? 0.4 : 0.1)) {
            CrtEffects.pulse(0.12f + rnd.nextFloat() * 0.1f,
                            3 + rnd.nextInt(4));
        }
        if (seen) {
            double secs = 180.0 + rnd.nextDouble() * 120.0;
            PenumbraClient.sanity().hush(secs);
            PenumbraClient.audio().hushStrong((int) (secs * 20.0));
        }
        // This runs before answer, while the spot and reason are still at hand.
        if (cueForced) {
            pl.method_7353(class_2561.method_43469("penumbra.cmd.glimpse.shown",
                    spot.toString(), r.name().toLowerCase(Locale.ROOT), stepId), false);
        }
        answer(seen ? GlimpseDirector.Outcome.SEEN : GlimpseDirector.Outcome.MISSED);
    }

    // ---- modo só-som (espera o jogador parar) -----------------------------------------

    private void waitForStillness(class_310 mc, class_638 world, class_746 pl) {
        long waited = tick - cueSince;
        // The velocity magnitude is compared to 0.05 below to decide moving versus still.
        double speed = pl.method_18798().method_37267();
        if (speed > 0.05) {
            moving = true;
            stillTicks = 0;
        } else {
            stillTicks++;
        }
        // Stopping means having moved and then keeping still for 3 ticks. A player who walks from
        // tick 1 to 10 and stops triggers at waited 20 (the minimum); one who never moves waits
        // until 200 unless the cue is forced.
        boolean stopped = moving && stillTicks >= 3;
        if (waited >= SOUND_WAIT_MIN && (stopped || waited >= SOUND_WAIT_MAX || cueForced)) {
            emitSilentTrace(mc, world, pl);
            answer(GlimpseDirector.Outcome.SOUND_ONLY);
        }
    }

    private void emitSilentTrace(class_310 mc, class_638 world, class_746 pl) {
        bindProbe(world);
        class_243 eye = pl.method_33571();
        class_243 look = pl.method_5828(1.0F);
        // Prefers a spot out of sight, so the sound seems to come from somewhere real.
        GlimpseSpotFinder.Spot s = finder.findHidden(probe, eye.field_1352, eye.field_1351, eye.field_1350,
                look.field_1352, look.field_1351, look.field_1350);
        double x, y, z;
        String step;
        int lean;
        if (s != null) {
            x = s.x - eye.field_1352;
            y = s.y - eye.field_1351;
            z = s.z - eye.field_1350;
            class_2338 floor = new class_2338(s.floorX, s.floorY, s.floorZ);
            step = StepSounds.of(world.method_8320(floor), world.method_8320(floor.method_10084()));
            lean = s.lean;
        } else {
            // sem ponto escondido: o som nasce atrás do jogador
            x = -look.field_1352 * 7;
            z = -look.field_1350 * 7;
            y = pl.method_23318() - eye.field_1351;
            step = StepSounds.of(pl.method_25936(), null);
            lean = 0;
        }
        List<ContextSoundScheduler.Cue> cues = GlimpseSounds.plan(rnd, x, y, z, step, lean,
                rnd.nextDouble() < 0.5, rnd.nextDouble() < 0.30, 1 + rnd.nextInt(3));
        PenumbraClient.audio().playCues(cues, PenumbraClient.config().caveVolume);
        if (cueForced) {
            pl.method_7353(class_2561.method_43469("penumbra.cmd.glimpse.sound", step), false);
        }
    }

    // ---- voz ---------------------------------------------------------------------------

    /**
     * Fala do momento na posição dada: uma frase e/ou um vocal; a frase também aparece
     * na tela.
     */
    private void speak(class_746 pl, double x, double y, double z, TomMoments.Moment m, int delay) {
        class_243 eye = pl.method_33571();
        // The clock is tick in seconds, shared with the glimpse voice.
        double now = tick / 20.0;
        String line = voice.momentLine(m, nether(pl.field_17892), now);
        String vocal = voice.momentVocal(m, now);
        ContextSoundScheduler.Cue lq = line == null ? null : TomVoice.line(line,
                x - eye.field_1352, y - eye.field_1351, z - eye.field_1350, delay);
        // When a line exists the vocal comes after 2 ticks; otherwise it takes the given delay
        // itself.
        ContextSoundScheduler.Cue vq = vocal == null ? null : TomVoice.vocal(vocal,
                x - eye.field_1352, y - eye.field_1351, z - eye.field_1350, line == null ? delay : 2);
        List<ContextSoundScheduler.Cue> cues = TomVoice.list(vq, lq);
        if (!cues.isEmpty()) {
            PenumbraClient.audio().playCues(cues, PenumbraClient.config().caveVolume);
        }
        if (line != null) {
            Chapter2Client.showLine(line);
        }
    }

    private static boolean nether(class_638 w) {
        return w.method_27983() == class_1937.field_25180;
    }

    static final int ENTITY_ID_BASE = -0x3E000000;  // IDs negativos para as entidades locais

    /**
     * The server hears only about a pending cue; the moment state is cleared either way, but shown
     * is left for the caller.
     */
    private void answer(GlimpseDirector.Outcome o) {
        if (cueId >= 0 && ClientPlayNetworking.canSend(PenumbraPayloads.GlimpseResult.ID)) {
            ClientPlayNetworking.send(new PenumbraPayloads.GlimpseResult(cueId, o.ordinal()));
        }
        cueId = -1;
        moment = null;
        above = null;
        behind = null;
    }

    // --------------------------------------------------------------------------------

    public String debugSearch(class_310 mc) {
        if (mc.field_1687 == null || mc.field_1724 == null) {
            return "-";
        }
        // A fresh finder and Random keep the live finder's stats and draws untouched; only the
        // probe is rebound.
        GlimpseSpotFinder f = new GlimpseSpotFinder(new Random());
        bindProbe(mc.field_1687);
        class_243 eye = mc.field_1724.method_33571();
        class_243 look = mc.field_1724.method_5828(1.0F);
        GlimpseSpotFinder.Spot s = f.find(probe, eye.field_1352, eye.field_1351, eye.field_1350,
                look.field_1352, look.field_1351, look.field_1350);
        return (s == null ? "-" : s.toString()) + " | " + f.stats().describe();
    }

    /**
     * True while anything holds the stage: a shown entity, a pending cue or an act.
     */
    public boolean busy() {
        return shown != null || cueId >= 0 || acts.busy();
    }
}

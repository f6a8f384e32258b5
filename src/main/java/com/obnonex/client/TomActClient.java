/*
 * Runs the client-side Tom figure for one act at a time, from a server cue to a result sent back
 * to the server. onCue stores the cue and resets all per-act state. tick advances the counters and
 * hands control to a per-act state machine. Every path ends in end(), which removes the figure,
 * reports the outcome and frees the slot for the next cue. The figure is a client-only entity
 * created by show() (or directly by door()) and moved by place(). view(), onScreen() and inFov()
 * judge it from the player's eye and look direction. Any appearance or move that would happen in
 * plain view waits for ScareChoreoClient darkness, and pendingDark pauses act decisions until
 * then.
 */
package com.obnonex.client;

import com.obnonex.PenumbraMain;
import com.obnonex.core.Blink;
import com.obnonex.core.BlockProbe;
import com.obnonex.core.CrtEffects;
import com.obnonex.core.GlimpseDirector;
import com.obnonex.core.GlimpsePose;
import com.obnonex.core.GlimpseSounds;
import com.obnonex.core.GlimpseSpotFinder;
import com.obnonex.core.HorrorState;
import com.obnonex.core.JumpscareSequence;
import com.obnonex.core.ScareChoreo;
import com.obnonex.core.SightLine;
import com.obnonex.core.TomActs;
import com.obnonex.core.TomHome;
import com.obnonex.core.TomMoments;
import com.obnonex.core.TomSpots;
import com.obnonex.core.lore.Chapter1Sounds;
import com.obnonex.glimpse.GlimpseEntity;
import com.obnonex.glimpse.StepSounds;
import com.obnonex.net.PenumbraPayloads;
import com.obnonex.world.NetherShade;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2244;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_465;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * O Tom em carne e osso, no cliente: cada ato recebido do servidor vira uma
 * figura que aparece, se move e some conforme o jogador olha para ela.
 */
final class TomActClient {
    /** Base dos ids negativos das figuras que só existem no cliente. */
    static final int ENTITY_ID_BASE = 0xC3000000;
    /** Tempo máximo de um ato, em ticks (1:30). */
    static final int ACT_MAX = 1800;
    /** Ticks esperando o giro rápido antes de virar CREEP. */
    static final int TURN_WAIT = 900;
    /** Ticks encarando depois do giro. */
    static final int TURN_HOLD = 8;
    /**
     * Speed passed to goTo while the figure runs at the player. Bold acts multiply it by 1.2, so
     * 0.42 becomes about 0.504.
     */
    static final double RUN_SPEED = 0.42;
    /** Distância em que a corrida some. */
    static final double RUSH_GONE = 3.0;
    /** Ticks até o MIMIC mostrar o Tom mesmo sem o jogador virar. */
    static final int MIMIC_TURN = 300;
    /** Distância da base em que ele pode aparecer lá. */
    static final double BASE_NEAR = 30.0;
    /** Distância em que, já visto na base, ele some. */
    static final double BASE_GONE = 8.0;

    /**
     * One generator feeds every random choice here. The same instance is handed to TomSpots, so
     * spot picks and timings draw from one sequence.
     */
    private final Random rnd = new Random();
    private final TomSpots spots = new TomSpots(rnd);
    private final NetherShade shade = new NetherShade();
    /**
     * Only caches the latest result; probe() replaces it from shade.view(world) on every use.
     */
    private BlockProbe probe;
    /**
     * Counter for client-only entity ids. show() and door() advance it and mask it to 16 bits, so
     * it runs 1..65535 and then wraps to 0. The id is ENTITY_ID_BASE minus the counter.
     */
    private int entityIds;

    // ---- o ato em curso ----
    private int cueId = -1;
    /**
     * Can change while an act runs: TURN and BASE may fall over to CREEP, and lunge or the bold
     * branches switch to RUSH. log() and end() report whichever act holds at that moment.
     */
    private TomActs.Act act;
    /**
     * Cue bits as read here: 1 makes find() insist, 2 means the cue carries an anchor, 4 is bold,
     * and 8 silences the voice through terror(). jump() also passes the flags to
     * TomActs.endsInJump.
     */
    private int flags;
    /**
     * Block the act is tied to. It is null when the cue had no anchor bit, except that bed() fills
     * it from pl.method_18398().
     */
    private class_2338 anchor;
    /** Ato forçado por comando: o fim vai para o chat. */
    private boolean forced;
    /**
     * age covers the whole act and is checked against ACT_MAX. phaseAge restarts at each phase
     * change and drives the per-phase timeouts. repositions caps reposition() at three moves and
     * also counts the unseen-window log lines.
     */
    private int age, phaseAge, repositions;
    /** Fase do ato (cada ato se conta em degraus próprios). */
    private int phase;

    // ---- a entidade e o que dela se vê ----
    private GlimpseEntity shown;
    /**
     * Spot the figure was last shown or placed at. hop() takes its bearing from it, so it must be
     * set before creep steps begin.
     */
    private GlimpseSpotFinder.Spot spot;
    /**
     * Decides from the view() angle and line of sight when the figure counts as looked at. It is
     * reset on each appearance and each reposition, so earlier glances do not carry over.
     */
    private final TomActs.Seen seen = new TomActs.Seen();
    private final SightLine sightLine = new SightLine();
    static final int TURN_RETRY = 10; // ticks após o giro em que ainda tenta achar lugar
    /**
     * Exists only after the creep figure first appeared. creep() uses null as the sign that the
     * opening appearance is still to come.
     */
    private TomActs.Creep creep;
    /**
     * Built in onCue only for TURN acts, because it must see yaw changes from the first tick.
     */
    private TomActs.Turn turn;
    /**
     * Set once the player has seen the figure during the act. Most endings use it to choose
     * between SEEN and NO_SPOT.
     */
    private boolean everSeen;
    /**
     * Where the mimic's footsteps were placed: three blocks behind the eye at eye height.
     */
    private class_243 mimicAt;
    /**
     * Distance at which a rush ends. lunge() lowers it to 0.9 so the attack runs almost to
     * contact, and onCue restores RUSH_GONE.
     */
    private double goneAt = RUSH_GONE;
    /**
     * Value of age at the last fast turn, or -1 before any. It opens the TURN_RETRY window.
     */
    private int swungAt = -1;
    /**
     * A value of -1 means no forced blink is armed.
     */
    private int strainAt = -1; // ticks encarando até forçar a piscada
    // esperando o escuro para aparecer ou mudar de lugar
    private boolean pendingDark;

    // virar-pra-ele, fechar o baú, a cama, o espelho
    private TomHome.ChestPeek chest;
    /**
     * Counts ticks in which the figure is seen, consecutive or not. WINDOW needs 30 before a blink
     * can remove the face. In chest phase 9, six of them end the act.
     */
    private int seenTicks;
    /**
     * Point behind the player. CHEST stores where the figure stood when it vanished from view;
     * REFLECT stores where the real figure would stand.
     */
    private class_243 behindAt;

    /**
     * The blink listener is registered once for the life of this instance. The callback checks
     * busy() and the act itself, so blinks while idle do nothing.
     */
    TomActClient() {
        // a piscada fechada é o momento em que ele se move
        Blink.onClosed(this::onBlinkClosed);
    }

    /**
     * An act is running exactly while cueId holds a server id. end() sets it back to -1, and so
     * does the no-world branch of tick.
     */
    boolean busy() {
        return cueId >= 0;
    }

    // ==================================================================

    void onCue(PenumbraPayloads.GlimpseCue cue, TomActs.Act which) {
        // A cue that arrives during an act is dropped, not queued, and no result is sent for it
        // from here.
        if (busy()) return;
        cueId = cue.id();
        act = which;
        flags = cue.flags();
        forced = cue.forced();
        // The anchor is decoded only when flag bit 2 is set; otherwise the anchor field of the cue
        // is ignored.
        anchor = (flags & 2) != 0 ? class_2338.method_10092(cue.anchor()) : null;
        // Every per-act field is reset here because this instance is reused across acts. A field
        // left out would carry state such as a stale creep, behindAt or goneAt into the next act.
        phase = 0;
        repositions = 0;
        phaseAge = 0;
        age = 0;
        everSeen = false;
        seen.reset();
        creep = null;
        // turn must exist from the first tick of a TURN act, so it is created here rather than
        // lazily.
        turn = which == TomActs.Act.TURN ? new TomActs.Turn() : null;
        mimicAt = null;
        goneAt = RUSH_GONE;
        swungAt = -1;
        pendingDark = false;
        chest = null;
        seenTicks = 0;
        behindAt = null;
        // os atos de CASA não mexem na tensão
        if (!which.home()) HorrorState.setTension(0.5f);
        log("começou " + which.id() + (anchor != null ? " (âncora " + anchor.method_23854() + ")" : ""));
    }

    /**
     * Bit 4 of the flags: the bold variant, with shorter strain and wind-up and a lunge or rush
     * where others vanish.
     */
    private boolean bold() { return (flags & 4) != 0; }

    /**
     * Whether this act finishes with the full jumpscare rather than just a scare.
     */
    private boolean jump() { return TomActs.endsInJump(act, flags); }

    /** Sem voz: flag de terror, ou fora do modo história. */
    private boolean terror() {
        // Also true whenever ModeClient.story() is false, so outside story mode there is never a
        // voice line.
        return (flags & 8) != 0 || !ModeClient.story();
    }

    void tick(class_310 mc) {
        // With no world or player the act is dropped without end(). The entity reference is
        // forgotten and cueId cleared, so no result reaches the server.
        class_638 world = mc.field_1687;
        class_746 pl = mc.field_1724;
        if (world == null || pl == null) {
            shown = null;
            cueId = -1;
            return;
        }
        // Returning before the counters means ticks for which method_1493 is true count toward no
        // timeout.
        if (mc.method_1493()) return;
        // An active cutscene ends the act at once as NO_SPOT, and end() removes any visible
        // figure.
        if (CutsceneClient.active()) {
            end(world, GlimpseDirector.Outcome.NO_SPOT, "cutscene");
            return;
        }
        age++;
        phaseAge++;
        // o mundo pode ter descarregado a entidade sob os nossos pés
        if (shown != null && (shown.method_31481() || shown.method_37908() != world)) shown = null;
        // follow runs even while pendingDark is set, so a hidden figure waiting for darkness keeps
        // turning toward the player.
        if (shown != null) follow(pl);
        if (pendingDark) return; // aparecimento ou troca de lugar pendente: nada decide aqui

        // Handlers may switch act themselves; the new act's handler runs from the next tick.
        switch (act) {
            case CREEP -> creep(mc, world, pl);
            case TURN -> turn(mc, world, pl);
            case RUSH -> rush(mc, world, pl);
            case MIMIC -> mimic(mc, world, pl);
            case BASE, CORRIDOR -> base(mc, world, pl);
            case LIGHT -> light(mc, world, pl);
            case WINDOW -> window(mc, world, pl);
            case CHEST -> chest(mc, world, pl);
            case DOOR -> door(mc, world, pl);
            case BED -> bed(mc, world, pl);
            case REFLECT -> reflect(mc, world, pl);
            default -> {
            }
        }
        // Checked after the handler, and only if the act is still running, so an act that ended
        // this tick is not ended twice. ACT_MAX is 1800 ticks, 90 s at 20 ticks per second.
        if (cueId >= 0 && age >= ACT_MAX)
            end(world, everSeen ? GlimpseDirector.Outcome.SEEN : GlimpseDirector.Outcome.NO_SPOT,
                    "tempo esgotado");
    }

    // ---- APROXIMAR: a piscada ----------------------------------------

    private void creep(class_310 mc, class_638 world, class_746 pl) {
        // First call only: with creep still null, the opening appearance has not happened yet.
        if (creep == null) {
            // primeira aparição: à vista, de longe
            GlimpseSpotFinder.Spot s = find(world, pl, TomSpots.Want.of(10, 16, 10, 34, 7));
            // Without a spot it retries each tick and gives up once this phase passes 60 ticks.
            if (s == null) {
                if (phaseAge > 60) end(world, GlimpseDirector.Outcome.NO_SPOT, "sem lugar para começar");
                return;
            }
            show(world, pl, s);
            // Creep starts from the first spot's distance and decides from then on when to
            // advance, wait, reposition or attack.
            creep = new TomActs.Creep(s.distance, bold(), rnd);
            return;
        }
        // The figure was removed under us, for example unloaded or in another world, so the act
        // ends by creep's own record of being seen.
        if (shown == null) {
            end(world, creep.everSeen() ? GlimpseDirector.Outcome.SEEN : GlimpseDirector.Outcome.NO_SPOT,
                    "sumiu");
            return;
        }
        // v holds {angle off the look, line of sight as 1 or 0, horizontal distance}, as built by
        // view().
        double[] v = view(pl);
        TomActs.Step st = creep.tick(v[0], v[1] > 0, v[2]);
        if (creep.everSeen()) everSeen = true;
        switch (st) {
            case SEEN -> {
                // quanto tempo encarando até a piscada forçada
                strainAt = (bold() ? 14 : 30) + rnd.nextInt(bold() ? 14 : 30);
                // Tension starts at 0.45 and gains 0.15 per hop, capped at 1. Three hops give 0.9;
                // four or more give 1.
                HorrorState.setTension(Math.min(1f, 0.45f + 0.15f * creep.hops()));
                if (creep.hops() == 0) log("visto a %.0f blocos", v[2]);
            }
            case ADVANCE -> hop(world, pl, v[2], "desviou o olhar");
            case WAIT -> { // olhou demais: a vista cansa e pisca
                // Fires only when SEEN armed a strain time, the stare has lasted that long and
                // blinking is enabled in the config. Clearing strainAt makes it fire once per
                // sighting.
                if (strainAt > 0 && creep.staring() >= strainAt && PenumbraClient.config().blink) {
                    Blink.game().soon(0.05); // pisca sozinho
                    strainAt = -1;
                }
            }
            case REPOSITION -> {
                // The first two arguments follow the current distance, v[2] - 2 and v[2] + 1 with
                // floors of 2 and 4, so the new spot stays at about the same range. If no spot is
                // found the figure stays where it is.
                GlimpseSpotFinder.Spot s = find(world, pl,
                        TomSpots.Want.of(Math.max(2, v[2] - 2), Math.max(4, v[2] + 1), 0, 25, 15));
                if (s != null) {
                    place(world, pl, s);
                    log("não olhou: recolocado na vista (%.1f blocos)", s.distance);
                }
            }
            // strong() turns this into a jumpscare when jump() holds and the figure exists.
            case STING -> strong(world, pl, "chegou a %.1f blocos: some com um susto".formatted(v[2]));
            // lunge() hands the rest of the act to rush() with goneAt at 0.9.
            case LUNGE -> lunge(world, pl);
            case GIVE_UP -> end(world, GlimpseDirector.Outcome.NO_SPOT, "nunca olhou");
            case DONE -> end(world, GlimpseDirector.Outcome.SEEN, "acabou");
            default -> {
            }
        }
    }

    /** UMA piscada: dá um passo pra perto e fica onde olhem pra ele. */
    private void hop(class_638 world, class_746 pl, double from, String why) {
        // The target distance comes from TomActs.nextDistance on the current distance and creep's
        // advance amount. spots.toward searches along the horizontal line from the eye toward the
        // current spot, so the figure closes in on the same bearing.
        double next = TomActs.nextDistance(from, creep.advance());
        var eye = pl.method_33571();
        var look = look(pl);
        GlimpseSpotFinder.Spot s = spots.toward(probe(world),
                eye.field_1352, eye.field_1351, eye.field_1350, look.field_1352, look.field_1351, look.field_1350,
                spot.x - eye.field_1352, spot.z - eye.field_1350, next, false);
        // When no spot is found, the figure stays put and no step is heard.
        if (s != null) {
            place(world, pl, s);
            // The step sound is chosen from the floor under the new spot and positioned relative
            // to the eye.
            PenumbraClient.audio().playCues(List.of(TomActs.sound("tom_creep_step",
                    stepAt(world, s), 0.35f, 0.85f,
                    s.x - eye.field_1352, s.y - eye.field_1351, s.z - eye.field_1350, 0)),
                    PenumbraClient.config().caveVolume);
            log("piscada %d (%s): mais perto, %.1f blocos", creep.hops(), why, s.distance);
        }
    }

    /** Na piscada: o rosto da janela some, ou o que se aproxima dá um passo. */
    void onBlinkClosed(Blink.Reason why) {
        class_310 mc = class_310.method_1551();
        // WINDOW: once the face has been seen for at least 30 ticks, a blink ends the act as if it
        // had left the glass. This is skipped while an appearance is still pending.
        if (busy() && act == TomActs.Act.WINDOW && shown != null && everSeen && seenTicks >= 30
                && !pendingDark && mc.field_1687 != null) {
            end(mc.field_1687, GlimpseDirector.Outcome.SEEN, "na piscada: não está mais na janela");
            return;
        }
        // For creep the figure must exist, the world and player must be present and method_1493
        // must be false. creep.blink() then decides whether this blink earns a step.
        if (!busy() || act != TomActs.Act.CREEP || creep == null || shown == null
                || mc.field_1687 == null || mc.field_1724 == null || mc.method_1493()) return;
        if (!creep.blink()) return;
        // The distance is read fresh from view() because the blink callback can come between
        // ticks.
        hop(mc.field_1687, mc.field_1724, view(mc.field_1724)[2],
                "piscou: " + why.name().toLowerCase(Locale.ROOT));
        // Without this, an armed forced blink could fire after the player has already blinked on
        // their own.
        strainAt = -1; // já piscou: a piscada forçada não precisa mais
    }

    // ---- VIRAR: o giro mais rápido que a piscada (TURN) --------------

    private void turn(class_310 mc, class_638 world, class_746 pl) {
        if (phase == 0) {
            // o GIRO RÁPIDO: só no escuro ele aparece logo à frente
            var bp = class_2338.method_49638(pl.method_33571());
            int light = probe(world).light(bp.method_10263(), bp.method_10264(), bp.method_10260());
            boolean dark = light <= 7;
            // A swing counts only while field_1755 is null, the same field view() treats as
            // blocking sight.
            if (turn.tick(pl.method_36454()) && mc.field_1755 == null) {
                swungAt = age;
                log("giro rápido (luz vista %d%s)", light, dark ? ", escuro" : ", claro demais");
            }
            // For TURN_RETRY ticks after the swing, and only while dark, it keeps trying to place
            // the figure straight ahead.
            if (swungAt >= 0 && age - swungAt <= TURN_RETRY && dark) {
                var eye = pl.method_33571();
                var look = look(pl);
                // The direction is the horizontal look. The distance grows 0.3 per tick since the
                // swing, plus up to 0.6 at random: 2.2 to 2.8 at once and 5.2 to 5.8 on the tenth
                // tick, the 2-6 range the miss log names.
                GlimpseSpotFinder.Spot s = spots.toward(probe(world),
                        eye.field_1352, eye.field_1351, eye.field_1350,
                        look.field_1352, look.field_1351, look.field_1350, look.field_1352, look.field_1350,
                        2.2 + (age - swungAt) * 0.3 + rnd.nextDouble() * 0.6, false);
                if (s != null) {
                    show(world, pl, s);
                    // The head tilt is drawn from 18 to 28.
                    shown.tilt = 18f + rnd.nextFloat() * 10f;
                    phase = 1;
                    phaseAge = 0;
                    everSeen = true;
                    PenumbraClient.audio().playCues(TomMoments.scare(rnd,
                            s.x - eye.field_1352, s.y + 2.2 - eye.field_1351, s.z - eye.field_1350),
                            PenumbraClient.config().caveVolume);
                    HorrorState.setTension(0.9f);
                    log("virou rápido no escuro: ele está a %.1f blocos", s.distance);
                } else if (age - swungAt == TURN_RETRY) {
                    // The miss is logged once, on the last retry tick exactly.
                    log("giro: sem lugar a 2-6 blocos (%s)", spots.stats());
                }
            } else if (phaseAge >= TURN_WAIT) {
                log("ninguém virou rápido: vira 'mais perto a cada piscada'");
                act = TomActs.Act.CREEP;
                phaseAge = 0;
            }
        } else if (phase == 1 && phaseAge >= TURN_HOLD) {
            // encarou: avança ou some com um susto
            if (bold()) lunge(world, pl);
            else strong(world, pl, "encarou 0,4 s e sumiu");
        }
    }

    // ---- CORRER ----------------------------------------------------------

    private void rush(class_310 mc, class_638 world, class_746 pl) {
        // Phase 0 without a figure looks for the far spot first and gives up after 60 ticks.
        if (shown == null && phase == 0) {
            GlimpseSpotFinder.Spot s = find(world, pl, TomSpots.Want.of(16, 28, 4, 30, 9));
            if (s == null) {
                if (phaseAge > 60) end(world, GlimpseDirector.Outcome.NO_SPOT, "sem lugar longe à vista");
                return;
            }
            show(world, pl, s);
            return;
        }
        // Past the first appearance, losing the figure ends the act.
        if (shown == null) {
            end(world, everSeen ? GlimpseDirector.Outcome.SEEN : GlimpseDirector.Outcome.NO_SPOT,
                    "sumiu");
            return;
        }
        double[] v = view(pl);
        if (phase == 0) {
            // Unseen for 120 ticks, the figure is moved. reposition() ends the act on its fourth
            // call.
            if (seen.tick(v[0], v[1] > 0)) {
                everSeen = true;
                phase = 1;
                phaseAge = 0;
                log("visto a %.0f blocos: vai correr", v[2]);
            } else if (phaseAge >= 120) {
                reposition(world, pl, TomSpots.Want.of(14, 24, 0, 22, 15));
            }
            return;
        }
        // Wind-up before running: 6 ticks if bold, else 14. Entering phase 2 levels the head tilt
        // and fires a light wave. lunge() and the bold switches from other acts enter phase 2
        // directly and skip this.
        if (phase == 1 && phaseAge >= (bold() ? 6 : 14)) {
            phase = 2;
            phaseAge = 0;
            shown.tilt = 0;
            LightFx.wave(0.6f);
        }
        if (phase == 2) {
            // ele corre até o jogador; um passo a cada 5 ticks, no som do chão sob ele
            shown.goTo(pl.method_23317(), pl.method_23321(), RUN_SPEED * (bold() ? 1.2 : 1.0), true);
            // One footstep every fifth tick of the run, from the floor below the figure's current
            // block.
            if (phaseAge % 5 == 0) {
                var eye = pl.method_33571();
                PenumbraClient.audio().playCues(List.of(TomActs.sound("tom_run_step",
                        stepAt(world, spotOf(shown)), 0.55f, 1f,
                        shown.method_23317() - eye.field_1352, shown.method_23318() - eye.field_1351,
                        shown.method_23321() - eye.field_1350, 0)),
                        PenumbraClient.config().caveVolume);
            }
            // Tension rises as the gap closes: 0.5 + 0.5 * (1 - d / 25). That gives 0.5 at 25
            // blocks and 0.8 at 10 blocks, and reaches the cap of 1 at 0. Beyond 25 blocks it
            // falls below 0.5.
            HorrorState.setTension((float) Math.min(1.0, 0.5 + 0.5 * (1.0 - v[2] / 25.0)));
            // Ends at goneAt (3 blocks normally, 0.9 after a lunge) or after 120 ticks of running,
            // whichever comes first.
            if (v[2] <= goneAt || phaseAge > 120)
                strong(world, pl, "correu até %.1f blocos e sumiu".formatted(v[2]));
        }
    }

    // ---- o IMITADOR (MIMIC) ---------------------------------------------

    /** Passos (e a voz dele) atrás; quando o jogador vira, o Tom está longe, olhando.
     * fase 0: passos atrás · 1: espera virar · 2: longe, esperando ser visto · 3: visto */
    private void mimic(class_310 mc, class_638 world, class_746 pl) {
        var eye = pl.method_33571();
        var look = look(pl);
        if (phase == 0) {
            // h is the horizontal length of the look. The 1e-6 floor keeps the division finite
            // when looking straight up or down.
            double h = Math.max(1e-6, Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350));
            double bx = -look.field_1352 / h, bz = -look.field_1350 / h; // para trás
            boolean speak = !terror(); // sem voz no Só Terror
            // The voice line is one of two Chapter1Sounds scares picked at random. No line is
            // chosen when terror() holds.
            String line = speak
                    ? (rnd.nextBoolean() ? Chapter1Sounds.tomScare(2) : Chapter1Sounds.tomScare(6))
                    : null;
            // The footsteps take their sound from the state pl.method_25936() returns, so they
            // match the ground the player stands on.
            PenumbraClient.audio().playCues(TomActs.mimic(rnd, bx, bz,
                    pl.method_23318() - eye.field_1351,
                    StepSounds.of(pl.method_25936(), null), speak, line),
                    PenumbraClient.config().caveVolume);
            // The subtitle shows only when a line was actually spoken.
            if (speak && line != null) Chapter2Client.showLine(line); // legenda
            mimicAt = eye.method_1031(bx * 3, 0, bz * 3);
            phase = 1;
            phaseAge = 0;
            log("passos atrás%s", speak ? " e a voz dele" : " (sem voz: Só Terror)");
        } else if (phase == 1) {
            // Phase 1 compares the look with the direction to mimicAt. The first 30 ticks are
            // ignored, so a turn already under way when the steps play does not count.
            var to = mimicAt.method_1020(eye);
            double ang = GlimpseSpotFinder.angleDeg(look.field_1352, look.field_1351, look.field_1350,
                    to.field_1352, to.field_1351, to.field_1350);
            boolean turned = phaseAge > 30 && ang < 60;
            // A turn to within 60 degrees, or MIMIC_TURN (300 ticks), brings the figure out far
            // away. With no spot it retries each tick, bounded only by ACT_MAX.
            if (turned || phaseAge >= MIMIC_TURN) {
                // virou (ou demorou): ele aparece longe, olhando
                GlimpseSpotFinder.Spot s = find(world, pl, TomSpots.Want.of(14, 24, 0, 25, 9));
                if (s == null) return;
                show(world, pl, s);
                shown.tilt = 14f;
                phase = 2;
                phaseAge = 0;
                log("%s: está longe, olhando (%.0f blocos)", turned ? "virou" : "não virou", s.distance);
            }
        } else if (shown == null) {
            end(world, everSeen ? GlimpseDirector.Outcome.SEEN : GlimpseDirector.Outcome.NO_SPOT, "sumiu");
        } else {
            double[] v = view(pl);
            // Phase 2 waits to be seen and moves the figure after 120 unseen ticks.
            if (phase == 2) {
                if (seen.tick(v[0], v[1] > 0)) {
                    everSeen = true;
                    phase = 3;
                    phaseAge = 0;
                } else if (phaseAge >= 120) {
                    reposition(world, pl, TomSpots.Want.of(10, 22, 0, 22, 15));
                }
            } else if (phase == 3 && phaseAge >= 24) {
                if (bold()) { // o ousado vem correndo
                    act = TomActs.Act.RUSH;
                    phase = 2;
                    phaseAge = 0;
                } else {
                    gone(world, pl, "olhou de longe e sumiu");
                }
            }
        }
    }

    // ---- A BASE ----------------------------------------------------------

    /** Aparece na base quando o jogador está perto; visto, some quando ele
     * chega perto — ou, se ousado, corre. */
    private void base(class_310 mc, class_638 world, class_746 pl) {
        // BASE and CORRIDOR both need an anchor.
        if (anchor == null) { // sem base: vira CREEP
            act = TomActs.Act.CREEP;
            return;
        }
        var eye = pl.method_33571();
        // method_40081 is given the anchor's own centre height as y, so only x and z differ from
        // the eye; the square root yields blocks.
        double toAnchor = Math.sqrt(anchor.method_40081(eye.field_1352, anchor.method_10264() + 0.5, eye.field_1350));
        if (phase == 0) {
            // Phase 0 waits until the player is within BASE_NEAR (30 blocks). Spending more than
            // 1500 ticks out of range turns the act into CREEP.
            if (toAnchor > BASE_NEAR) { // só com o jogador perto da base
                if (phaseAge > 1500) { // 75 s sem ninguém ali: o Tom não vai esperar
                    act = TomActs.Act.CREEP;
                    phaseAge = 0;
                }
                return;
            }
            var look = look(pl);
            // spots.at searches around the anchor's centre, seen from the current eye and look.
            GlimpseSpotFinder.Spot s = spots.at(probe(world), eye.field_1352, eye.field_1351, eye.field_1350,
                    look.field_1352, look.field_1351, look.field_1350,
                    anchor.method_10263() + 0.5, anchor.method_10264(), anchor.method_10260() + 0.5);
            if (s == null) { // sem lugar na base: vira CREEP
                act = TomActs.Act.CREEP;
                return;
            }
            show(world, pl, s);
            phase = 1;
            phaseAge = 0;
            log("na base (%s), a %.0f blocos", anchor.method_23854(), toAnchor);
            return;
        }
        if (shown == null) {
            end(world, everSeen ? GlimpseDirector.Outcome.SEEN : GlimpseDirector.Outcome.NO_SPOT, "sumiu");
            return;
        }
        double[] v = view(pl);
        // seen.tick runs every tick; the tension and the log fire only on the first sighting.
        if (seen.tick(v[0], v[1] > 0) && !everSeen) {
            everSeen = true;
            HorrorState.setTension(0.7f);
            log("visto na base a %.0f blocos", v[2]);
        }
        if (phase == 1) {
            // A seen bold figure rushes once the player is within 16 blocks, or after 60 ticks in
            // phase 1.
            if (everSeen && bold() && (v[2] <= 16 || phaseAge > 60)) {
                // um ousado visto aqui corre de vez
                act = TomActs.Act.RUSH;
                phase = 2;
                phaseAge = 0;
                return;
            }
            // v[2] is the distance to the figure, not to the anchor. A seen figure vanishes within
            // BASE_GONE (8 blocks), and past 46 blocks the player is taken to have left.
            if (everSeen && v[2] <= BASE_GONE) {
                gone(world, pl, "chegou perto: sumiu");
            } else if (v[2] > 46) {
                // o jogador se afastou da base
                end(world, everSeen ? GlimpseDirector.Outcome.SEEN : GlimpseDirector.Outcome.NO_SPOT,
                        "foi embora da base");
            }
        }
    }

    // ---- A LUZ (LIGHT) ---------------------------------------------------

    /** Do outro lado da luz: visto, as luzes apagam e no escuro ele chega mais perto.
     * fase 0: posiciona além da âncora · 1: espera ser visto · 2: o apagão */
    private void light(class_310 mc, class_638 world, class_746 pl) {
        var eye = pl.method_33571();
        var look = look(pl);
        if (phase == 0) {
            GlimpseSpotFinder.Spot s = null;
            if (anchor != null) {
                // Aims past the anchor: along the horizontal line from the eye through the anchor
                // centre, 3 to 6 blocks beyond it. An anchor 10 blocks away gives a target of 13
                // to 16 blocks.
                double dx = anchor.method_10263() + 0.5 - eye.field_1352;
                double dz = anchor.method_10260() + 0.5 - eye.field_1350;
                double d = Math.sqrt(dx * dx + dz * dz);
                s = spots.toward(probe(world),
                        eye.field_1352, eye.field_1351, eye.field_1350,
                        look.field_1352, look.field_1351, look.field_1350,
                        dx, dz, d + 3.0 + rnd.nextDouble() * 3.0, true);
            }
            // Used when there is no anchor or nothing was found past it.
            if (s == null) s = find(world, pl, TomSpots.Want.of(8, 18, 5, 30, 7));
            if (s == null) {
                if (phaseAge > 60) end(world, GlimpseDirector.Outcome.NO_SPOT, "sem lugar do outro lado");
                return;
            }
            show(world, pl, s);
            phase = 1;
            phaseAge = 0;
            return;
        }
        if (shown == null) {
            end(world, everSeen ? GlimpseDirector.Outcome.SEEN : GlimpseDirector.Outcome.NO_SPOT, "sumiu");
            return;
        }
        double[] v = view(pl);
        if (phase == 1) {
            // Unseen for 120 ticks, the figure is moved, within the same three-move limit.
            if (seen.tick(v[0], v[1] > 0)) {
                everSeen = true;
                phase = 2;
                phaseAge = 0;
                HorrorState.setTension(0.8f);
            } else if (phaseAge >= 120) {
                reposition(world, pl, TomSpots.Want.of(6, 16, 0, 25, 15));
            }
            return;
        }
        if (phase == 2) {
            // The blackout starts 6 ticks after the sighting. On tick 12, if LightFx reports dark,
            // the figure steps closer by TomActs.darkStep along its current bearing.
            if (phaseAge == 6) LightFx.blackout(0.55f);
            if (phaseAge == 12 && LightFx.dark()) {
                // no escuro: chega mais perto sem ser visto
                double next = TomActs.darkStep(v[2]);
                GlimpseSpotFinder.Spot s = spots.toward(probe(world),
                        eye.field_1352, eye.field_1351, eye.field_1350,
                        look.field_1352, look.field_1351, look.field_1350,
                        shown.method_23317() - eye.field_1352, shown.method_23321() - eye.field_1350, next, true);
                if (s != null) {
                    place(world, pl, s);
                    log("apagou tudo: no escuro, mais perto (%.1f blocos)", s.distance);
                }
            }
            // Phase 2 therefore lasts at least 40 ticks before the ending.
            if (phaseAge < 40) return; // deixa as luzes voltarem primeiro
            if (bold()) { // o ousado corre
                act = TomActs.Act.RUSH;
                phase = 2;
                phaseAge = 0;
            } else {
                gone(world, pl, "do outro lado da luz: sumiu");
            }
        }
    }

    // ---- A JANELA (WINDOW) -------------------------------------------------

    /** Põe a figura de pé numa coordenada, virada para o jogador. */
    private void showAt(class_638 world, class_746 pl, double x, double y, double z, String kind) {
        // Builds a spot by hand: standing pose, yaw facing the eye, floor one block below the feet
        // and horizontal distance. It still goes through show(), so the darkness rule applies.
        GlimpseSpotFinder.Spot s = new GlimpseSpotFinder.Spot();
        s.x = x;
        s.y = y;
        s.z = z;
        var eye = pl.method_33571();
        // Same yaw formula as follow(): atan2(-dx, dz) from the figure to the eye.
        s.yaw = (float) Math.toDegrees(Math.atan2(-(eye.field_1352 - x), eye.field_1350 - z));
        s.pose = GlimpsePose.STAND;
        s.floorX = class_3532.method_15357(x);
        s.floorY = class_3532.method_15357(y) - 1;
        s.floorZ = class_3532.method_15357(z);
        s.distance = Math.sqrt((eye.field_1352 - x) * (eye.field_1352 - x) + (eye.field_1350 - z) * (eye.field_1350 - z));
        show(world, pl, s);
        log("%s: %.1f blocos", kind, s.distance);
    }

    /** O ponto do LADO DE FORA de um vidro, oposto ao jogador. */
    private static class_2338 farSide(class_746 pl, class_2338 b) {
        var eye = pl.method_33571();
        // TomHome.outsideStep gives an integer x and z step from the player's side of the block to
        // the far side; the result is that neighbour.
        int[] st = TomHome.outsideStep(b.method_10263() + 0.5 - eye.field_1352, b.method_10260() + 0.5 - eye.field_1350);
        return b.method_10069(st[0], 0, st[1]);
    }

    /** Rosto no vidro, do lado de fora da janela. */
    private void window(class_310 mc, class_638 world, class_746 pl) {
        if (anchor == null) {
            end(world, GlimpseDirector.Outcome.NO_SPOT, "sem janela");
            return;
        }
        if (phase == 0) {
            class_2338 out = farSide(pl, anchor);
            var eye = pl.method_33571();
            int[] st = TomHome.outsideStep(anchor.method_10263() + 0.5 - eye.field_1352,
                    anchor.method_10260() + 0.5 - eye.field_1350);
            // The face sits 0.62 blocks past the glass centre on the outside. y is set so the head
            // is 0.55 above the base of the glass block.
            double x = anchor.method_10263() + 0.5 + st[0] * 0.62;
            double z = anchor.method_10260() + 0.5 + st[1] * 0.62;
            double y = anchor.method_10264() + 0.55 - GlimpsePose.STAND.headY;
            // atrás do vidro tem que haver espaço
            if (world.method_8320(out).method_26216(world, out)) {
                end(world, GlimpseDirector.Outcome.NO_SPOT, "parede atrás do vidro");
                return;
            }
            showAt(world, pl, x, y, z, "rosto na janela " + anchor.method_23854());
            // The head tilt is drawn from 6 to 14.
            shown.tilt = 6f + rnd.nextFloat() * 8f;
            phase = 1;
            phaseAge = 0;
            return;
        }
        if (shown == null) {
            end(world, everSeen ? GlimpseDirector.Outcome.SEEN : GlimpseDirector.Outcome.NO_SPOT, "sumiu");
            return;
        }
        double[] v = view(pl);
        if (seen.tick(v[0], v[1] > 0)) {
            if (!everSeen) {
                log("visto na janela a %.1f blocos", v[2]);
                HorrorState.setTension(0.85f);
            }
            everSeen = true;
            seenTicks++;
        }
        // Horizontal distance from the player's feet to the glass centre, with y pinned as in
        // base().
        double toGlass = Math.sqrt(anchor.method_40081(pl.method_23317(), anchor.method_10264() + 0.5,
                pl.method_23321()));
        // A seen face ends when the player comes within TomHome.WINDOW_GONE of the glass. Seen or
        // not, the window ends after 600 ticks.
        if (everSeen && toGlass <= TomHome.WINDOW_GONE) {
            end(world, GlimpseDirector.Outcome.SEEN, "chegou perto da janela: sumiu");
        } else if (phaseAge > 600) { // 30 s
            end(world, everSeen ? GlimpseDirector.Outcome.SEEN : GlimpseDirector.Outcome.NO_SPOT,
                    "tempo da janela");
        } else if (!everSeen && phaseAge > 0 && phaseAge % 200 == 0 && repositions++ < 3) {
            log("na janela, ainda não visto");
        }
    }

    // ---- ABRIR O BAÚ: atrás de você ----------------------------------------

    /** Baú aberto: ele aparece atrás do jogador; ao fechar, ele está ali. */
    private void chest(class_310 mc, class_638 world, class_746 pl) {
        // ChestPeek is created on the first tick and fed each tick whether the open screen is a
        // class_465. Its step drives the whole act.
        if (chest == null) chest = new TomHome.ChestPeek(jump(), rnd);
        boolean open = mc.field_1755 instanceof class_465;
        TomHome.ChestPeek.Step st = chest.tick(open);
        switch (st) {
            case PLACE -> {
                var l = look(pl);
                // dois blocos atrás, um pouco para um dos lados
                double[] b = TomHome.behind(l.field_1352, l.field_1350, 2.0);
                double sx = -l.field_1350, sz = l.field_1352;
                double h = Math.max(1e-6, Math.hypot(sx, sz));
                double side = rnd.nextBoolean() ? 0.6 : -0.6;
                double x = pl.method_23317() + b[0] + sx / h * side;
                double z = pl.method_23321() + b[1] + sz / h * side;
                // se o lado é parede, fica logo atrás
                class_2338 feet = class_2338.method_49637(x, pl.method_23318() + 0.1, z);
                // Either block at the sideways spot failing the method_51366 check drops the
                // sideways shift.
                if (world.method_8320(feet).method_51366()
                        || world.method_8320(feet.method_10084()).method_51366()) {
                    x = pl.method_23317() + b[0];
                    z = pl.method_23321() + b[1];
                }
                // Feet height is the player's own y.
                showAt(world, pl, x, pl.method_23318(), z, "baú aberto: atrás do jogador");
                shown.tilt = 14f; // o rosto inclina pra vir te espiar
            }
            case REVEAL -> {
                HorrorState.setTension(0.9f);
                log("fechou o baú: ele está ali (%d ticks)", chest.hold());
            }
            case JUMP -> { everSeen = true; jumpscare(world, pl, "fechou o baú e ele estava atrás", true); }
            case VANISH -> {
                // The figure stays in the world; phase 9 waits for the player to turn round to it.
                behindAt = shown == null ? null : shown.method_19538(); // o bicho fica atrás
                phase = 9;
                phaseAge = 0;
            }
            case GIVE_UP -> end(world, GlimpseDirector.Outcome.NO_SPOT, "o baú não abriu / não fechou");
            default -> { }
        }
        if (phase == 9) { // vira e ele está atrás
            if (shown == null) {
                end(world, everSeen ? GlimpseDirector.Outcome.SEEN : GlimpseDirector.Outcome.NO_SPOT,
                        "sumiu");
                return;
            }
            double[] v = view(pl);
            if (seen.tick(v[0], v[1] > 0)) everSeen = true;
            // && binds tighter than ||, so seenTicks counts only once everSeen holds. Six seen
            // ticks, or 60 ticks in all, end the wait.
            if (everSeen && ++seenTicks >= 6 || phaseAge > 60)
                end(world, everSeen ? GlimpseDirector.Outcome.SEEN : GlimpseDirector.Outcome.NO_SPOT,
                        everSeen ? "virou e ele estava ali" : "não virou");
        }
    }

    // ---- ABRIR A PORTA (DOOR) ----------------------------------------------

    /** Um DEGRAU fora, colado do outro lado da porta. */
    private void door(class_310 mc, class_638 world, class_746 pl) {
        if (anchor == null) { end(world, GlimpseDirector.Outcome.NO_SPOT, "sem porta"); return; }
        if (phase == 0) {
            // do LADO DE FORA, à distância da mão
            var eye = pl.method_33571();
            int[] st = TomHome.outsideStep(anchor.method_10263() + 0.5 - eye.field_1352,
                    anchor.method_10260() + 0.5 - eye.field_1350);
            // 0.95 blocks past the door centre on the outside, right against the door.
            double x = anchor.method_10263() + 0.5 + st[0] * 0.95;
            double z = anchor.method_10260() + 0.5 + st[1] * 0.95;
            // não passa por show(): aparece já visível, sem esperar o escuro
            GlimpseSpotFinder.Spot s = new GlimpseSpotFinder.Spot();
            s.x = x;
            s.y = anchor.method_10264();
            s.z = z;
            s.yaw = (float) Math.toDegrees(Math.atan2(-(eye.field_1352 - x), eye.field_1350 - z));
            s.pose = GlimpsePose.STAND;
            s.distance = Math.hypot(eye.field_1352 - x, eye.field_1350 - z);
            GlimpseEntity e = new GlimpseEntity(GlimpseEntity.TYPE, world);
            entityIds = (entityIds + 1) & 0xffff;
            e.method_5838(ENTITY_ID_BASE - entityIds);
            e.method_5808(s.x, s.y, s.z, s.yaw, 0f);
            e.setPose(GlimpsePose.STAND, rnd.nextInt(0x10000));
            e.tilt = 20f;
            world.method_53875(e);
            shown = e; spot = s;
            // Counted as seen at once, so the act can only end as SEEN.
            everSeen = true;
            phase = 1;
            phaseAge = 0;
            log("porta %s: ele está colado do outro lado (%.1f blocos)",
                anchor.method_23854(), s.distance);
        } else if (phase == 1 && phaseAge >= 4) {
            if (jump()) jumpscare(world, pl, "abriu a porta e ele estava ali", true);
            else strong(world, pl, "abriu a porta e ele estava ali");
        }
    }

    // ---- DORMIR (BED) --------------------------------------------------------

    /** Ao lado da cama: quando o jogador acorda, ele está de pé ali. */
    private void bed(class_310 mc, class_638 world, class_746 pl) {
        // Once filled, the anchor stays until the next cue resets it.
        if (anchor == null) anchor = pl.method_18398().orElse(null); // guarda a cama de quem dorme
        class_2338 bed = anchor;
        if (bed == null) { end(world, GlimpseDirector.Outcome.NO_SPOT, "sem cama"); return; }
        if (phase == 0) {
            // o lado livre da cama mais perto do jogador
            class_2338 best = null;
            double bd = Double.MAX_VALUE;
            // Each neighbour of the bed block in the iterated direction set is tried. Beds, and
            // spots blocked at feet or head height by the method_51366 check, are skipped. The one
            // nearest the player by squared distance wins.
            for (class_2350 d : class_2350.class_2353.field_11062) {
                class_2338 q = bed.method_10093(d);
                if (world.method_8320(q).method_26204() instanceof class_2244
                        || world.method_8320(q).method_51366()
                        || world.method_8320(q.method_10084()).method_51366()) continue;
                double dd = q.method_19770(pl.method_19538());
                if (dd < bd) { bd = dd; best = q; }
            }
            if (best == null) {
                end(world, GlimpseDirector.Outcome.NO_SPOT, "sem lugar ao lado da cama");
                return;
            }
            showAt(world, pl, best.method_10263() + 0.5, best.method_10264(), best.method_10260() + 0.5,
                    "ao lado da cama");
            shown.tilt = 24f;
            phase = 1;
            phaseAge = 0;
        } else if (shown == null) {
            end(world, everSeen ? GlimpseDirector.Outcome.SEEN : GlimpseDirector.Outcome.NO_SPOT, "sumiu");
        } else {
            double[] v = view(pl);
            if (seen.tick(v[0], v[1] > 0)) everSeen = true;
            if (phase == 1) {
                // The first five ticks of phase 1 never count as waking. 1200 ticks (60 s) without
                // waking end the act.
                if (!pl.method_6113() && phaseAge > 5) { // acordou
                    phase = 2;
                    phaseAge = 0;
                    HorrorState.setTension(0.9f);
                    log("acordou: ele está de pé ao lado da cama");
                } else if (phaseAge > 1200)
                    end(world, everSeen ? GlimpseDirector.Outcome.SEEN : GlimpseDirector.Outcome.NO_SPOT, "não acordou");
            } else if (phase == 2 && phaseAge >= 20) {
                everSeen = true;
                if (jump()) jumpscare(world, pl, "acordou e ele estava ao lado da cama", false);
                else end(world, GlimpseDirector.Outcome.SEEN, "acordou: estava ao lado da cama");
            }
        }
    }

    // ---- o REFLEXO no vidro (REFLECT) ----------------------------------------

    /** No vidro, o reflexo dele atrás do jogador; ao virar, ele está lá de
     * verdade — ou não há ninguém. */
    private void reflect(class_310 mc, class_638 world, class_746 pl) {
        if (anchor == null) { end(world, GlimpseDirector.Outcome.NO_SPOT, "sem vidro"); return; }
        var eye = pl.method_33571();
        var look = look(pl);
        if (phase == 0) {
            // dois blocos atrás do jogador, e o reflexo desse ponto no plano do vidro
            double[] b = TomHome.behind(look.field_1352, look.field_1350, 2.0);
            behindAt = new class_243(
                pl.method_23317() + b[0], pl.method_23318(), pl.method_23321() + b[1]);
            int[] st = TomHome.outsideStep(anchor.method_10263() + 0.5 - eye.field_1352,
                    anchor.method_10260() + 0.5 - eye.field_1350);
            // Axis 0 mirrors across x = anchor x + 0.5 when outsideStep has an x part, otherwise
            // across z. Example: plane at x 5.5 and behindAt at x 3.0 give the reflection at x
            // 8.0.
            int axis = st[0] != 0 ? 0 : 1;
            double plane = axis == 0 ? anchor.method_10263() + 0.5 : anchor.method_10260() + 0.5;
            double[] m = TomHome.mirror(behindAt.field_1352, behindAt.field_1350, axis, plane);
            showAt(world, pl, m[0], pl.method_23318(), m[1], "reflexo no vidro " + anchor.method_23854());
            shown.tilt = 10f;
            phase = 1;
            phaseAge = 0;
            return;
        }
        if (shown == null) {
            end(world, everSeen ? GlimpseDirector.Outcome.SEEN : GlimpseDirector.Outcome.NO_SPOT, "sumiu");
            return;
        }
        double[] v = view(pl);
        if (seen.tick(v[0], v[1] > 0) && !everSeen) {
            everSeen = true;
            log("viu o reflexo atrás de si (%.1f blocos)", v[2]);
            HorrorState.setTension(0.8f);
        }
        // virou para onde ele estaria de verdade?
        var to = behindAt.method_1031(0, 1.6, 0).method_1020(eye);
        boolean turned = everSeen && GlimpseSpotFinder.angleDeg(look.field_1352, look.field_1351, look.field_1350,
                to.field_1352, to.field_1351, to.field_1350) < 50;
        if (phase == 1 && turned) {
            if (jump()) {
                // troca o reflexo pela figura atrás de verdade
                var mirrorFig = shown;
                shown = null;
                if (mirrorFig != null) world.method_2945(mirrorFig.method_5628(), class_1297.class_5529.field_26999);
                showAt(world, pl, behindAt.field_1352, behindAt.field_1351, behindAt.field_1350,
                        "virou: ele está atrás de verdade");
                if (shown != null) shown.method_5648(false);
                pendingDark = false;
                jumpscare(world, pl, "virou para o reflexo e ele estava atrás", true);
            } else {
                end(world, GlimpseDirector.Outcome.SEEN, "virou: não há ninguém atrás");
            }
            return;
        }
        // 500 ticks at 20 per second is the 25 s limit.
        if (phaseAge > 500) // 25 s
            end(world, everSeen ? GlimpseDirector.Outcome.SEEN : GlimpseDirector.Outcome.NO_SPOT,
                    "tempo do reflexo");
    }

    // ---- O FINAL: o ATAQUE (LUNGE) ----------------------------------------

    private void lunge(class_638 world, class_746 pl) {
        // Switches to RUSH phase 2 directly, skipping the wind-up. The next rush() tick runs until
        // the figure is within 0.9 blocks or 120 ticks pass.
        if (shown == null) { end(world, GlimpseDirector.Outcome.SEEN, "sumiu"); return; }
        act = TomActs.Act.RUSH; // o ataque é correr até encostar
        goneAt = 0.9;
        phase = 2;
        phaseAge = 0;
        HorrorState.setTension(1f);
        log("avançou para cima do jogador");
    }

    // ---- os desfechos compartilhados ----------------------------------

    /** Susto forte e some; termina em jumpscare quando o ato pede. */
    private void strong(class_638 world, class_746 pl, String why) {
        // A jump act with a figure still present gets the full jumpscare instead of this scare.
        if (jump() && shown != null) {
            jumpscare(world, pl, why, false);
            return;
        }
        var eye = pl.method_33571();
        // The scare sound is placed 2.2 blocks above the figure's feet, relative to the eye.
        if (shown != null)
            PenumbraClient.audio().playCues(TomMoments.scare(rnd,
                    shown.method_23317() - eye.field_1352, shown.method_23318() + 2.2 - eye.field_1351,
                    shown.method_23321() - eye.field_1350),
                    PenumbraClient.config().caveVolume);
        HorrorFx.fromServer("tension", 1.0f);
        BlinkClient.scare();
        // The CRT pulse runs only when glimpseTvPulse is enabled in the config.
        if (PenumbraClient.config().glimpseTvPulse) CrtEffects.pulse(0.35f, 8);
        end(world, GlimpseDirector.Outcome.SEEN, why);
    }

    /** O jumpscare do Tom; a figura é removida no meio dele. */
    private void jumpscare(class_638 world, class_746 pl, String why, boolean quick) {
        GlimpseEntity e = shown;
        // Stopping first keeps the figure from moving while the sequence plays.
        if (e != null) e.stop(); // ele para
        HorrorState.setTension(1f);
        log("jumpscare: %s", why);
        // The removal callback runs later in the sequence, so it rechecks that the entity still
        // exists in the same world.
        boolean ok = ScareChoreoClient.jumpscare(JumpscareSequence.Face.TOM, () -> {
            if (e != null && !e.method_31481() && e.method_37908() == world)
                world.method_2945(e.method_5628(), class_1297.class_5529.field_26999);
        }, "tom " + act.id(), quick);
        // A false result means the jumpscare did not play, and only the scare sound and tension
        // are used.
        if (!ok) {
            // jumpscare desligado: só o susto
            var eye = pl.method_33571();
            if (e != null)
                PenumbraClient.audio().playCues(TomMoments.scare(rnd,
                        e.method_23317() - eye.field_1352, e.method_23318() + 2.2 - eye.field_1351,
                        e.method_23321() - eye.field_1350),
                        PenumbraClient.config().caveVolume);
            HorrorFx.fromServer("tension", 1.0f);
        }
        // shown is cleared before end(), so end() does not schedule its own fade-out removal of
        // this figure.
        shown = null;
        end(world, GlimpseDirector.Outcome.SEEN,
                why + (ok ? " (jumpscare)" : " (jumpscare desligado)"));
    }

    private void gone(class_638 world, class_746 pl, String why) {
        if (shown != null) {
            var eye = pl.method_33571();
            // A quieter GlimpseSounds plan at the figure's position and floor, with a 40% chance
            // on one of its options.
            PenumbraClient.audio().playCues(GlimpseSounds.plan(rnd,
                    shown.method_23317() - eye.field_1352, shown.method_23318() - eye.field_1351,
                    shown.method_23321() - eye.field_1350,
                    stepAt(world, spotOf(shown)), 0, false, rnd.nextDouble() < 0.4, 2),
                    PenumbraClient.config().caveVolume);
        }
        HorrorState.setTension(0.6f);
        end(world, everSeen ? GlimpseDirector.Outcome.SEEN : GlimpseDirector.Outcome.NO_SPOT, why);
    }

    private void end(class_638 world, GlimpseDirector.Outcome o, String why) {
        // se ele está à vista, some no escuro
        if (shown != null && world != null) {
            final GlimpseEntity e = shown;
            class_310 mc = class_310.method_1551();
            boolean onScreen = mc.field_1724 != null && !e.method_5767()
                    && onScreen(mc.field_1724, e.method_23317(), e.method_23318(), e.method_23321());
            ScareChoreoClient.inDark(onScreen, () -> {
                if (!e.method_31481() && e.method_37908() == world)
                    world.method_2945(e.method_5628(), class_1297.class_5529.field_26999);
            }, "tom some");
        }
        // Cleared at once, so the act is over for tick() even while the removal still waits for
        // darkness.
        shown = null;
        pendingDark = false;
        // visto: a sanidade fica quieta por um tempo
        if (o == GlimpseDirector.Outcome.SEEN) {
            // A SEEN ending hushes sanity for 90 to 150 seconds.
            double secs = 90.0 + rnd.nextDouble() * 60.0;
            PenumbraClient.sanity().hush(secs);
        }
        log("fim (%s): %s", o == GlimpseDirector.Outcome.SEEN ? "VISTO" : o.name().toLowerCase(Locale.ROOT), why);
        // Sent only while cueId is set, so an end after the act has already finished sends
        // nothing. The outcome travels as its ordinal, so the server reads it by enum order.
        if (cueId >= 0 && ClientPlayNetworking.canSend(PenumbraPayloads.GlimpseResult.ID))
            ClientPlayNetworking.send(new PenumbraPayloads.GlimpseResult(cueId, o.ordinal()));
        // Forced acts also report their outcome to the player's chat.
        if (forced && class_310.method_1551().field_1724 != null)
            class_310.method_1551().field_1724.method_7353(class_2561.method_43470(
                    "Tom " + act.id() + ": "
                            + (o == GlimpseDirector.Outcome.SEEN ? "visto" : o.name().toLowerCase(Locale.ROOT))
                            + " (" + why + ")")
                    .method_27692(class_124.field_1063), false);
        // Cleared last, because the send above reads cueId.
        cueId = -1;
        creep = null;
    }

    // ---- colocação pela probe -----------------------------------------

    private GlimpseSpotFinder.Spot find(class_638 world, class_746 pl, TomSpots.Want want) {
        var eye = pl.method_33571();
        var look = look(pl);
        // insist is set when flag bit 1 is on or the request allows light up to 15. It changes the
        // Want passed in, so each call site builds its own.
        want.insist((flags & 1) != 0 || want.maxLight >= 15);
        return spots.findOrInsist(probe(world), eye.field_1352, eye.field_1351, eye.field_1350,
                look.field_1352, look.field_1351, look.field_1350, want);
    }

    private void reposition(class_638 world, class_746 pl, TomSpots.Want want) {
        // phaseAge and the seen tracker reset even when this call ends the act. The fourth call
        // ends the act, and a failed search still uses up one of the three moves.
        phaseAge = 0;
        seen.reset();
        if (++repositions > 3) {
            end(world, everSeen ? GlimpseDirector.Outcome.SEEN : GlimpseDirector.Outcome.NO_SPOT,
                    "não olhou depois de 3 recolocações");
            return;
        }
        GlimpseSpotFinder.Spot s = find(world, pl, want);
        if (s != null) {
            place(world, pl, s);
            log("não olhou: recolocado na vista (%s, %.1f blocos)", TomSpots.kindOf(s), s.distance);
        }
    }

    /** A probe de blocos do mundo atual. */
    private BlockProbe probe(class_638 world) {
        // Refreshed on every call, so the probe always belongs to the world passed in.
        probe = shade.view(world);
        return probe;
    }

    /** Põe o Tom no spot. */
    private void show(class_638 world, class_746 pl, GlimpseSpotFinder.Spot s) {
        GlimpseEntity e = new GlimpseEntity(GlimpseEntity.TYPE, world);
        entityIds = (entityIds + 1) & 0xffff;
        e.method_5838(ENTITY_ID_BASE - entityIds);
        e.method_5808(s.x, s.y, s.z, s.yaw, 0f);
        // The lean strength is drawn from 4 to 10.
        e.setLean(s.lean, 4f + rnd.nextFloat() * 6f);
        // A TWIST spot is shown standing.
        e.setPose(s.pose == GlimpsePose.TWIST ? GlimpsePose.STAND : s.pose,
                rnd.nextInt(0x10000));
        // Base tilt from 8 to 22; several callers overwrite it right after.
        e.tilt = 8f + rnd.nextFloat() * 14f;
        world.method_53875(e);
        shown = e;
        spot = s;
        seen.reset();
        // à vista, ele só aparece no escuro; atrás do vidro conta o campo de visão
        boolean behindGlass = act == TomActs.Act.WINDOW || act == TomActs.Act.REFLECT;
        boolean scr = behindGlass
                ? inFov(pl, s.x, s.y + 2.2, s.z) : onScreen(pl, s.x, s.y, s.z);
        // When already dark there is no wait. Otherwise the figure is hidden and pendingDark
        // freezes act decisions in tick until the callback reveals it.
        if (scr && !ScareChoreoClient.dark()) {
            e.method_5648(true);
            pendingDark = true;
            ScareChoreoClient.inDark(true, () -> {
                e.method_5648(false);
                pendingDark = false;
            }, "tom aparece");
        }
        // avisa o servidor onde ele apareceu
        if (ClientPlayNetworking.canSend(PenumbraPayloads.TomSighted.ID))
            ClientPlayNetworking.send(new PenumbraPayloads.TomSighted((float) s.x, (float) s.y, (float) s.z));
        log("aparece: %s, %.1f blocos, %.0f graus, luz %d", TomSpots.kindOf(s), s.distance, s.angle, s.light);
    }

    /** Muda de lugar; à vista, só no escuro. */
    private void place(class_638 world, class_746 pl, GlimpseSpotFinder.Spot s) {
        // With no figure present, placing means showing.
        if (shown == null) {
            show(world, pl, s);
            return;
        }
        GlimpseEntity e = shown;
        // à vista onde está OU onde vai: espera o escuro
        boolean visible = !e.method_5767()
                && (onScreen(pl, e.method_23317(), e.method_23318(), e.method_23321()) || onScreen(pl, s.x, s.y, s.z));
        // mv stops any motion, sets position and yaw, calls method_22862 and writes the yaw into
        // field_5982 too. Clearing pendingDark lets tick() decide again.
        Runnable mv = () -> {
            e.stop();
            e.method_5808(s.x, s.y, s.z, s.yaw, 0f);
            e.method_22862();
            e.field_5982 = s.yaw;
            pendingDark = false;
        };
        // spot is updated at once even when the move is deferred, so hop() measures from the
        // target.
        spot = s;
        if (visible && !ScareChoreoClient.dark()) {
            pendingDark = true;
            ScareChoreoClient.inDark(true, mv, "tom muda de lugar");
        } else {
            mv.run();
        }
    }

    // ---- a visão ------------------------------------------------------

    /** Dentro do campo de visão, pelo FOV das opções. */
    static boolean inFov(class_746 pl, double x, double y, double z) {
        class_310 mc = class_310.method_1551();
        var eye = pl.method_33571();
        var look = look(pl);
        double ang = GlimpseSpotFinder.angleDeg(look.field_1352, look.field_1351, look.field_1350,
                x - eye.field_1352, y - eye.field_1351, z - eye.field_1350);
        // The limit is half the FOV option plus 10, capped at 75, plus 8 degrees of margin. FOV 70
        // gives 53 degrees, FOV 140 gives 83.
        return ang <= Math.min(75, mc.field_1690.method_41808().method_41753() * 0.5 + 10) + 8;
    }

    /** No quadro: o ângulo, a linha de visão e ScareChoreo.needsDark decidem. */
    static boolean onScreen(class_746 pl, double x, double y, double z) {
        class_310 mc = class_310.method_1551();
        var eye = pl.method_33571();
        var look = look(pl);
        // Aims 1.4 above the feet, at the body's middle.
        var mid = new class_243(x, y + 1.4, z);
        var to = mid.method_1020(eye);
        double ang = GlimpseSpotFinder.angleDeg(look.field_1352, look.field_1351, look.field_1350,
                to.field_1352, to.field_1351, to.field_1350);
        double half = Math.min(75, mc.field_1690.method_41808().method_41753() * 0.5 + 10);
        // Beyond the same limit as inFov, the point cannot be on screen and no ray is cast.
        if (ang > half + 8) return false;
        // Line of sight holds when the ray from the eye to the middle point hits nothing.
        boolean los = pl.method_37908().method_17742(new class_3959(eye, mid,
                class_3959.class_3960.field_23142,
                class_3959.class_242.field_1348, pl)).method_17783()
                == class_239.class_240.field_1333;
        return ScareChoreo.needsDark(ang, half, los);
    }

    // ---- o vivo ---------------------------------------------------------

    /** Vira o corpo para o jogador (só parado e de costas) e mira a cabeça nele;
     * no BASE, a cabeça vira devagar. */
    private void follow(class_746 pl) {
        var eye = pl.method_33571();
        double dx = eye.field_1352 - shown.method_23317(), dz = eye.field_1350 - shown.method_23321();
        // Yaw that would face the eye, using atan2(-dx, dz).
        float want = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // Wrapped difference between the wanted yaw and the body yaw, then handed to lookRel as
        // the head turn.
        float rel = class_3532.method_15393(want - shown.method_36454());
        double headY = shown.method_23318() + shown.glimpsePose().headY;
        // Pitch from the figure's head height up or down to the eye.
        float pitch = (float) -Math.toDegrees(Math.atan2(eye.field_1351 - headY, Math.sqrt(dx * dx + dz * dz)));
        // Only a figure standing still, with the player more than 75 degrees off its facing, snaps
        // its whole body round; the head then needs no extra turn.
        if (!shown.moving() && Math.abs(rel) > 75f) { // parado e de costas: vira o corpo todo
            shown.method_36456(want);
            rel = 0f;
        }
        // BASE turns the head at 2.2, other acts at 12, so at the base the figure turns slowly.
        shown.lookRel(rel, pitch, act == TomActs.Act.BASE ? 2.2f : 12f);
    }

    /** {ângulo fora do olhar, tem linha de visão, distância horizontal}. */
    private double[] view(class_746 pl) {
        var eye = pl.method_33571();
        var look = look(pl);
        // o menor ângulo entre a cabeça e o peito dele
        var head = new class_243(shown.method_23317(),
                shown.method_23318() + shown.glimpsePose().headY, shown.method_23321());
        var to = head.method_1020(eye);
        double ang = GlimpseSpotFinder.angleDeg(look.field_1352, look.field_1351, look.field_1350,
                to.field_1352, to.field_1351, to.field_1350);
        var chest = new class_243(shown.method_23317(), shown.method_23318() + 1.5, shown.method_23321())
                .method_1020(eye);
        ang = Math.min(ang, GlimpseSpotFinder.angleDeg(look.field_1352, look.field_1351, look.field_1350,
                chest.field_1352, chest.field_1351, chest.field_1350));
        // The line-of-sight test runs on the block probe for the figure's full height.
        boolean los = sightLine.figure(probe((class_638) pl.method_37908()),
                eye.field_1352, eye.field_1351, eye.field_1350,
                shown.method_23317(), shown.method_23318(), shown.method_23321(),
                shown.glimpsePose().headY);
        // For glass or base acts the vanilla raycast is tried as well. Stopping at the anchor
        // block, or above it for BASE, still counts as a clear view.
        if (!los && anchor != null && (act == TomActs.Act.WINDOW || act == TomActs.Act.REFLECT
                || act == TomActs.Act.BASE)) {
            // vidro: o raio que para no bloco da âncora ainda conta como visto
            class_3965 hit = pl.method_37908().method_17742(new class_3959(eye, head,
                    class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348, pl));
            los = hit.method_17783() == class_239.class_240.field_1333
                    || hit.method_17777().equals(anchor)
                    || (act == TomActs.Act.BASE && hit.method_17777().equals(anchor.method_10084()));
        }
        // An open screen or a hidden figure forces 180 degrees, so nothing can count as seen.
        if (class_310.method_1551().field_1755 != null || shown.method_5767()) ang = 180;
        // The distance is horizontal, taken from the offset to the head.
        return new double[] { ang, los ? 1 : 0, Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350) };
    }

    private static class_243 look(class_746 pl) {
        // The look direction every check in this class uses.
        return pl.method_5828(1.0F);
    }

    private static GlimpseSpotFinder.Spot spotOf(GlimpseEntity e) {
        // Only the floor coordinates are filled, just enough for stepAt: the block below the
        // figure's feet.
        GlimpseSpotFinder.Spot s = new GlimpseSpotFinder.Spot();
        s.floorX = class_3532.method_15357(e.method_23317());
        s.floorY = class_3532.method_15357(e.method_23318()) - 1;
        s.floorZ = class_3532.method_15357(e.method_23321());
        return s;
    }

    private static String stepAt(class_638 world,
                                 GlimpseSpotFinder.Spot s) {
        class_2338 floor = new class_2338(s.floorX, s.floorY, s.floorZ);
        // The step sound is chosen from the floor block and the block above it.
        return StepSounds.of(world.method_8320(floor), world.method_8320(floor.method_10084()));
    }

    private void log(String fmt, Object... args) {
        // The act id prefixes every line, or "-" before any act; formatting uses the root locale
        // so decimals stay stable.
        PenumbraMain.LOG.info("Penumbra[tom] {} {}", act == null ? "-" : act.id(),
                String.format(Locale.ROOT, fmt, args));
    }

    // ---- comandos ----------------------------------------------------

    void cancel() {
        // Does nothing when idle. Otherwise it ends the act as seen or not by everSeen, which also
        // sends the result.
        if (!busy()) return;
        class_310 mc = class_310.method_1551();
        end(mc.field_1687, everSeen ? GlimpseDirector.Outcome.SEEN : GlimpseDirector.Outcome.NO_SPOT,
                "parado por comando");
    }

    String describe() {
        // Status text: act, phase, age, whether seen, and the spot finder's stats.
        return busy()
                ? String.format(Locale.ROOT, "ato %s fase %d (%d ticks), visto %s, %s",
                act.id(), phase, age, everSeen ? "sim" : "não", spots.stats())
                : "nenhum ato";
    }

}

package com.obnonex.core;

import com.obnonex.core.lore.Chapter1Sounds;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Voz do Gui — gritos, choro, arquejos e falas. Puro: decide QUANDO,
 * nunca toca som.
 * <p>
 * Roteiro (por jogador):
 * <ul>
 *   <li>Luz acesa com o Gui a ≤24 blocos: agenda um grito (alternando entre
 *   dois) e solta um choro baixo.</li>
 *   <li>Falas por situação: perto, jogador parado, longe, caverna/Nether.</li>
 *   <li>Falas espaçadas por um intervalo GLOBAL (22 s), no máximo 3 por
 *   caçada, nunca repetidas.</li>
 * </ul>
 */
public final class GuiVoice {

    /** Espaçamento global entre FALAS (s). */
    public static final double LINE_GAP = 22.0;
    /** Espaçamento global entre VOCAIS soltas — choro/arquejo (s). */
    public static final double VOCAL_GAP = 7.0;
    /** Silêncio antes da 1ª linha de uma caçada. */
    public static final double FIRST_LINE_AFTER = 4.0;
    /** Sem ver o Gui por isto (s), a caça encerra e as linhas zeram. */
    public static final double HUNT_GONE = 30.0;
    /** Teto de linhas por caçada. */
    public static final int MAX_LINES = 3;

    // gatilhos de distância
    public static final double NEAR = 8.0;
    public static final double FAR = 20.0;
    public static final double LIGHT_NEAR = 24.0;
    /** Raio de escuta do Gui (blocos). */
    public static final double HEARD = 48.0;
    /** Ticks parado para a fala de jogador parado. */
    public static final int STILL_TICKS = 60;

    /** Chance, por tick, do arquejo quando o jogador anda perto. */
    public static final double WHEEZE_CHANCE = 0.012;
    /** Chance, por tick, da fala de caverna/Nether. */
    public static final double CAVE_LINE_CHANCE = 0.01;

    public record Say(String event, boolean line, float volume) { }

    private final Random rnd;
    /**
     * NaN marks "not hunting". The infinite defaults below let the first gap checks pass at once.
     */
    private double huntStart = Double.NaN;
    private double lastSeen = Double.NEGATIVE_INFINITY;
    private double lastLine = Double.NEGATIVE_INFINITY;
    private double lastVocal = Double.NEGATIVE_INFINITY;
    private int lines;
    private final Set<String> said = new HashSet<>();
    private String pending;
    private double pendingAt;

    public GuiVoice(Random rnd) {
        this.rnd = rnd;
    }

    /** {@code true} entre o primeiro Gui visto e o silêncio de
     *  {@link #HUNT_GONE}. */
    public boolean hunting() {
        return !Double.isNaN(huntStart);
    }

    /**
     * Um passo da voz. {@code present=false} = nenhum Gui presente.
     * {@code distance} é a distância até o Gui. {@code lightUp} = luz acesa.
     * Devolve o que falar agora, ou null.
     */
    public Say tick(Inputs in, double now) {
        if (!in.present) {
            // Absent ticks change nothing until 30 s pass since the last present tick. Any pending
            // line waits.
            if (hunting() && now - lastSeen > HUNT_GONE) reset();
            return null;
        }
        lastSeen = now;
        if (!hunting()) huntStart = now;
        // 1) fala adiada sai na hora marcada, se houver folga global
        if (pending != null && now >= pendingAt) {
            String p = pending;
            pending = null;
            if (lineOk(now)) return spoke(p, now);
            return null;
        }
        // 2) luz acesa e Gui perto: agenda um grito (alternando entre dois)
        //    e solta o choro já
        if (in.lightUp && in.distance <= LIGHT_NEAR) {
            String l = rnd.nextBoolean()
                    ? Chapter1Sounds.guiScare(1) : Chapter1Sounds.guiScare(2);
            // Switch to the other scare if this one was already said. If both were said, the check
            // below schedules nothing.
            if (said.contains(l)) {
                l = l.equals(Chapter1Sounds.guiScare(1))
                        ? Chapter1Sounds.guiScare(2) : Chapter1Sounds.guiScare(1);
            }
            if (lineOk(now) && !said.contains(l)) {
                // adia o grito; o vocal sai já
                pending = l;
                pendingAt = now + 0.8;
            }
            if (now - lastVocal >= VOCAL_GAP) {
                lastVocal = now;
                return new Say("gui_v_whimper", false, 0.6f);
            }
            return null;
        }
        // Lines also wait 4 s from the first present tick of the hunt.
        if (!lineOk(now) || now - huntStart < FIRST_LINE_AFTER) return vocalOnly(in, now);
        String line = null;
        // Priority is near, still, far, then cave or Nether. Between 8 and 20 blocks no distance
        // line fires.
        if (in.distance <= NEAR) line = fresh(Chapter1Sounds.guiScare(3));
        if (line == null && !in.moving && in.stillTicks >= STILL_TICKS) {
            line = fresh(Chapter1Sounds.guiScare(5));
        }
        if (line == null && in.distance >= FAR) {
            line = fresh(Chapter1Sounds.guiScare(4));
        }
        if (line == null && (in.cave || in.nether) && rnd.nextDouble() < CAVE_LINE_CHANCE) {
            line = in.nether ? fresh(Chapter1Sounds.guiScare(8))
                    : fresh(rnd.nextBoolean()
                    ? Chapter1Sounds.guiScare(6) : Chapter1Sounds.guiScare(7));
        }
        if (line != null) return spoke(line, now);
        return vocalOnly(in, now);
    }

    /** Vocais soltas entre as falas: choro logo após a fala de longe e
     *  arquejo quando o jogador anda perto. Respeita {@link #VOCAL_GAP}. */
    private Say vocalOnly(Inputs in, double now) {
        if (now - lastVocal < VOCAL_GAP) return null;
        // A sob needs a line in the last 6 s and the far line said at some point this hunt, not
        // necessarily just now.
        if (in.distance >= FAR && now - lastLine < 6.0 && said.contains(Chapter1Sounds.guiScare(4))
                && rnd.nextDouble() < 0.05) {
            // choro logo depois da fala de longe
            lastVocal = now;
            return new Say("gui_v_sob", false, 0.5f);
        }
        if (in.moving && in.distance <= FAR && rnd.nextDouble() < WHEEZE_CHANCE) {
            // arquejo quando ele anda perto
            lastVocal = now;
            return new Say("gui_v_wheeze", false, 0.55f);
        }
        return null;
    }

    private boolean lineOk(double now) {
        return lines < MAX_LINES && now - lastLine >= LINE_GAP;
    }

    /** A fala, se ainda não foi dita nesta caçada; senão null. */
    private String fresh(String line) {
        return said.contains(line) ? null : line;
    }

    private Say spoke(String line, double now) {
        said.add(line);
        lines++;
        lastLine = now;
        // o próximo vocal espera pelo menos 3 s depois da fala
        lastVocal = Math.max(lastVocal, now - VOCAL_GAP + 3.0);
        return new Say(line, true, 0.75f);
    }

    private void reset() {
        huntStart = Double.NaN;
        lines = 0;
        said.clear();
        // lastLine and lastVocal survive the reset, so their gaps carry into the next hunt.
        pending = null;
    }

    /** Cue espacializado a partir do ouvinte. */
    public static ContextSoundScheduler.Cue cue(Say s, double dx, double dy, double dz) {
        String id = "penumbra:" + s.event();
        double[] a = CrawlerSounds.audible(dx, dy, dz);
        int len = SoundLengths.ticksOr(id, 1.0f, 40);
        return new ContextSoundScheduler.Cue("gui_voice", id, true, s.volume(), 1.0f,
                a[0], a[1], a[2], 0, false,
                ContextSoundScheduler.Kind.LAYER, 2, len,
                Math.max(4, len / 5), 0.9f, a[0], a[1], a[2], SoundSequencer.PRIO_HIGH);
    }

    /** Cue único como lista. */
    public static List<ContextSoundScheduler.Cue> cues(Say s, double dx, double dy, double dz) {
        return List.of(cue(s, dx, dy, dz));
    }

    /** Leituras do ouvinte (campos mutáveis para reuso). */
    public static final class Inputs {
        public boolean present;
        public double distance;
        public boolean moving;
        public int stillTicks;
        public boolean lightUp;
        public boolean cave;
        public boolean nether;
    }
}

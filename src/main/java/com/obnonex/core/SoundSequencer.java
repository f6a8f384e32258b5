/*
 * Keeps a fixed-capacity queue of timed sound requests and a fixed set of voice slots, each stored
 * as parallel arrays indexed by queue position or slot. schedule appends requests. Each tick first
 * ages and recomputes the live voices, then moves due requests into free slots. When no slot is
 * free, it drops requests that have waited more than MAX_WAIT ticks, or starts a fast release on
 * one victim voice. update derives each voice's volume and position from its age, and callers read
 * them through the per-slot accessors, returning the serial given to Starter via finished.
 */
package com.obnonex.core;

/**
 * Fila e mixer de vozes sonoras, isento de plataforma.
 *
 * <p>
 * Um evento agendado chega como pedido, espera sua vez, ganha um slot, toca
 * e termina sendo liberado com rampa. A fila possui capacidade fixa; sem slot
 * livre, um pedido vencido pode roubar uma voz de prioridade igual ou menor,
 * e pedidos que esperam demais são descartados.
 */
public final class SoundSequencer {
    /** Prioridades crescentes: a maior vence na contenção. */
    public static final int PRIO_LOW = 0;
    public static final int PRIO_NORMAL = 1;
    public static final int PRIO_HIGH = 2;
    public static final int PRIO_TRACK = 3;

    /** Slots físicos padrão. */
    public static final int DEFAULT_VOICES = 8;

    /**
     * The constructor raises any queue size below 4 to 4; MAX_WAIT counts ticks past the due tick,
     * STEAL_FADE is the release length in ticks for a stolen voice, and UNKNOWN_MAX_LIFE is the
     * age after which a voice without a length gets a release.
     */
    public static final int PENDING_CAPACITY = 96;
    public static final int MAX_WAIT = 20;
    public static final int STEAL_FADE = 6;
    public static final int UNKNOWN_MAX_LIFE = 600;

    /**
     * Queue entries live only at indices below pCount; removePending swaps the last entry into the
     * gap, so queue order is not kept.
     */
    private final String[] pId;
    private final boolean[] pPos;
    private final float[] pVol;
    private final float[] pPitch;
    private final float[] pEndGain;
    private final double[] pX0;
    private final double[] pY0;
    private final double[] pZ0;
    private final double[] pX1;
    private final double[] pY1;
    private final double[] pZ1;
    private final long[] pDue;
    private final int[] pFadeIn;
    private final int[] pLen;
    private final int[] pFadeOut;
    private final int[] pPrio;
    private final int[] pScene;
    private int pCount;

    /**
     * Fixed at construction and at least 1; every v-array has this length.
     */
    private final int voices;
    private final boolean[] vActive;
    private final boolean[] vPos;
    private final String[] vId;
    private final float[] vBase;
    private final float[] vPitch;
    private final float[] vEndGain;
    private final float[] vVolume;
    private final double[] vX0;
    private final double[] vY0;
    private final double[] vZ0;
    private final double[] vX1;
    private final double[] vY1;
    private final double[] vZ1;
    private final double[] vX;
    private final double[] vY;
    private final double[] vZ;
    private final int[] vAge;
    private final int[] vFadeIn;
    private final int[] vLen;
    private final int[] vFadeOut;
    private final int[] vPrio;
    private final int[] vScene;
    /**
     * vReleaseAt is the age at which release began, or -1 while not releasing; vReleaseLen is that
     * release's length in ticks.
     */
    private final int[] vReleaseAt;
    private final int[] vReleaseLen;
    /**
     * Unique per started voice, taken from serials, so a reused slot gets a new value.
     */
    private final long[] vSerial;

    /**
     * Advanced only by tick(); due times in pDue are absolute values of this counter.
     */
    private long tick;
    private long serials;
    private int scenes;
    private int dropped;
    private int stolen;

    public SoundSequencer() {
        this(DEFAULT_VOICES, PENDING_CAPACITY);
    }

    public SoundSequencer(int voices, int pendingCapacity) {
        this.voices = Math.max(1, voices);
        int n = Math.max(4, pendingCapacity);
        pId = new String[n];
        pPos = new boolean[n];
        pVol = new float[n];
        pPitch = new float[n];
        pEndGain = new float[n];
        pX0 = new double[n];
        pY0 = new double[n];
        pZ0 = new double[n];
        pX1 = new double[n];
        pY1 = new double[n];
        pZ1 = new double[n];
        pDue = new long[n];
        pFadeIn = new int[n];
        pLen = new int[n];
        pFadeOut = new int[n];
        pPrio = new int[n];
        pScene = new int[n];
        int v = this.voices;
        vActive = new boolean[v];
        vPos = new boolean[v];
        vId = new String[v];
        vBase = new float[v];
        vPitch = new float[v];
        vEndGain = new float[v];
        vVolume = new float[v];
        vX0 = new double[v];
        vY0 = new double[v];
        vZ0 = new double[v];
        vX1 = new double[v];
        vY1 = new double[v];
        vZ1 = new double[v];
        vX = new double[v];
        vY = new double[v];
        vZ = new double[v];
        vAge = new int[v];
        vFadeIn = new int[v];
        vLen = new int[v];
        vFadeOut = new int[v];
        vPrio = new int[v];
        vScene = new int[v];
        vReleaseAt = new int[v];
        vReleaseLen = new int[v];
        vSerial = new long[v];
    }

    /** Inicia uma nova cena e retorna seu id (0 é nulo). */
    public int newScene() {
        // Wraps from Integer.MAX_VALUE back to 1, so 0 is never handed out.
        scenes = scenes == Integer.MAX_VALUE ? 1 : scenes + 1;
        return scenes;
    }

    /**
     * Agenda um evento. @return falso se a fila estiver cheia ou o id for
     * nulo.
     */
    public boolean schedule(int scene, String id, boolean positional, float volume, float pitch,
            double x0, double y0, double z0, double x1, double y1, double z1,
            int delay, int fadeIn, int length, int fadeOut, float endGain, int priority) {
        // A full queue or a null id both count toward dropped.
        if (pCount >= pId.length || id == null) {
            dropped++;
            return false;
        }
        int i = pCount++;
        pId[i] = id;
        pPos[i] = positional;
        pVol[i] = Math.max(0f, volume);
        pPitch[i] = pitch;
        pEndGain[i] = Math.max(0f, endGain);
        pX0[i] = x0;
        pY0[i] = y0;
        pZ0[i] = z0;
        pX1[i] = x1;
        pY1[i] = y1;
        pZ1[i] = z1;
        // A delay of 5 at tick 100 gives due tick 105; negative delays count as 0.
        pDue[i] = tick + Math.max(0, delay);
        pFadeIn[i] = Math.max(0, fadeIn);
        // A length of zero or less is stored as -1, meaning the voice runs until it is released,
        // finished, or reaches UNKNOWN_MAX_LIFE.
        pLen[i] = length <= 0 ? -1 : length;
        // With a known length, fadeOut is capped at it: length 10 and fadeOut 15 give 10, so the
        // release starts at age 0.
        pFadeOut[i] = Math.max(0, length > 0 ? Math.min(fadeOut, length) : fadeOut);
        pPrio[i] = priority;
        pScene[i] = scene;
        return true;
    }

    /** Avança um tick e dispara vozes vencidas nos slots livres. */
    public void tick(Starter starter) {
        // Incrementing first makes a request scheduled with delay 0 due on the very next call.
        tick++;
        // Live voices are updated before the queue scan, so voices that end now free their slots
        // for this tick's requests.
        for (int v = 0; v < voices; v++) {
            if (vActive[v]) {
                vAge[v]++;
                update(v);
            }
        }
        boolean stoleThisTick = false;
        int i = 0;
        while (i < pCount) {
            if (pDue[i] > tick) {
                i++;
                continue;
            }
            int slot = freeVoice();
            if (slot < 0) {
                // removePending moves the last entry into index i, so i is not advanced and the
                // moved entry is checked next.
                if (tick - pDue[i] > MAX_WAIT) {
                    removePending(i);
                    dropped++;
                    continue;
                }
                // At most one steal happens per tick, and none while any voice is already
                // releasing. The victim frees only after its ramp, so the request stays queued and
                // retries later.
                if (!stoleThisTick && !stealing()) {
                    stoleThisTick = steal(pPrio[i]);
                }
                i++;
                continue;
            }
            // startVoice must read index i before removePending overwrites it. The loop then
            // re-examines i without advancing.
            startVoice(slot, i);
            removePending(i);
            if (starter != null) {
                // The serial passed here is what finished later needs to free this exact voice.
                starter.start(slot, vSerial[slot]);
            }
        }
    }

    private void startVoice(int v, int i) {
        vActive[v] = true;
        // Pre-increment makes the first serial 1.
        vSerial[v] = ++serials;
        vId[v] = pId[i];
        vPos[v] = pPos[i];
        vBase[v] = pVol[i];
        vPitch[v] = pPitch[i];
        vEndGain[v] = pEndGain[i];
        vX0[v] = pX0[i];
        vY0[v] = pY0[i];
        vZ0[v] = pZ0[i];
        vX1[v] = pX1[i];
        vY1[v] = pY1[i];
        vZ1[v] = pZ1[i];
        vAge[v] = 0;
        vFadeIn[v] = pFadeIn[i];
        vLen[v] = pLen[i];
        vFadeOut[v] = pFadeOut[i];
        vPrio[v] = pPrio[i];
        vScene[v] = pScene[i];
        vReleaseAt[v] = -1;
        vReleaseLen[v] = 0;
        // Computing at age 0 makes volume and position valid at once; with a fade-in, the volume
        // starts at 0.
        update(v);
    }

    private void update(int v) {
        int a = vAge[v];
        int len = vLen[v];
        if (vReleaseAt[v] < 0) {
            // A known length schedules its own release: length 100 with fadeOut 20 starts a
            // 20-tick release at age 80.
            if (len > 0 && a >= len - vFadeOut[v]) {
                vReleaseAt[v] = Math.max(0, len - vFadeOut[v]);
                vReleaseLen[v] = vFadeOut[v];
            } else if (len <= 0 && a >= UNKNOWN_MAX_LIFE
                    && vPrio[v] < PRIO_TRACK) {
                vReleaseAt[v] = a;
                vReleaseLen[v] = 20;
            }
        }
        // Fade-in rises from 0 to 1 over fadeIn ticks along the smoothstep curve.
        double in = vFadeIn[v] > 0 ? smooth(Math.min(1.0, a / (double) vFadeIn[v])) : 1.0;
        // Progress t stays 0 for voices with no length, so their gain and position stay at the
        // start values.
        double t = len > 0 ? Math.min(1.0, a / (double) len) : 0.0;
        // Gain moves linearly from 1 to endGain: with endGain 0.5 and t 0.5 it is 0.75.
        double body = 1.0 + (vEndGain[v] - 1.0F) * t;
        double rel = 1.0;
        if (vReleaseAt[v] >= 0) {
            int rl = vReleaseLen[v];
            // A release length of 0 gives k = 1, which frees the voice immediately.
            double k = rl <= 0 ? 1.0 : (a - vReleaseAt[v]) / (double) rl;
            // Reaching the full length frees the voice even if its release ramp is unfinished.
            if (k >= 1.0 || len > 0 && a >= len) {
                free(v);
                return;
            }
            // Example: k 0.5 gives smooth 0.5, so rel is 0.5.
            rel = 1.0 - smooth(Math.max(0.0, k));
        }
        // Example: base 0.8, in 1, body 0.75 and rel 0.5 give a volume of 0.3.
        vVolume[v] = (float) Math.max(0.0, vBase[v] * in * body * rel);
        // Position travels linearly from the start point to the end point with t.
        vX[v] = vX0[v] + (vX1[v] - vX0[v]) * t;
        vY[v] = vY0[v] + (vY1[v] - vY0[v]) * t;
        vZ[v] = vZ0[v] + (vZ1[v] - vZ0[v]) * t;
    }

    /**
     * Returns the lowest free slot index, or -1 when all are busy.
     */
    private int freeVoice() {
        for (int v = 0; v < voices; v++) {
            if (!vActive[v]) {
                return v;
            }
        }
        return -1;
    }

    private boolean stealing() {
        for (int v = 0; v < voices; v++) {
            if (vActive[v] && vReleaseAt[v] >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rouba a voz de menor prioridade (menor volume atual quando empatada),
     * nunca a trilha nem uma voz de prioridade maior que a pedida. Coloca a
     * voz em fade-out rápido; retorna falso se nenhuma pode ser roubada.
     */
    private boolean steal(int priority) {
        // Example: for a NORMAL request, with voices LOW at 0.9, LOW at 0.2 and HIGH, the LOW
        // voice at 0.2 is chosen.
        int victim = -1;
        for (int v = 0; v < voices; v++) {
            if (vActive[v] && vPrio[v] <= priority && vPrio[v] < PRIO_TRACK
                    && (victim < 0 || vPrio[v] < vPrio[victim]
                            || vPrio[v] == vPrio[victim] && vVolume[v] < vVolume[victim])) {
                victim = v;
            }
        }
        if (victim < 0) {
            return false;
        }
        // This only starts the ramp; update frees the slot when it completes.
        release(victim, STEAL_FADE);
        stolen++;
        return true;
    }

    /**
     * Only the id is cleared; the other fields keep stale values until the next startVoice.
     */
    private void free(int v) {
        vActive[v] = false;
        vVolume[v] = 0f;
        vId[v] = null;
    }

    private void removePending(int i) {
        int last = --pCount;
        if (i != last) {
            pId[i] = pId[last];
            pPos[i] = pPos[last];
            pVol[i] = pVol[last];
            pPitch[i] = pPitch[last];
            pEndGain[i] = pEndGain[last];
            pX0[i] = pX0[last];
            pY0[i] = pY0[last];
            pZ0[i] = pZ0[last];
            pX1[i] = pX1[last];
            pY1[i] = pY1[last];
            pZ1[i] = pZ1[last];
            pDue[i] = pDue[last];
            pFadeIn[i] = pFadeIn[last];
            pLen[i] = pLen[last];
            pFadeOut[i] = pFadeOut[last];
            pPrio[i] = pPrio[last];
            pScene[i] = pScene[last];
        }
        // Clears the vacated id reference.
        pId[last] = null;
    }

    /**
     * Solicita release de uma voz. Se já existe release mais rápido ou
     * igual, preserva-o; se o novo é mais rápido, encurta sem saltar o
     * corpo atual.
     */
    public void release(int v, int fade) {
        // Out-of-range or inactive slots are ignored.
        if (v < 0 || v >= voices || !vActive[v]) {
            return;
        }
        // The fade is at least 1 tick.
        int f = Math.max(1, fade);
        if (vReleaseAt[v] >= 0) {
            // left is the number of ticks still remaining in the current release.
            int left = vReleaseLen[v] - (vAge[v] - vReleaseAt[v]);
            if (left <= f) {
                return;
            }
            // The same fraction of progress is kept. For a 20-tick release begun at age 80 and now
            // at age 90 (half done), a new fade of 6 gives done 3 and releaseAt 87, so k stays 0.5
            // and the volume does not jump.
            int done = (int) Math.round((vAge[v] - vReleaseAt[v]) * (double) f / vReleaseLen[v]);
            vReleaseAt[v] = vAge[v] - done;
            vReleaseLen[v] = f;
            return;
        }
        vReleaseAt[v] = vAge[v];
        vReleaseLen[v] = f;
    }

    /** Finaliza uma cena: remove pendências e solta vozes vivas. */
    public void cancelScene(int scene, int fade) {
        // Because removal swaps the last entry into i, i advances only when nothing was removed.
        int i = 0;
        while (i < pCount) {
            if (pScene[i] == scene) {
                removePending(i);
            } else {
                i++;
            }
        }
        for (int v = 0; v < voices; v++) {
            if (vActive[v] && vScene[v] == scene) {
                release(v, fade);
            }
        }
    }

    /** Descarta as pendências e solta todas as vozes com o mesmo fade. */
    public void releaseAll(int fade) {
        // Resetting the count discards all queue entries; later schedule calls overwrite them.
        pCount = 0;
        for (int v = 0; v < voices; v++) {
            release(v, fade);
        }
    }

    /**
     * Limpa fila e vozes sem rampa. Use apenas ao desligar o recurso; para
     * transições narrativas, preserve o corpo usando {@link #releaseAll}.
     */
    public void clear() {
        for (int i = 0; i < pCount; i++) {
            pId[i] = null;
        }
        pCount = 0;
        for (int v = 0; v < voices; v++) {
            free(v);
        }
    }

    /**
     * Confirma o fim de um clip reproduzido. O serial evita que uma remoção
     * atrasada encerre outra voz reutilizada no mesmo slot.
     */
    public void finished(int v, long serial) {
        // A stale serial means the slot now holds another voice, so the call does nothing.
        if (v >= 0 && v < voices && vActive[v] && vSerial[v] == serial) {
            free(v);
        }
    }

    /** @return se a cena ainda tem pendências ou vozes vivas. */
    public boolean sceneAlive(int scene) {
        // A scene is alive while it has either queued requests or active voices.
        for (int i = 0; i < pCount; i++) {
            if (pScene[i] == scene) {
                return true;
            }
        }
        for (int v = 0; v < voices; v++) {
            if (vActive[v] && vScene[v] == scene) {
                return true;
            }
        }
        return false;
    }

    public int voices() {
        return voices;
    }

    /**
     * The per-slot accessors index the arrays directly, so an out-of-range slot throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean active(int v) {
        return vActive[v];
    }

    public long serial(int v) {
        return vSerial[v];
    }

    public String id(int v) {
        return vId[v];
    }

    public boolean positional(int v) {
        return vPos[v];
    }

    /**
     * This is the value last computed by update; it is 0 after free.
     */
    public float volume(int v) {
        return vVolume[v];
    }

    public float pitch(int v) {
        return vPitch[v];
    }

    public double x(int v) {
        return vX[v];
    }

    public double y(int v) {
        return vY[v];
    }

    public double z(int v) {
        return vZ[v];
    }

    public int scene(int v) {
        return vScene[v];
    }

    public int priority(int v) {
        return vPrio[v];
    }

    public int activeCount() {
        int n = 0;
        for (int v = 0; v < voices; v++) {
            if (vActive[v]) {
                n++;
            }
        }
        return n;
    }

    public int pendingCount() {
        return pCount;
    }

    /**
     * Counts rejected schedule calls plus requests that expired while waiting.
     */
    public int dropped() {
        return dropped;
    }

    /**
     * Counts the victims chosen by steal.
     */
    public int stolen() {
        return stolen;
    }

    public long now() {
        return tick;
    }

    /** Hermite smoothstep. */
    static double smooth(double x) {
        // Maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends; callers keep the input
        // within 0..1.
        return x * x * (3 - 2 * x);
    }

    /** Callback chamado quando uma voz começa a tocar. */
    public interface Starter {
        /**
         * Called from tick right after a slot is filled, with the serial that finished expects.
         */
        void start(int voice, long serial);
    }
}

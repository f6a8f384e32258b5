package com.obnonex.core;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A lightweight profiler for Penumbra's hot paths: timed sections ({@link Stat}), named counters and
 * tick/frame bookkeeping, summarized by {@link #report()}.
 */
public final class Perf {

    private Perf() {}

    /** Where a measured section runs. */
    public enum Side { SERVER, CLIENT_TICK, CLIENT_FRAME, SERVER_PART }

    /** One measured section. Totals since the last reset; the report turns them into ms. */
    public static final class Stat {
        public final String name;
        public final Side side;
        long calls;
        long totalNs;
        long maxNs;
        /** Calls longer than {@link #SPIKE_NS}. */
        long spikes;
        Stat(String name, Side side) { this.name = name; this.side = side; }

        /** Close the section opened by {@link Perf#begin()} and record it. */
        public void end(long t0) {
            long d = System.nanoTime() - t0;
            calls++;
            totalNs += d;
            if (d > maxNs) maxNs = d;
            if (d > SPIKE_NS) spikes++;
        }

        /** Record an externally measured duration. */
        public void add(long ns) {
            calls++;
            totalNs += ns;
            if (ns > maxNs) maxNs = ns;
            if (ns > SPIKE_NS) spikes++;
        }

        public long calls() { return calls; }
        public long totalNs() { return totalNs; }
        public long maxNs() { return maxNs; }
    }

    /** A single call above this is a hitch regardless of the average around it. */
    public static final long SPIKE_NS = 20_000_000L;

    private static final Map<String, Stat> STATS = new ConcurrentHashMap<>();
    private static final Map<String, long[]> COUNTERS = new ConcurrentHashMap<>();

    // Window bookkeeping. Plain fields, not synchronized.
    static long serverTicks, playerTicks;
    static long clientTicks;
    static long frames, frameNsTotal, frameNsMax, slowFrames;
    static long lastFrame;
    static long sinceNs = System.nanoTime();
    static long gcMsAtReset = gcMs();

    public static Stat stat(String name, Side side) {
        // The side is part of the key, so one name used on two sides gives two separate Stats.
        // Repeated calls return the same instance.
        return STATS.computeIfAbsent(side.name() + ":" + name, k -> new Stat(name, side));
    }

    /**
     * The value is only meaningful as the argument to Stat.end.
     */
    public static long begin() { return System.nanoTime(); }

    public static void count(String name, long n) {
        // A one-element array acts as a mutable box, so the count changes without putting a new
        // value into the map.
        COUNTERS.computeIfAbsent(name, k -> new long[1])[0] += n;
    }

    public static long counter(String name) {
        long[] c = COUNTERS.get(name);
        return c == null ? 0 : c[0];
    }

    /** A server tick ended, with the given number of players. */
    public static void serverTick(int players) {
        serverTicks++;
        playerTicks += players;
    }

    /** A client tick ended (NOT the frame rate). */
    public static void clientTick() { clientTicks++; }

    /** A frame was rendered. Measures the interval since the last one. */
    public static void frame() {
        long n = System.nanoTime();
        // lastFrame 0 means no earlier frame since reset(). The first frame only records its
        // timestamp, so the interval across a reset is never counted.
        if (lastFrame != 0) {
            long d = n - lastFrame;
            // A gap of two seconds or more is a pause, not a frame interval.
            if (d < 2_000_000_000L) {
                frames++;
                frameNsTotal += d;
                if (d > frameNsMax) frameNsMax = d;
                // 50 ms is 50,000,000 ns, which is any frame slower than 20 fps.
                if (d > SLOW_FRAME_MS * 1_000_000L) slowFrames++;
            }
        }
        lastFrame = n;
    }

    public static void reset() {
        for (Stat s : STATS.values()) {
            // Stats are zeroed, not removed, so handles already returned by stat() keep recording.
            s.calls = s.totalNs = s.maxNs = s.spikes = 0;
        }
        for (long[] c : COUNTERS.values()) c[0] = 0;
        lastFrame = 0;
        frames = frameNsTotal = frameNsMax = slowFrames = 0;
        clientTicks = 0;
        serverTicks = playerTicks = 0;
        sinceNs = System.nanoTime();
        // Baseline so the report shows only GC time spent since this reset.
        gcMsAtReset = gcMs();
    }

    /** Total collection time of all JVM garbage collectors, in ms. */
    static long gcMs() {
        long t = 0;
        for (GarbageCollectorMXBean b : ManagementFactory.getGarbageCollectorMXBeans()) {
            // getCollectionTime returns -1 when a collector does not report time. Clamping to 0
            // keeps that from lowering the total.
            t += Math.max(0, b.getCollectionTime());
        }
        return t;
    }

    /** Frames slower than this are counted as slow. */
    public static final double SLOW_FRAME_MS = 50.0;

    public static long serverTicks() { return serverTicks; }

    public static long frames() { return frames; }

    /** Server cost per tick divided by the average player count (at least one). */
    public static double serverMsPerTickPerPlayer() {
        // Example: 100 ticks with 250 player-ticks gives 2.5 players. Fewer than one on average
        // counts as one, so the division never gets smaller than the tick cost.
        double players = serverTicks == 0 ? 1 : Math.max(1, playerTicks / (double) serverTicks);
        return serverMsPerTick() / players;
    }

    public static double serverMsPerTick() {
        if (serverTicks == 0) return 0;
        long t = 0;
        for (Stat s : STATS.values())
            if (s.side == Side.SERVER) t += s.totalNs;
        // Only SERVER sections are summed here. SERVER_PART stats are left out of this total.
        return t / 1e6 / serverTicks;
    }

    /** Client tick and frame cost per rendered frame. */
    public static double clientMsPerFrame() {
        if (frames == 0) return 0;
        long t = 0;
        for (Stat s : STATS.values())
            if (s.side == Side.CLIENT_TICK || s.side == Side.CLIENT_FRAME) t += s.totalNs;
        // Client tick cost is spread over rendered frames, so the figure stays per frame whatever
        // the tick rate.
        return t / 1e6 / frames;
    }

    /** The report, biggest cost first, followed by all counters. */
    public static List<String> report() {
        List<String> out = new ArrayList<>();

        double secs = (System.nanoTime() - sinceNs) / 1e9;
        double players = serverTicks == 0 ? 0 : playerTicks / (double) serverTicks;
        // Uses only the counted intervals, so pauses of two seconds or more do not lower it.
        // Example: 600 frames over 10 s of intervals gives 60 fps.
        double fps = frameNsTotal == 0 ? 0 : frames / (frameNsTotal / 1e9);
        out.add(String.format(Locale.ROOT,
            "janela %.0f s | servidor %d ticks, %.1f jogadores: %.3f ms/tick (%.3f por jogador)"
                + " | cliente %d quadros, %.0f fps, quadro máx %.1f ms, %d quadros > %.0f ms"
                + ": Penumbra %.3f ms/quadro",
            secs, serverTicks, players, serverMsPerTick(), serverMsPerTickPerPlayer(),
            frames, fps, frameNsMax / 1e6, slowFrames, SLOW_FRAME_MS, clientMsPerFrame())
            + String.format(Locale.ROOT, " | GC da JVM %d ms", gcMs() - gcMsAtReset));

        List<Stat> all = new ArrayList<>(STATS.values());
        all.sort((a, b) -> Long.compare(b.totalNs, a.totalNs));
        for (Stat s : all) {
            // Sections with no calls since the last reset are hidden.
            if (s.calls == 0) continue;
            String per = s.side == Side.SERVER || s.side == Side.SERVER_PART
                ? String.format(Locale.ROOT, "%.4f ms/tick",
                    serverTicks == 0 ? 0 : s.totalNs / 1e6 / serverTicks)
                : String.format(Locale.ROOT, "%.4f ms/quadro",
                    frames == 0 ? 0 : s.totalNs / 1e6 / frames);
            out.add(String.format(Locale.ROOT, "  %s %s: %s, média %.4f ms, máx %.2f ms, %d chamadas%s",
                s.side == Side.SERVER ? "srv"
                    : s.side == Side.SERVER_PART ? "srv-parte"
                    : s.side == Side.CLIENT_TICK ? "cli" : "qdr",
                s.name, per, s.totalNs / 1e6 / s.calls, s.maxNs / 1e6, s.calls,
                s.spikes == 0 ? "" : ", " + s.spikes + " > " + SPIKE_NS / 1_000_000 + " ms"));
        }

        List<String> keys = new ArrayList<>(COUNTERS.keySet());
        // A null comparator sorts the keys alphabetically.
        keys.sort(null);
        for (String k : keys) {
            long v = counter(k);
            // Rate over the whole window since the last reset. A zero-length window reports 0/s.
            out.add(String.format(Locale.ROOT, "  contador %s: %d (%.1f/s)", k, v, secs <= 0 ? 0 : v / secs));
        }
        return out;
    }
}

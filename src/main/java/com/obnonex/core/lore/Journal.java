package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The journal: which entries are unlocked for a lore stage and a set of seen bits, the
 * order they appear in, and the current to-do. Pure logic.
 */
public final class Journal {

    public enum Entry {
        START,
        GLIMPSE,
        HUNTED,
        REUNION,
        NETHER,
        FORTRESS,
        DEAN,
        KEV,
        MEMORY,
        MEMORIES,
        FRAME,
        PORTAL,
        CASA_TOM_1,
        CASA_TOM_2,
        CASA_TOM_3,
        CASA_GUI_1,
        CASA_GUI_2,
        CASA_GUI_3,
        END,
        OBSERVATORY,
        KAILAN1,
        KAILAN2,
        KAILAN3,
        LOCK,
        HUNT,
        ENDING_A,
        ENDING_B;

        /** House memory index 0..5, or -1 for the rest. */
        public int houseMemory() {
            // Relies on the six CASA entries staying contiguous in the enum, from CASA_TOM_1 to
            // CASA_GUI_3.
            return ordinal() >= CASA_TOM_1.ordinal() && ordinal() <= CASA_GUI_3.ordinal()
                    ? ordinal() - CASA_TOM_1.ordinal() : -1;
        }

        public String id() { return name().toLowerCase(Locale.ROOT); }

        /**
         * Entry has 27 values, so the highest bit is 1 << 26; more than 32 entries would not fit
         * in an int.
         */
        public int bit() { return 1 << ordinal(); }
    }

    public static final int GLIMPSE = 1;
    public static final int HUNTED = 2;
    public static final int FORTRESS = 4;
    public static final int KEV = 8;
    public static final int NETHER = 16;
    public static final int DEAN = 32;
    public static final int MEMORY = 64;
    public static final int MEMORIES = 128;

    /** First of the house memory bits. */
    public static final int HOUSE_FIRST = 1 << 16;
    /**
     * i is 0..5 from houseMemory, giving bits 16..21; LAMPS_TRIED starts at bit 22 just above
     * them.
     */
    public static int house(int i) { return HOUSE_FIRST << i; }

    public static final int END_ARRIVED = 256;
    public static final int OBSERVATORY = 512;
    public static final int KAI_MEM1 = 1024;
    public static final int KAI_MEM2 = 2048;
    public static final int KAI_MEM3 = 4096;
    public static final int LOCK = 8192;
    public static final int HUNT = 16384;
    public static final int FINALE = 32768;

    /** The bit for Kailan memory {@code n}, clamped to 1..3. */
    public static int kailanMemory(int n) { return 1 << (10 + Math.max(1, Math.min(3, n)) - 1); }

    public static boolean unlocked(Entry e, LoreStage stage, int seen) {
        int eff = effective(stage, seen);
        int s = stage.ordinal();
        return switch (e) {
            case START -> true;
            case GLIMPSE -> (eff & GLIMPSE) != 0;
            case HUNTED -> (eff & HUNTED) != 0;
            case REUNION -> s >= LoreStage.KEV.ordinal();
            case NETHER -> s >= LoreStage.KEV.ordinal() && (eff & NETHER) != 0;
            case FORTRESS -> (eff & FORTRESS) != 0;
            case DEAN -> (eff & DEAN) != 0;
            case KEV -> (eff & KEV) != 0;
            case MEMORY -> (eff & MEMORY) != 0;
            case MEMORIES -> (eff & MEMORIES) != 0;
            case FRAME -> s >= LoreStage.PORTAL.ordinal();
            case PORTAL -> s >= LoreStage.END.ordinal();
            case CASA_TOM_1, CASA_TOM_2, CASA_TOM_3,
                    CASA_GUI_1, CASA_GUI_2, CASA_GUI_3 ->
                    (seen & house(e.houseMemory())) != 0;
            case END -> s >= LoreStage.END.ordinal() && (eff & END_ARRIVED) != 0;
            case OBSERVATORY -> (eff & OBSERVATORY) != 0;
            case KAILAN1 -> (eff & KAI_MEM1) != 0;
            // 1 << 11 equals KAI_MEM2 and 1 << 12 equals KAI_MEM3.
            case KAILAN2 -> (eff & (1 << 11)) != 0;
            case KAILAN3 -> (eff & (1 << 12)) != 0;
            case LOCK -> (eff & LOCK) != 0;
            case HUNT -> (eff & HUNT) != 0;
            case ENDING_A -> (eff & ENDED_A) != 0;
            case ENDING_B -> (eff & ENDED_B) != 0;
        };
    }

    /** The unlocked entries in book order. */
    public static List<Entry> entries(LoreStage stage, int seen) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : ORDER) if (unlocked(e, stage, seen)) out.add(e);
        return out;
    }

    /** Extra body lines for an entry; only CASA_GUI_3 has any. */
    public static List<String> extraLines(Entry e, int seen) {
        if (e != Entry.CASA_GUI_3) return List.of();
        List<String> l = new ArrayList<>(2);
        if ((seen & LAMPS_TRIED) != 0) l.add("penumbra.journal.entry.casa_gui_3.tried");
        if ((seen & LAMPS_LIT) != 0) l.add("penumbra.journal.entry.casa_gui_3.lit");
        return l;
    }

    /** An extra to-do key, or null where none applies. */
    public static String todoExtra(LoreStage stage, int seen) {
        return stage == LoreStage.TOM && (seen & HOUSES_HOLD) != 0 ? "penumbra.journal.todo.houses" : null;
    }

    /** The seen bits plus everything implied by the stage and by later bits. */
    public static int effective(LoreStage stage, int seen) {
        int eff = seen;
        if (stage.ordinal() >= LoreStage.KEV.ordinal()) eff |= GLIMPSE | HUNTED;
        if (stage.ordinal() >= LoreStage.PORTAL.ordinal())
            eff |= FORTRESS | KEV | NETHER | DEAN | MEMORY | MEMORIES;
        // Later bits imply the earlier ones.
        if ((eff & MEMORIES) != 0) eff |= MEMORY;
        if ((eff & MEMORY) != 0) eff |= KEV;
        if ((eff & KEV) != 0) eff |= FORTRESS;
        // NETHER is implied only from stage KEV on; at TOM a FORTRESS bit leaves NETHER unset.
        if ((eff & FORTRESS) != 0 && stage.ordinal() >= LoreStage.KEV.ordinal()) eff |= NETHER;
        return eff;
    }

    /** Book order: enum order, with the house memories placed right after HUNTED. */
    public static final List<Entry> ORDER;
    static {
        // Gives START, GLIMPSE, HUNTED, the six CASA entries, then REUNION onward.
        List<Entry> o = new ArrayList<>();
        for (Entry e : Entry.values()) {
            if (e.houseMemory() < 0) {
                o.add(e);
                if (e == Entry.HUNTED) for (Entry h : Entry.values()) if (h.houseMemory() >= 0) o.add(h);
            }
        }
        ORDER = List.copyOf(o);
    }

    /**
     * These are compile-time constants, so placing them after the static block does not leave them
     * zero while ORDER is built.
     */
    public static final int ENDED_A = 1 << 27;
    public static final int ENDED_B = 1 << 28;
    public static final int LAMPS_TRIED = 1 << 22;
    public static final int LAMPS_LIT = 1 << 23;
    public static final int HOUSES_HOLD = 1 << 24;

    /** The bit set of unlocked entries, one {@link Entry#bit()} each. */
    public static int mask(LoreStage stage, int seen) {
        int m = 0;
        for (Entry e : Entry.values()) if (unlocked(e, stage, seen)) m |= e.bit();
        return m;
    }

    /** Whether {@code now} has any bit that {@code known} lacks. */
    public static boolean hasNew(int known, int now) { return (now & ~known) != 0; }

    /** The current goal shown in the journal. */
    public enum Todo {
        TOM_DARK, TOM_HUNTED, KEV_NETHER, KEV_FIND, KEV_MEMORIES, KEV_DEAN, PORTAL,
        SOON, END, DONE, END_FIND, END_MEMORIES, END_DRAGON, DONE_A, DONE_B;

        public String key() { return "penumbra.journal.todo." + name().toLowerCase(Locale.ROOT); }
    }

    public static Todo todo(LoreStage stage, int seen, int chapterLimit) {
        int eff = effective(stage, seen);
        return switch (stage) {
            case TOM -> (eff & HUNTED) != 0 ? Todo.TOM_HUNTED : Todo.TOM_DARK;
            // Checks run from the furthest goal back, so the most advanced bit set decides.
            case KEV -> (eff & MEMORIES) != 0 ? Todo.KEV_DEAN
                    : (eff & KEV) != 0 ? Todo.KEV_MEMORIES
                    : (eff & NETHER) != 0 ? Todo.KEV_FIND : Todo.KEV_NETHER;
            case PORTAL -> Todo.PORTAL;
            case END -> Chapters.waitingForNext(stage, chapterLimit)
                    ? Todo.SOON
                    : (eff & END_ARRIVED) == 0 ? Todo.END
                    : (eff & OBSERVATORY) == 0 ? Todo.END_FIND
                    : (eff & KAI_MEM1) == 0 || (eff & KAI_MEM2) == 0 || (eff & KAI_MEM3) == 0
                    ? Todo.END_MEMORIES : Todo.END_DRAGON;
            case DONE ->
                    Chapters.waitingForNext(stage, chapterLimit)
                    ? Todo.SOON
                    : (eff & ENDED_A) != 0 ? Todo.DONE_A
                    : (eff & ENDED_B) != 0 ? Todo.DONE_B : Todo.DONE;
        };
    }

    /** MEMORY once any of the low three bits is set, MEMORIES once all three are. */
    public static int memoryBits(int memories) {
        // 0b101 gives two bits, so MEMORY (64) but not MEMORIES; bits above the low three are
        // ignored.
        int n = Integer.bitCount(memories & 0b111);
        return (n >= 1 ? MEMORY : 0) | (n >= 3 ? MEMORIES : 0);
    }
}

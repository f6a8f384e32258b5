package com.obnonex.core.lore;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * The lore progress kept for a player, and the codec it is saved with.
 */
public final class LoreState {
    /** Where you are in the timeline: {@link LoreStage}. */
    public LoreStage stage = LoreStage.TOM;

    public boolean clearVision;

    public boolean warned;

    /** The starter item has been given. */
    public boolean starterGiven;

    /** How many times Tom has been rolled for, capped at 10 when loaded. */
    public int tomRolls;

    /** The ending choice: {@link #CHOICE_NONE}, {@link #CHOICE_GAVE} or {@link #CHOICE_KEPT}. */
    public int choice;

    /** How far into the epilogue we have spoken. */
    public int epilogue;

    /** The ending is still to come; only kept in the END stage. */
    public boolean endingPending;

    public boolean kevPet;

    /** Kev's id as a string; empty when there is none. */
    public String kevId = "";

    /** The introduction has played. */
    public boolean introDone;

    /** The diary was handed over. */
    public boolean diaryGiven;

    /** {@link Journal} notes seen, as bits. */
    public int seen;

    /** {@link Journal} notes already known, as bits. */
    public int journalKnown;

    /** Whether the player has entered Tom's and Guilberte's houses. */
    public boolean visitedTomHouse;
    public boolean visitedGuiHouse;
    /** Echo bits, saved with the visits. */
    public int echoes;
    /** House memory bits, saved with the visits. */
    public int houseMemories;

    /** Memory bits, from which Kev's affection is computed. */
    public int memories;

    /** Page bits. */
    public int pages;
    /** The notebook was handed over. */
    public boolean notebookGiven;
    /** End echo bits. */
    public int endEchoes;
    public boolean sceneShield;

    /** Values of {@link #choice}. */
    public static final int CHOICE_NONE = 0;
    public static final int CHOICE_GAVE = 1;
    public static final int CHOICE_KEPT = 2;

    /** The two house visits, as bits of the saved {@code visited} field. */
    public static final int VISITED_TOM = 1 << 0;
    public static final int VISITED_GUI = 1 << 1;

    /** Echoes share the saved {@code visited} field with the visits, in bits 2 to 17. */
    public static final int ECHO_MASK = 0xFFFF;
    /**
     * Six bits of house memories at bits 18..23, just above the 16 echo bits at 2..17, so the two
     * never overlap.
     */
    public static final int HOUSE_MEMORY_MASK = 0x3F;
    public static final int HOUSE_MEMORY_SHIFT = 18;

    /** Packs the visits, echoes and house memories into the saved {@code visited} field. */
    public int visitedBits() {
        // Each part is masked before shifting, so out-of-range bits are dropped rather than
        // spilling into a neighbour. Tom visited, echoes 0b101 and houseMemories 1 give 0x1 | 0x14
        // | 0x40000 = 0x40015.
        return (visitedTomHouse ? VISITED_TOM : 0)
            | (visitedGuiHouse ? VISITED_GUI : 0)
            | ((echoes & ECHO_MASK) << 2)
            | ((houseMemories & HOUSE_MEMORY_MASK) << HOUSE_MEMORY_SHIFT);
    }

    /** Kev's affection, computed from the memories rather than kept as a counter. */
    public int affection() {
        return KevCompanion.affection(memories);
    }

    /** A field-by-field copy. */
    public LoreState copy() {
        // A new field must be added here as well as to the codec, or copies lose it.
        LoreState s = new LoreState();
        s.stage = stage;
        s.clearVision = clearVision;
        s.warned = warned;
        s.starterGiven = starterGiven;
        s.tomRolls = tomRolls;
        s.choice = choice;
        s.epilogue = epilogue;
        s.endingPending = endingPending;
        s.kevPet = kevPet;
        s.kevId = kevId;
        s.introDone = introDone;
        s.diaryGiven = diaryGiven;
        s.seen = seen;
        s.journalKnown = journalKnown;
        s.visitedTomHouse = visitedTomHouse;
        s.visitedGuiHouse = visitedGuiHouse;
        s.echoes = echoes;
        s.houseMemories = houseMemories;
        s.memories = memories;
        s.pages = pages;
        s.notebookGiven = notebookGiven;
        s.endEchoes = endEchoes;
        s.sceneShield = sceneShield;
        return s;
    }

    private static LoreState of(
        int stage, boolean clear, boolean warned, boolean starter, int rolls, int choice, int epilogue,
        boolean endingPending, boolean kevPet, String kevId, boolean introDone, boolean diaryGiven, int seen, int journalKnown, int visitedBits,
        int memories
    ) {
        LoreState s = new LoreState();
        // Every loaded value is sanitised here, so a hand-edited or older save still yields a
        // consistent state.
        s.stage = LoreStage.of(stage);
        s.clearVision = clear;
        s.warned = warned;
        s.starterGiven = starter;
        // Kept within 0..10.
        s.tomRolls = Math.max(0, Math.min(10, rolls));
        // An unknown choice reads as CHOICE_NONE.
        s.choice = choice >= CHOICE_NONE && choice <= CHOICE_KEPT ? choice : CHOICE_NONE;
        s.epilogue = Math.max(0, epilogue);
        // Kept only in the END stage, matching LoreStage.endingPending.
        s.endingPending = endingPending && s.stage == LoreStage.END;
        s.kevPet = kevPet;
        s.kevId = kevId == null ? "" : kevId;
        s.introDone = introDone;
        s.diaryGiven = diaryGiven;
        s.seen = Math.max(0, seen);
        s.journalKnown = Math.max(0, journalKnown);
        s.visitedTomHouse = (visitedBits & VISITED_TOM) != 0;
        s.visitedGuiHouse = (visitedBits & VISITED_GUI) != 0;
        // Unsigned shift, then the same masks visitedBits used, so a save round-trips unchanged.
        s.echoes = (visitedBits >>> 2) & ECHO_MASK;
        s.houseMemories = (visitedBits >>> HOUSE_MEMORY_SHIFT) & HOUSE_MEMORY_MASK;
        // Memories keep their low 6 bits, like house memories and end echoes.
        s.memories = memories & 0x3F;
        return s;
    }

    /* The base fields, as a map codec that CODEC extends. */
    private static final MapCodec<LoreState> BASE = RecordCodecBuilder.mapCodec(i -> i.group(
        Codec.INT.optionalFieldOf("stage", Integer.valueOf(LoreStage.TOM.ordinal())).forGetter(s -> s.stage.ordinal()),
        Codec.BOOL.optionalFieldOf("clearVision", Boolean.valueOf(false)).forGetter(s -> s.clearVision),
        Codec.BOOL.optionalFieldOf("warned", Boolean.valueOf(false)).forGetter(s -> s.warned),
        Codec.BOOL.optionalFieldOf("starterGiven", Boolean.valueOf(false)).forGetter(s -> s.starterGiven),
        Codec.INT.optionalFieldOf("tomRolls", Integer.valueOf(0)).forGetter(s -> s.tomRolls),
        Codec.INT.optionalFieldOf("choice", Integer.valueOf(0)).forGetter(s -> s.choice),
        Codec.INT.optionalFieldOf("epilogue", Integer.valueOf(0)).forGetter(s -> s.epilogue),
        Codec.BOOL.optionalFieldOf("endingPending", Boolean.valueOf(false)).forGetter(s -> s.endingPending),
        Codec.BOOL.optionalFieldOf("kevPet", Boolean.valueOf(false)).forGetter(s -> s.kevPet),
        Codec.STRING.optionalFieldOf("kevId", "").forGetter(s -> s.kevId),
        Codec.BOOL.optionalFieldOf("introDone", Boolean.valueOf(false)).forGetter(s -> s.introDone),
        Codec.BOOL.optionalFieldOf("diaryGiven", Boolean.valueOf(false)).forGetter(s -> s.diaryGiven),
        Codec.INT.optionalFieldOf("seen", Integer.valueOf(0)).forGetter(s -> s.seen),
        Codec.INT.optionalFieldOf("journalKnown", Integer.valueOf(0)).forGetter(s -> s.journalKnown),
        Codec.INT.optionalFieldOf("visited", Integer.valueOf(0)).forGetter(LoreState::visitedBits),
        Codec.INT.optionalFieldOf("memories", Integer.valueOf(0)).forGetter(s -> s.memories)
    ).apply(i, LoreState::of));

    /**
     * The public codec: the base fields plus pages, notebook, end echoes and
     * scene shield. A save without them reads each as unset.
     */
    public static final Codec<LoreState> CODEC = RecordCodecBuilder.create(i -> i.group(
        BASE.forGetter(s -> s),
        Codec.INT.optionalFieldOf("pages", Integer.valueOf(0)).forGetter(s -> s.pages),
        Codec.BOOL.optionalFieldOf("notebookGiven", Boolean.valueOf(false)).forGetter(s -> s.notebookGiven),
        Codec.INT.optionalFieldOf("endEchoes", Integer.valueOf(0)).forGetter(s -> s.endEchoes),
        Codec.BOOL.optionalFieldOf("sceneShield", Boolean.valueOf(false)).forGetter(s -> s.sceneShield)
    ).apply(i, (s, pages, notebook, endEchoes, shield) -> {
        // Fills in the state BASE decoded rather than building a new one. BASE already holds 16
        // fields, the most one RecordCodecBuilder group takes. Pages keep 11 bits and end echoes
        // 6.
        s.pages = pages & 0x7FF;
        s.notebookGiven = notebook;
        s.endEchoes = endEchoes & 0x3F;
        s.sceneShield = shield;
        return s;
    }));
}

package com.obnonex.core.lore;

import com.obnonex.core.TerrorSounds;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Sound event ids for the lore, and the combined lists of every chapter's
 * events and subtitles.
 */
public final class LoreSounds {

    private LoreSounds() {}

    // --- Kev -------------------------------------------------------------
    public static final String KEV_LATCH = "kev_latch";
    public static final String KEV_RELEASE_WATER = "kev_release_water";
    public static final String KEV_TELEPORT = "kev_teleport";
    public static final String KEV_CHIRP = "kev_chirp";
    public static final String KEV_SNIFF = "kev_sniff";

    // --- Dean ------------------------------------------------------------
    public static final String DEAN_AMBIENT = "dean_ambient";

    // --- Kailan ----------------------------------------------------------
    public static final String KAILAN_TELEPORT = "kailan_teleport";

    // --- Scene cues ------------------------------------------------------
    public static final String PORTAL_AWAKEN = "portal_awaken";
    public static final String ENDING_FREEZE = "ending_freeze";
    public static final String JUMPSCARE = "jumpscare";
    public static final String JUMPSCARE_GUI = "jumpscare_gui";
    public static final String JUMPSCARE_DEAN = "jumpscare_dean";
    public static final String JUMPSCARE_KAILAN = "jumpscare_kailan";
    public static final String JUMPSCARE_TOM = "jumpscare_tom";
    public static final String JUMPSCARE_KEV = "jumpscare_kev";
    public static final String MENU_SIGNAL_LOSS = "menu_signal_loss";
    public static final String TITLE_STING = "title_sting";
    public static final String CHAPTER_END = "chapter_end";
    public static final String JOURNAL_UPDATE = "journal_update";

    // --- All events ------------------------------------------------------
    /** Every sound event: the lore's own, then each chapter's and the terror sounds. */
    public static final List<String> EVENTS = Stream.concat(
        Stream.of(
        KEV_LATCH, KEV_RELEASE_WATER, KEV_TELEPORT, KEV_CHIRP, KEV_SNIFF,
        DEAN_AMBIENT, KAILAN_TELEPORT,
        PORTAL_AWAKEN, ENDING_FREEZE, JUMPSCARE, JUMPSCARE_GUI, JUMPSCARE_DEAN,
        JUMPSCARE_KAILAN, JUMPSCARE_TOM, JUMPSCARE_KEV,
        MENU_SIGNAL_LOSS,
        TITLE_STING, CHAPTER_END, JOURNAL_UPDATE
        ),
        // kailan_teleport is already listed above, so it is filtered out of Chapter3Sounds.
        Stream.concat(Stream.concat(Chapter2Sounds.EVENTS.stream(), Chapter1Sounds.EVENTS.stream()), Stream.concat(HouseSounds.EVENTS.stream(), Stream.concat(Chapter3Sounds.EVENTS.stream().filter(e -> !e.equals(KAILAN_TELEPORT)), TerrorSounds.EVENTS.stream())))
    ).toList();

    /** The events that have a subtitle. */
    public static final List<String> LINES = Stream.concat(
        Stream.concat(Chapter2Sounds.LINES.stream(), Chapter1Sounds.EVENTS.stream().filter(e -> Chapter1Sounds.lineKey(e) != null)),
        HouseSounds.EVENTS.stream().filter(e -> HouseSounds.lineKey(e) != null)
    ).collect(Collectors.collectingAndThen(Collectors.toList(), l -> { l.addAll(Chapter3Sounds.LINES); return List.copyOf(l); }));

    /**
     * Which subtitle key an event shows, or null if it has none. Each chapter
     * is asked in turn, keyed by the same id the sound plays under.
     */
    public static String lineKey(String event) {
        // The first chapter with a key wins, asked in the order Chapter2, Chapter1, House,
        // Chapter3. An id known to several gets the earliest one's key.
        String k = Chapter2Sounds.lineKey(event);
        if (k == null) {
            k = Chapter1Sounds.lineKey(event);
        }
        if (k == null) {
            k = HouseSounds.lineKey(event);
        }
        return k != null ? k : Chapter3Sounds.lineKey(event);
    }

    // --- Timing ----------------------------------------------------------
    /** The gap between Dean's breaths for a random roll in [0, 1). */
    public static int deanBreathGap(double roll) {
        // 120 plus up to 159, so 120..279 for a roll in [0, 1). For example, a roll of 0.5 gives
        // 200.
        return 3 * 40 + (int)(roll * 8 * 20);
    }
}

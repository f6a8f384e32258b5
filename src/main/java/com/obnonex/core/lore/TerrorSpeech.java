package com.obnonex.core.lore;

import com.obnonex.core.GameMode;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * In Terror mode the cast owns NO lines: every sound cue whose meaning is a
 * spoken line is silenced, and subtitles are gated off entirely.
 */
public final class TerrorSpeech {
    private TerrorSpeech() {}

    /** Speech-shaped cue ids. */
    static final Pattern LINE = Pattern.compile(
            "(?:tom|gui|dean|kev|kai)_[ehsmwj]\\d+.*|kev_\\d+.*|voice_.*"
                    + "|c[23]_(?:tom|gui|dean|kev|kai|all|both)_.*");

    /** Worded vocal cues that count as speech. */
    static final Set<String> WORDY_VOCALS = Set.of(
            "kev_v_shh", "kev_v_hup", "kev_v_giggle", "kev_v_hum",
            "tom_v_sputter", "tom_v_laugh_warm", "tom_v_hum",
            "gui_v_laugh_open", "gui_v_laugh_shy", "gui_v_laugh_shy_echo",
            "kai_v_sigh_happy_01", "kai_v_laugh_soft_01", "kai_v_laugh_soft_02");

    /**
     * True when a penumbra cue is speech: a speech-shaped id, a worded vocal,
     * or a known line cue. jumpscare* cues never count as speech.
     */
    public static boolean isSpeech(String namespace, String path) {
        // Other namespaces and a null path never count as speech.
        if (!"penumbra".equals(namespace) || path == null) return false;
        // Checked first, so a jumpscare path stays audible even if it fits a speech rule.
        if (path.startsWith("jumpscare")) return false;
        return LINE.matcher(path).matches()
                || WORDY_VOCALS.contains(path)
                || LoreSounds.lineKey(path) != null;     // a known line cue
    }

    /** The one gate the listener asks: is this cue silent under this mode? */
    public static boolean silenced(GameMode mode, String namespace, String path) {
        // A null mode is story, so nothing is silenced before the mode is resolved.
        return !StoryGate.story(mode) && isSpeech(namespace, path);
    }

    /** Subtitles are the voices' READING: gone with them. */
    public static boolean subtitles(GameMode mode) {
        return StoryGate.story(mode);
    }
}

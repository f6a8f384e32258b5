package com.obnonex.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.obnonex.core.lore.Chapters;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

/**
 * All of Penumbra's tuning, persisted as JSON.
 *
 * <p>Fail safe: any read or parse error yields pure defaults rather than a crash, and {@link #broken}
 * tells "never configured" apart from "the file was unreadable".
 */
public final class PenumbraConfig {

    /** Current config schema version. */
    public static final int VERSION = 2;

    public int configVersion = VERSION;

    public String defaultDifficulty = "normal";

    public String defaultMode = "historia";

    /** Menu effects mode, parsed by {@link MenuLook.Mode}. */
    public String menuEffects = "full";

    /** Menu-only flashes/vertigo for users who prefer a still title screen. */
    public boolean menuFlashes = true;

    public boolean visualsEnabled = true;
    public float darken = 0.06f;
    public float haze = 0.05f;
    public float vignette = 0.30f;

    public boolean darkWorld = true;

    /** Multiplier for the dark-world layer, 0..1.5. */
    public float darkWorldStrength = 1.0f;

    /** Master switch for the atmosphere layer without disabling other Penumbra systems. */
    public boolean atmosphere = true;

    /** Multiplier for the atmosphere layer, 0..1.5. */
    public float atmosphereStrength = 1.0f;

    public boolean tensionCamera = true;

    /** Global multiplier for `tensionCamera`. */
    public float tensionStrength = 1.0f;

    /** Legacy toggle: false is migrated to the OFF camera preset by {@link #sanitize()}. */
    public boolean smoothCamera = true;

    /** Global multiplier for `smoothCamera`. */
    public float smoothCameraStrength = 1.0f;

    /** Camera preset id, parsed by {@link CameraPreset}. */
    public String cameraMode = "smooth";

    /** Camcorder-style on-screen display. */
    public boolean camcorderOsd = true;

    /** Smooth camera also in third person. Off by default. */
    public boolean smoothCameraThirdPerson = false;

    public boolean blink = true;

    /** Natural blink frequency multiplier, 0..2. */
    public float blinkNatural = 1.0f;

    public boolean nightmareFog = true;

    public boolean hallucinations = true;

    /** Global multiplier for hallucination frequency, 0..2. */
    public float hallucinationRate = 1.0f;

    public boolean lightFlicker = true;

    public boolean handLight = true;

    public boolean staticEnabled = true;
    public float staticStrength = 0.05f;
    public int grainSize = 2;
    public float scanlines = 0.05f;
    public boolean rollingBand = true;
    public float rollStrength = 0.10f;
    public boolean pulses = true;
    public float pulseStrength = 0.20f;
    // CRT shader: every effect on by default; the presets tune them.
    public boolean crtShader = true;
    public String crtPreset = "vhs_forte";
    public float crtStrength = 0.85f;
    public boolean crtCurvature = true;
    public boolean crtScanlines = true;
    public boolean crtMask = true;
    public boolean crtHalation = true;
    public boolean crtChroma = true;
    public boolean crtGhosting = true;
    public boolean crtConvergence = true;
    public boolean crtNoise = true;
    public boolean crtJitter = true;
    public boolean crtHeadSwitch = true;
    public boolean crtHumBar = true;
    public boolean crtFlicker = true;
    public boolean crtDropouts = true;
    public boolean crtSignalLoss = true;
    /** Cancel Minecraft's background music. */
    public boolean cancelMusic = true;
    /** Cave ambience sounds. */
    public boolean caveSounds = true;
    /** Cave music. */
    public boolean caveMusic = true;
    /** Volume 0..1 for cave sounds and music. */
    public float caveVolume = 0.80f;
    public boolean wardenSounds = true;
    /** Toggle context-based horror sounds. */
    public boolean contextSounds = true;
    public boolean lookSounds = true;
    public boolean sanityEnabled = true;
    /** Legacy field, read only as migration input. */
    @SerializedName("sanityDifficulty") String legacySanityDifficulty;
    /** Sanity drain multiplier, 0..3. */
    public float sanityDrainSpeed = 1.0f;
    /** Sanity recovery multiplier, 0..3. */
    public float sanityRiseSpeed = 1.0f;
    /** HUD sanity number. Off by default. */
    public boolean sanityIndicator = false;
    public boolean sanitySounds = true;
    public boolean sanityHeartbeat = true;
    /** Whispers when sanity runs low. */
    public boolean sanityWhispers = true;
    /** Brief TV static and image displacement while sanity is low. */
    public boolean sanityTvGlitch = true;
    /** Low electrical hum while sanity is low. */
    public boolean sanityHum = true;
    public boolean sanityFootsteps = true;
    public boolean sanityVisuals = true;
    public boolean sanityTinnitus = true;
    public boolean glimpseEnabled = true;
    /** Legacy field, read only as migration input. */
    @SerializedName("glimpseDifficulty") String legacyGlimpseDifficulty;
    public boolean glimpseTvPulse = true;
    public boolean glimpseEyes = true;
    public boolean monsterRim = true;
    public boolean monsterDebug = false;
    public boolean crawlerEnabled = true;
    /** Legacy field, read only as migration input. */
    @SerializedName("crawlerDifficulty") String legacyCrawlerDifficulty;
    /** Crawler brightness: "off", "max" or "mods". */
    public String crawlerBrightness = "mods";
    public boolean crawlerLethal = true;
    public boolean crawlerTvGlitch = true;
    public boolean jumpscare = true;

    public boolean loreEnabled = true;
    public boolean loreWarning = true;
    public boolean loreBonusChest = true;
    public boolean loreElevenFrames = true;
    public boolean loreKevWorkshop = false;
    public boolean loreFortressAnnex = true;
    public boolean loreHouses = true;
    public boolean loreLockEnd = true;
    public boolean loreFreeze = true;
    public boolean loreAutoOpenBook = true;
    public boolean loreTitleCards = true;
    public boolean loreHints = true;
    /** Chapter limit, clamped by {@link Chapters#clampLimit}. */
    public int loreChapterLimit = Chapters.RELEASED;

    /** Set when the on-disk file was unreadable and defaults were used instead. */
    public transient boolean broken;

    /**
     * Clamps and normalizes every field in place and returns this. A NaN float becomes its lower
     * bound, and unknown ids fall back through each parse method. load() and save() both run it.
     */
    public PenumbraConfig sanitize() {
        darken = clamp(darken, 0f, 0.20f);
        haze = clamp(haze, 0f, 0.20f);
        vignette = clamp(vignette, 0f, 0.80f);
        darkWorldStrength = clamp(darkWorldStrength, 0f, 1.5f);
        atmosphereStrength = clamp(atmosphereStrength, 0f, 1.5f);
        tensionStrength = clamp(tensionStrength, 0f, 1.5f);
        smoothCameraStrength = clamp(smoothCameraStrength, 0f, 1.5f);
        // The legacy false becomes the OFF preset. The flag is then set back to true, so later
        // sanitize calls do not keep forcing OFF over a cameraMode the user picked afterwards.
        if (!smoothCamera) {
            cameraMode = CameraPreset.OFF.id();
            smoothCamera = true;
        }
        // Runs after the legacy step, so the OFF id is also normalized by parse.
        cameraMode = CameraPreset.parse(cameraMode).id();
        blinkNatural = clamp(blinkNatural, 0f, 2f);
        hallucinationRate = clamp(hallucinationRate, 0f, 2f);
        staticStrength = clamp(staticStrength, 0f, 0.30f);
        grainSize = Math.max(1, Math.min(6, grainSize));
        loreChapterLimit = Chapters.clampLimit(loreChapterLimit);
        scanlines = clamp(scanlines, 0f, 0.30f);
        rollStrength = clamp(rollStrength, 0f, 0.40f);
        pulseStrength = clamp(pulseStrength, 0f, 0.60f);
        crtPreset = CrtPreset.parse(crtPreset).id();
        crtStrength = clamp(crtStrength, 0f, 1.5f);
        caveVolume = clamp(caveVolume, 0f, 1f);
        // Must run while configVersion still holds the value read from disk. The stamp below
        // overwrites it.
        migrate();
        defaultDifficulty = PenumbraDifficulty.parse(defaultDifficulty).id();
        defaultMode = GameMode.parse(defaultMode).id();
        menuEffects = MenuLook.Mode.parse(menuEffects).id();
        sanityDrainSpeed = clamp(sanityDrainSpeed, 0f, 3f);
        sanityRiseSpeed = clamp(sanityRiseSpeed, 0f, 3f);
        // Null, blank or unknown values become "mods". Matching ignores case and surrounding
        // whitespace.
        crawlerBrightness = switch (crawlerBrightness == null ? "" : crawlerBrightness.trim().toLowerCase(Locale.ROOT)) {
            case "off" -> "off";
            case "max" -> "max";
            default -> "mods";
        };
        // Stamped last. A file saved after this is never migrated again.
        configVersion = VERSION;
        return this;
    }

    /**
     * The legacy fields are cleared in every case. Gson omits null fields by default, so the next
     * save drops the old keys.
     */
    private void migrate() {
        // Only files older than version 2 get the majority vote of the old per-system difficulties.
        if (configVersion < 2 && (legacySanityDifficulty != null || legacyGlimpseDifficulty != null
                || legacyCrawlerDifficulty != null)) {
            // Example: "easy", "hard" and an absent value give a one-one tie, so the result is
            // normal.
            defaultDifficulty = PenumbraDifficulty.majority(legacySanityDifficulty, legacyGlimpseDifficulty,
                    legacyCrawlerDifficulty).id();
        }
        legacyCrawlerDifficulty = null;
        legacyGlimpseDifficulty = null;
        legacySanityDifficulty = null;
    }

    public GameMode defaultMode() { return GameMode.parse(defaultMode); }

    public CameraPreset cameraPreset() { return CameraPreset.parse(cameraMode); }

    public PenumbraDifficulty defaultDifficulty() {
        return PenumbraDifficulty.parse(defaultDifficulty);
    }

    public SanityModel.Tuning sanityTuning(PenumbraDifficulty difficulty) {
        // A null difficulty falls back to the configured default.
        return new SanityModel.Tuning((difficulty == null ? defaultDifficulty() : difficulty).sanity(),
                sanityDrainSpeed, sanityRiseSpeed);
    }

    public SanityModel.Tuning sanityTuning() { return sanityTuning(defaultDifficulty()); }

    /** Deep copy through a JSON round trip. */
    public PenumbraConfig copy() {
        // The transient broken flag is not serialized, so a copy always starts with broken false.
        return GSON.fromJson(GSON.toJson(this), PenumbraConfig.class);
    }

    static float clamp(float v, float lo, float hi) {
        // The NaN check is needed because Math.max and Math.min pass NaN through instead of
        // clamping it.
        return Float.isNaN(v) ? lo : Math.max(lo, Math.min(hi, v));
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Defaults on any problem — see the fail-safe note in the class doc. */
    public static PenumbraConfig load(Path file) {
        // A missing file gives plain defaults with broken left false: never configured, not
        // damaged.
        if (Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                PenumbraConfig c = GSON.fromJson(r, PenumbraConfig.class);
                // Gson returns null for an empty file, which falls through to the unflagged
                // defaults below.
                if (c != null) return c.sanitize();
            } catch (IOException | JsonParseException e) {
                PenumbraConfig d = new PenumbraConfig();
                d.broken = true;
                return d;
            }
        }
        return new PenumbraConfig();
    }

    /** Writes to a temporary file first, then moves it over the target. */
    public void save(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        // The temp file sits beside the target, so the move stays inside one directory, and an
        // interrupted write leaves the old file untouched.
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
            // This sanitizes this instance in place, so the caller's fields are clamped as well.
            GSON.toJson(sanitize(), w);
        }
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
    }

    public String toJson() {
        // Not sanitized: the output shows the fields exactly as they are.
        return GSON.toJson(this);
    }
}

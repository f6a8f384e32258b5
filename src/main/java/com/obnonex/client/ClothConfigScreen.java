/*
 * Builds the mod's Cloth Config settings screen from the client config and returns it ready to
 * open over a parent screen. create() reads every option from c, the result of PenumbraConfig's
 * copy(), and gives each entry a save consumer that writes the edited value back into c. On save,
 * the builder's runnable hands c to PenumbraClient.setConfig, and a PenumbraConfig built with no
 * arguments supplies the reset-arrow defaults. In single player, two extra entries act on the
 * running world instead, by scheduling work on the integrated server. The helpers pct, toggle, t
 * and tip hold the shared wiring, so every entry uses the "penumbra.config." key prefix and its
 * ".tip" tooltip.
 */
package com.obnonex.client;

import com.obnonex.core.CameraPreset;
import com.obnonex.core.CrtPreset;
import com.obnonex.core.GameMode;
import com.obnonex.core.MenuLook;
import com.obnonex.core.ModeChoice;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.core.PenumbraDifficulty;
import com.obnonex.world.ModeServer;
import com.obnonex.world.PenumbraWorldData;

import java.util.List;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.class_1132;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

// Settings screen via Cloth Config. Every option has its own ".tip" tooltip line.
final class ClothConfigScreen {

    /**
     * The private constructor keeps the class to its static methods; no instance is ever made.
     */
    private ClothConfigScreen() {
    }

    /**
     * Each call builds a new screen, so the values are read fresh from the current client config
     * every time the screen is opened.
     */
    static class_437 create(class_437 parent) {
        // Every save consumer below writes into this c, and the saving runnable passes the same c
        // on, so the entries and the runnable must share this one instance.
        PenumbraConfig c = PenumbraClient.config().copy();
        // Only the fields and accessors of this object are read, as the values each reset arrow
        // restores.
        PenumbraConfig d = new PenumbraConfig(); // defaults for the "reset" arrows

        // Cloth Config runs each entry's save consumer before the saving runnable, so by the time
        // setConfig receives c it already holds the edited values.
        ConfigBuilder b = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(class_2561.method_43471("penumbra.config.title"))
                .setSavingRunnable(() -> PenumbraClient.setConfig(c));
        // One entry builder serves every category; the helpers take it as a parameter rather than
        // making their own.
        ConfigEntryBuilder e = b.entryBuilder();

        // Difficulty & mode. Changes to the current world are applied on the server thread.
        ConfigCategory dif = b.getOrCreateCategory(class_2561.method_43471("penumbra.config.cat.difficulty"));
        // The current-world entries need the integrated server, so they only appear
        // in single player.
        class_1132 server = class_310.method_1551().method_1576(); // null outside single player
        // Both world entries capture server in their save consumers, so they are only built when
        // it is non-null. Otherwise the category holds just the two default entries.
        if (server != null) {
            // The default value is the mode read here, so the reset arrow goes back to the world's
            // current mode rather than to a config default.
            GameMode mode = PenumbraWorldData.mode();
            dif.addEntry(e.startEnumSelector(t("worldMode"), GameMode.class, mode)
                    .setDefaultValue(mode)
                    .setEnumNameProvider(x -> class_2561.method_43471("penumbra.mode." + ((GameMode) x).id()))
                    .setTooltip(tip("worldMode"))
                    .setSaveConsumer(v -> {
                        // The comparison uses the live world mode at save time, not the value from
                        // when the screen opened, so saving with the mode unchanged schedules
                        // nothing. The change itself runs later through server.execute on the
                        // server thread, calling ModeServer.choose with the CHOSEN source and a
                        // null third argument.
                        if (v != PenumbraWorldData.mode())
                            server.execute(() ->
                                    ModeServer.choose(server, v, null, ModeChoice.Source.CHOSEN, "tela de config"));
                    }).build());
            // As with the mode, both the starting value and the default value are the world's
            // difficulty at the moment the screen is built.
            PenumbraDifficulty current = PenumbraWorldData.current();
            dif.addEntry(e.startEnumSelector(t("worldDifficulty"), PenumbraDifficulty.class, current)
                    .setDefaultValue(current)
                    .setEnumNameProvider(x -> class_2561.method_43471(
                            "penumbra.menu.difficulty." + ((PenumbraDifficulty) x).id()))
                    .setTooltip(tip("worldDifficulty"))
                    .setSaveConsumer(v -> {
                        // Only a difficulty that differs from the world's current one triggers
                        // work, and the check happens when saving.
                        if (v != PenumbraWorldData.current())
                            server.execute(() -> {
                                // Both steps run together in one server task, with set before
                                // syncAll, so the sync runs after the new difficulty is stored.
                                PenumbraWorldData.set(server, v);
                                ModeServer.syncAll(server);
                            });
                    }).build());
        }
        // Default difficulty and mode, stored in the client config.
        dif.addEntry(e.startEnumSelector(t("defaultDifficulty"), PenumbraDifficulty.class, c.defaultDifficulty())
                .setDefaultValue(d.defaultDifficulty())
                .setEnumNameProvider(x -> class_2561.method_43471(
                        "penumbra.menu.difficulty." + ((PenumbraDifficulty) x).id()))
                .setTooltip(tip("defaultDifficulty"))
                .setSaveConsumer(v -> c.defaultDifficulty = v.id()).build());
        // The mode is stored as the enum's id() string in c.defaultMode, while the starting value
        // comes back through the defaultMode() accessor. The name keys use the same
        // "penumbra.mode." prefix as the world-mode entry.
        dif.addEntry(e.startEnumSelector(t("defaultMode"), GameMode.class, c.defaultMode())
                .setDefaultValue(d.defaultMode())
                .setEnumNameProvider(x -> class_2561.method_43471("penumbra.mode." + ((GameMode) x).id()))
                .setTooltip(tip("defaultMode"))
                .setSaveConsumer(v -> c.defaultMode = v.id()).build());

        ConfigCategory menus = b.getOrCreateCategory(class_2561.method_43471("penumbra.config.cat.menus"));
        // The menu effect is stored as a string and turned into a MenuLook.Mode by parse, for both
        // the current and the default value. Saving writes the chosen mode's id() back, so from
        // this screen the field only receives ids the selector offers.
        menus.addEntry(e.startEnumSelector(t("menuEffects"), MenuLook.Mode.class,
                        MenuLook.Mode.parse(c.menuEffects))
                .setDefaultValue(MenuLook.Mode.parse(d.menuEffects))
                .setEnumNameProvider(m -> class_2561.method_43471("penumbra.config.menuEffects." + ((MenuLook.Mode) m).id()))
                .setTooltip(tip("menuEffects"))
                .setSaveConsumer(v -> c.menuEffects = v.id()).build());
        // This uses the same wiring as the written-out boolean toggles in this file, through the
        // toggle helper.
        menus.addEntry(toggle(e, "menuFlashes", c.menuFlashes, d.menuFlashes, v -> c.menuFlashes = v));

        ConfigCategory look = b.getOrCreateCategory(class_2561.method_43471("penumbra.config.cat.look"));
        // Although written out in full, this is equal to toggle(e, "visualsEnabled", ...): same
        // key, default, tooltip and save consumer.
        look.addEntry(e.startBooleanToggle(t("visualsEnabled"), c.visualsEnabled)
                .setDefaultValue(d.visualsEnabled)
                .setTooltip(tip("visualsEnabled"))
                .setSaveConsumer(v -> c.visualsEnabled = v).build());
        // The last argument caps the slider in percent; with 20, darken can be saved as at most
        // 0.20.
        look.addEntry(pct(e, "darken", c.darken, d.darken, 20, v -> c.darken = v));
        look.addEntry(pct(e, "haze", c.haze, d.haze, 20, v -> c.haze = v));
        // Vignette allows up to 80 percent; a stored 0.5 shows as 50% and saves back as 0.5.
        look.addEntry(pct(e, "vignette", c.vignette, d.vignette, 80, v -> c.vignette = v));
        look.addEntry(toggle(e, "darkWorld", c.darkWorld, d.darkWorld, v -> c.darkWorld = v));
        // Strength sliders capped at 150 reach one and a half times the fraction 1.0, so they save
        // at most 1.5.
        look.addEntry(pct(e, "darkWorldStrength", c.darkWorldStrength, d.darkWorldStrength, 150, v -> c.darkWorldStrength = v));
        look.addEntry(toggle(e, "atmosphere", c.atmosphere, d.atmosphere, v -> c.atmosphere = v));
        look.addEntry(pct(e, "atmosphereStrength", c.atmosphereStrength, d.atmosphereStrength, 150, v -> c.atmosphereStrength = v));
        look.addEntry(toggle(e, "tensionCamera", c.tensionCamera, d.tensionCamera, v -> c.tensionCamera = v));
        look.addEntry(pct(e, "tensionStrength", c.tensionStrength, d.tensionStrength, 150, v -> c.tensionStrength = v));
        // The camera preset is read through cameraPreset() but saved as the id() string into
        // c.cameraMode, a field whose name differs from the accessor's.
        look.addEntry(e.startEnumSelector(t("cameraMode"), CameraPreset.class, c.cameraPreset())
                .setDefaultValue(d.cameraPreset())
                .setEnumNameProvider(p -> class_2561.method_43471("penumbra.config.cameraMode." + ((CameraPreset) p).id()))
                .setTooltip(tip("cameraMode"))
                .setSaveConsumer(v -> c.cameraMode = v.id()).build());
        look.addEntry(pct(e, "smoothCameraStrength", c.smoothCameraStrength, d.smoothCameraStrength, 150, v -> c.smoothCameraStrength = v));
        look.addEntry(toggle(e, "camcorderOsd", c.camcorderOsd, d.camcorderOsd, v -> c.camcorderOsd = v));
        look.addEntry(toggle(e, "smoothCameraThirdPerson", c.smoothCameraThirdPerson, d.smoothCameraThirdPerson, v -> c.smoothCameraThirdPerson = v));
        look.addEntry(toggle(e, "blink", c.blink, d.blink, v -> c.blink = v));
        // Blink and hallucination rates go up to 200 percent, so they save at most 2.0.
        look.addEntry(pct(e, "blinkNatural", c.blinkNatural, d.blinkNatural, 200, v -> c.blinkNatural = v));
        look.addEntry(toggle(e, "nightmareFog", c.nightmareFog, d.nightmareFog, v -> c.nightmareFog = v));
        look.addEntry(toggle(e, "hallucinations", c.hallucinations, d.hallucinations, v -> c.hallucinations = v));
        look.addEntry(pct(e, "hallucinationRate", c.hallucinationRate, d.hallucinationRate, 200, v -> c.hallucinationRate = v));
        look.addEntry(toggle(e, "lightFlicker", c.lightFlicker, d.lightFlicker, v -> c.lightFlicker = v));
        look.addEntry(toggle(e, "handLight", c.handLight, d.handLight, v -> c.handLight = v));

        // The static category is held in a variable named tv. Its sliders cap low: scanlines and
        // static strength at 30, roll strength at 40 and pulse strength at 60 percent.
        ConfigCategory tv = b.getOrCreateCategory(class_2561.method_43471("penumbra.config.cat.static"));
        tv.addEntry(e.startBooleanToggle(t("staticEnabled"), c.staticEnabled)
                .setDefaultValue(d.staticEnabled)
                .setTooltip(tip("staticEnabled"))
                .setSaveConsumer(v -> c.staticEnabled = v).build());
        tv.addEntry(pct(e, "staticStrength", c.staticStrength, d.staticStrength, 30, v -> c.staticStrength = v));
        // Grain size is a plain int from 1 to 6, saved as is without the percent conversion that
        // pct applies.
        tv.addEntry(e.startIntSlider(t("grainSize"), c.grainSize, 1, 6)
                .setDefaultValue(d.grainSize)
                .setTooltip(tip("grainSize"))
                .setSaveConsumer(v -> c.grainSize = v).build());
        tv.addEntry(pct(e, "scanlines", c.scanlines, d.scanlines, 30, v -> c.scanlines = v));
        tv.addEntry(e.startBooleanToggle(t("rollingBand"), c.rollingBand)
                .setDefaultValue(d.rollingBand)
                .setTooltip(tip("rollingBand"))
                .setSaveConsumer(v -> c.rollingBand = v).build());
        tv.addEntry(pct(e, "rollStrength", c.rollStrength, d.rollStrength, 40, v -> c.rollStrength = v));
        tv.addEntry(e.startBooleanToggle(t("pulses"), c.pulses)
                .setDefaultValue(d.pulses)
                .setTooltip(tip("pulses"))
                .setSaveConsumer(v -> c.pulses = v).build());
        // A stored 0.45 shows as 45%; anything set here saves as at most 0.60.
        tv.addEntry(pct(e, "pulseStrength", c.pulseStrength, d.pulseStrength, 60, v -> c.pulseStrength = v));

        // CRT shader options.
        ConfigCategory crt = b.getOrCreateCategory(class_2561.method_43471("penumbra.config.cat.crt"));
        crt.addEntry(toggle(e, "crtShader", c.crtShader, d.crtShader, v -> c.crtShader = v));
        // CrtPreset.parse turns the stored string into the enum for the current and default
        // values, and the save consumer stores id() back.
        crt.addEntry(e.startEnumSelector(t("crtPreset"), CrtPreset.class, CrtPreset.parse(c.crtPreset))
                .setDefaultValue(CrtPreset.parse(d.crtPreset))
                .setEnumNameProvider(p -> class_2561.method_43471("penumbra.config.crtPreset." + ((CrtPreset) p).id()))
                .setTooltip(tip("crtPreset"))
                .setSaveConsumer(v -> c.crtPreset = v.id()).build());
        crt.addEntry(pct(e, "crtStrength", c.crtStrength, d.crtStrength, 150, v -> c.crtStrength = v));
        // Each CRT effect is its own boolean; nothing in this screen hides or disables them when
        // crtShader is off.
        crt.addEntry(toggle(e, "crtCurvature", c.crtCurvature, d.crtCurvature, v -> c.crtCurvature = v));
        crt.addEntry(toggle(e, "crtScanlines", c.crtScanlines, d.crtScanlines, v -> c.crtScanlines = v));
        crt.addEntry(toggle(e, "crtMask", c.crtMask, d.crtMask, v -> c.crtMask = v));
        crt.addEntry(toggle(e, "crtHalation", c.crtHalation, d.crtHalation, v -> c.crtHalation = v));
        crt.addEntry(toggle(e, "crtChroma", c.crtChroma, d.crtChroma, v -> c.crtChroma = v));
        crt.addEntry(toggle(e, "crtGhosting", c.crtGhosting, d.crtGhosting, v -> c.crtGhosting = v));
        crt.addEntry(toggle(e, "crtConvergence", c.crtConvergence, d.crtConvergence, v -> c.crtConvergence = v));
        crt.addEntry(toggle(e, "crtNoise", c.crtNoise, d.crtNoise, v -> c.crtNoise = v));
        crt.addEntry(toggle(e, "crtJitter", c.crtJitter, d.crtJitter, v -> c.crtJitter = v));
        crt.addEntry(toggle(e, "crtHeadSwitch", c.crtHeadSwitch, d.crtHeadSwitch, v -> c.crtHeadSwitch = v));
        crt.addEntry(toggle(e, "crtHumBar", c.crtHumBar, d.crtHumBar, v -> c.crtHumBar = v));
        crt.addEntry(toggle(e, "crtFlicker", c.crtFlicker, d.crtFlicker, v -> c.crtFlicker = v));
        crt.addEntry(toggle(e, "crtDropouts", c.crtDropouts, d.crtDropouts, v -> c.crtDropouts = v));
        crt.addEntry(toggle(e, "crtSignalLoss", c.crtSignalLoss, d.crtSignalLoss, v -> c.crtSignalLoss = v));

        // The sound switches use written-out toggles. caveVolume at the end is the only slider
        // here, capped at 100 percent, so it saves at most 1.0.
        ConfigCategory snd = b.getOrCreateCategory(class_2561.method_43471("penumbra.config.cat.sound"));
        snd.addEntry(e.startBooleanToggle(t("cancelMusic"), c.cancelMusic)
                .setDefaultValue(d.cancelMusic)
                .setTooltip(tip("cancelMusic"))
                .setSaveConsumer(v -> c.cancelMusic = v).build());
        snd.addEntry(e.startBooleanToggle(t("caveSounds"), c.caveSounds)
                .setDefaultValue(d.caveSounds)
                .setTooltip(tip("caveSounds"))
                .setSaveConsumer(v -> c.caveSounds = v).build());
        snd.addEntry(e.startBooleanToggle(t("caveMusic"), c.caveMusic)
                .setDefaultValue(d.caveMusic)
                .setTooltip(tip("caveMusic"))
                .setSaveConsumer(v -> c.caveMusic = v).build());
        snd.addEntry(e.startBooleanToggle(t("wardenSounds"), c.wardenSounds)
                .setDefaultValue(d.wardenSounds)
                .setTooltip(tip("wardenSounds"))
                .setSaveConsumer(v -> c.wardenSounds = v).build());
        snd.addEntry(e.startBooleanToggle(t("contextSounds"), c.contextSounds)
                .setDefaultValue(d.contextSounds)
                .setTooltip(tip("contextSounds"))
                .setSaveConsumer(v -> c.contextSounds = v).build());
        snd.addEntry(e.startBooleanToggle(t("lookSounds"), c.lookSounds)
                .setDefaultValue(d.lookSounds)
                .setTooltip(tip("lookSounds"))
                .setSaveConsumer(v -> c.lookSounds = v).build());
        snd.addEntry(pct(e, "caveVolume", c.caveVolume, d.caveVolume, 100, v -> c.caveVolume = v));

        ConfigCategory san = b.getOrCreateCategory(class_2561.method_43471("penumbra.config.cat.sanity"));
        // The enable switch sits first, but the entries after it are saved whatever its state.
        san.addEntry(toggle(e, "sanityEnabled", c.sanityEnabled, d.sanityEnabled, v -> c.sanityEnabled = v));
        // Drain and rise speeds go up to 300 percent, so they save at most 3.0.
        san.addEntry(pct(e, "sanityDrainSpeed", c.sanityDrainSpeed, d.sanityDrainSpeed, 300, v -> c.sanityDrainSpeed = v));
        san.addEntry(pct(e, "sanityRiseSpeed", c.sanityRiseSpeed, d.sanityRiseSpeed, 300, v -> c.sanityRiseSpeed = v));
        san.addEntry(toggle(e, "sanitySounds", c.sanitySounds, d.sanitySounds, v -> c.sanitySounds = v));
        san.addEntry(toggle(e, "sanityHeartbeat", c.sanityHeartbeat, d.sanityHeartbeat, v -> c.sanityHeartbeat = v));
        san.addEntry(toggle(e, "sanityWhispers", c.sanityWhispers, d.sanityWhispers, v -> c.sanityWhispers = v));
        san.addEntry(toggle(e, "sanityTvGlitch", c.sanityTvGlitch, d.sanityTvGlitch, v -> c.sanityTvGlitch = v));
        san.addEntry(toggle(e, "sanityHum", c.sanityHum, d.sanityHum, v -> c.sanityHum = v));
        san.addEntry(toggle(e, "sanityFootsteps", c.sanityFootsteps, d.sanityFootsteps, v -> c.sanityFootsteps = v));
        san.addEntry(toggle(e, "sanityVisuals", c.sanityVisuals, d.sanityVisuals, v -> c.sanityVisuals = v));
        san.addEntry(toggle(e, "sanityTinnitus", c.sanityTinnitus, d.sanityTinnitus, v -> c.sanityTinnitus = v));
        san.addEntry(toggle(e, "sanityIndicator", c.sanityIndicator, d.sanityIndicator, v -> c.sanityIndicator = v));

        ConfigCategory gl = b.getOrCreateCategory(class_2561.method_43471("penumbra.config.cat.glimpse"));
        gl.addEntry(toggle(e, "glimpseEnabled", c.glimpseEnabled, d.glimpseEnabled, v -> c.glimpseEnabled = v));
        gl.addEntry(toggle(e, "glimpseTvPulse", c.glimpseTvPulse, d.glimpseTvPulse, v -> c.glimpseTvPulse = v));
        gl.addEntry(toggle(e, "glimpseEyes", c.glimpseEyes, d.glimpseEyes, v -> c.glimpseEyes = v));
        // The monster rim and debug switches share the glimpse category and its key prefix like
        // every other toggle.
        gl.addEntry(toggle(e, "monsterRim", c.monsterRim, d.monsterRim, v -> c.monsterRim = v));
        gl.addEntry(toggle(e, "monsterDebug", c.monsterDebug, d.monsterDebug, v -> c.monsterDebug = v));

        // The crawler, in its own section.
        ConfigCategory cr = b.getOrCreateCategory(class_2561.method_43471("penumbra.config.cat.crawler"));
        cr.addEntry(toggle(e, "crawlerEnabled", c.crawlerEnabled, d.crawlerEnabled, v -> c.crawlerEnabled = v));
        // This is a dropdown of plain strings offering "off", "mods" and "max". The chosen string
        // is stored in c.crawlerBrightness without conversion, and the default also comes straight
        // from the default config's string.
        cr.addEntry(e.startStringDropdownMenu(t("crawlerBrightness"), c.crawlerBrightness)
                .setSelections(List.of("off", "mods", "max"))
                .setDefaultValue(d.crawlerBrightness)
                .setTooltip(tip("crawlerBrightness"))
                .setSaveConsumer(v -> c.crawlerBrightness = v).build());
        cr.addEntry(toggle(e, "crawlerLethal", c.crawlerLethal, d.crawlerLethal, v -> c.crawlerLethal = v));
        cr.addEntry(toggle(e, "crawlerTvGlitch", c.crawlerTvGlitch, d.crawlerTvGlitch, v -> c.crawlerTvGlitch = v));
        // jumpscare sits in the crawler category, though its key has no crawler prefix.
        cr.addEntry(toggle(e, "jumpscare", c.jumpscare, d.jumpscare, v -> c.jumpscare = v));

        ConfigCategory lore = b.getOrCreateCategory(class_2561.method_43471("penumbra.config.cat.lore"));
        // The lore options are all booleans built through toggle, each saved directly into its
        // matching field of c.
        lore.addEntry(toggle(e, "loreEnabled", c.loreEnabled, d.loreEnabled, v -> c.loreEnabled = v));
        lore.addEntry(toggle(e, "loreWarning", c.loreWarning, d.loreWarning, v -> c.loreWarning = v));
        lore.addEntry(toggle(e, "loreBonusChest", c.loreBonusChest, d.loreBonusChest, v -> c.loreBonusChest = v));
        lore.addEntry(toggle(e, "loreElevenFrames", c.loreElevenFrames, d.loreElevenFrames, v -> c.loreElevenFrames = v));
        lore.addEntry(toggle(e, "loreLockEnd", c.loreLockEnd, d.loreLockEnd, v -> c.loreLockEnd = v));
        lore.addEntry(toggle(e, "loreFreeze", c.loreFreeze, d.loreFreeze, v -> c.loreFreeze = v));
        lore.addEntry(toggle(e, "loreAutoOpenBook", c.loreAutoOpenBook, d.loreAutoOpenBook, v -> c.loreAutoOpenBook = v));
        lore.addEntry(toggle(e, "loreTitleCards", c.loreTitleCards, d.loreTitleCards, v -> c.loreTitleCards = v));
        lore.addEntry(toggle(e, "loreHints", c.loreHints, d.loreHints, v -> c.loreHints = v));

        // Returns the built screen. c only reaches setConfig if the user saves, so closing without
        // saving leaves the client config untouched by this screen.
        return b.build();
    }

    // Percent slider: shows the stored fraction as a whole percent and saves it back as a fraction.
    private static AbstractConfigListEntry<?> pct(
            ConfigEntryBuilder e, String key, float value, float def, int maxPct, Consumer<Float> save) {
        // Math.round turns the fraction into a whole percent, and saving divides by 100.0f. For
        // example, 0.347 becomes round(34.7) = 35 and saves as 0.35, so precision below one
        // percent is lost whenever the consumer runs. The default goes through the same rounding,
        // and the slider range is 0 to maxPct.
        return e.startIntSlider(t(key), Math.round(value * 100), 0, maxPct)
                .setDefaultValue(Math.round(def * 100))
                .setTextGetter(v -> class_2561.method_43470(v + "%"))
                .setTooltip(tip(key))
                .setSaveConsumer(v -> save.accept(v / 100.0f)).build();
    }

    /**
     * Builds a boolean entry with the shared key and tooltip. The caller's consumer is passed
     * straight through, so it receives the toggled value unchanged.
     */
    private static AbstractConfigListEntry<?> toggle(
            ConfigEntryBuilder e, String key, boolean value, boolean def, Consumer<Boolean> save) {
        return e.startBooleanToggle(t(key), value)
                .setDefaultValue(def)
                .setTooltip(tip(key))
                .setSaveConsumer(save).build();
    }

    private static class_2561 t(String key) {
        // The label key is "penumbra.config." plus the given key, e.g. "darken" gives
        // "penumbra.config.darken".
        return class_2561.method_43471("penumbra.config." + key);
    }

    private static class_2561 tip(String key) {
        // The tooltip key is the label key plus ".tip", e.g. "penumbra.config.darken.tip".
        return class_2561.method_43471("penumbra.config." + key + ".tip");
    }
}

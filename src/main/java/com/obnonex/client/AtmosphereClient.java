package com.obnonex.client;

import com.obnonex.core.AtmosphereTuning;
import com.obnonex.core.CrtEffects;
import com.obnonex.core.HorrorState;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.core.ShaderDark;

import net.minecraft.class_156;
import net.minecraft.class_1944;
import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * Drives {@link HorrorState#ATMOSPHERE} and the shader darkness every
 * client tick; both are switched off while there is no world or player.
 */
public final class AtmosphereClient {

    private AtmosphereClient() {}

    public static void onTick(class_310 mc) {
        class_638 world = mc.field_1687;
        AtmosphereTuning tuning = HorrorState.ATMOSPHERE;
        // Nanoseconds to seconds; every time the tuning and HorrorState receive is in these
        // seconds.
        double now = class_156.method_648() / 1e9;
        PenumbraConfig c = PenumbraClient.config();
        if (world == null || mc.field_1724 == null) {
            // With no world or player, the tuning and the darkness are still fed every tick with
            // zero strength and "off", so nothing from the last world lingers.
            tuning.update(null, 0f, 0, 0, 0, now, false, false, false);
            ShaderDark.NOW.update(false, null, 0f, 0, 0.05);
            return;
        }
        // While paused both are left exactly as they are, unlike the no-world case above.
        if (mc.method_1493()) return;

        boolean on = c.atmosphere && c.visualsEnabled
                && !CutsceneClient.active();
        // Night: a sky-lit dimension with the sky angle below 0.45.
        boolean night = world.method_8597().comp_642()
                && world.method_23783(1f) < 0.45f;
        // Turning the effect off passes zero strength instead of skipping the update, so the
        // tuning keeps tracking state and can fade out.
        boolean fired = tuning.update(HorrorState.difficulty(c.defaultDifficulty()),
                on ? c.atmosphereStrength : 0f,
                HorrorState.sanityPressure(), HorrorState.tension(now),
                HorrorState.hunted(now), now,
                PenumbraClient.audio().inCave(), night, c.nightmareFog);
        // A fired update pulses a static dropout.
        if (fired && c.staticEnabled) CrtEffects.pulse(tuning.dropout, tuning.dropoutTicks, now);
        // Shader darkness from the sky angle and the sky light just above
        // the player's feet; only while shaders are running.
        double sky = world.method_8597().comp_642() ? world.method_23783(1f) : Double.NaN;
        int skyAtEyes = world.method_8314(class_1944.field_9284, mc.field_1724.method_24515().method_10084());
        ShaderDark.NOW.update(c.darkWorld && c.visualsEnabled && !CutsceneClient.active()
                        && GlimpseRenderer.IrisShadow.shaders(),
                HorrorState.difficulty(c.defaultDifficulty()),
                c.darkWorldStrength, ShaderDark.scene(sky, skyAtEyes), 0.05);
    }
}

package com.obnonex.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.obnonex.client.CutsceneMixer;

import net.minecraft.class_1113;
import net.minecraft.class_1140;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The sound mix: every sound's adjusted volume is scaled by {@link CutsceneMixer#gain}
 * (jumpscare, camera, tension and cutscene ducks), and a sound the mode silences never starts.
 */
@Mixin(class_1140.class)
public abstract class CutsceneMixerMixin {

    @ModifyReturnValue(method = "getAdjustedVolume(Lnet/minecraft/client/sound/SoundInstance;)F", at = @At("RETURN"))
    private float penumbra$gain(float volume, class_1113 sound) {
        return volume * CutsceneMixer.gain(sound);
    }

    @Inject(method = "play(Lnet/minecraft/client/sound/SoundInstance;)V", at = @At("HEAD"), cancellable = true)
    private void penumbra$silence(class_1113 sound, CallbackInfo ci) {
        if (CutsceneMixer.silenced(sound)) ci.cancel();
    }
}

package com.obnonex.mixin;

import com.obnonex.PenumbraMain;
import com.obnonex.director.DreadDirector;
import com.obnonex.director.TomAmbushServer;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Server side of the ambush: closing a handled screen is reported to the
 * director and the ambush. Failures are logged, never thrown into the close.
 */
@Mixin(class_3222.class)
public abstract class AmbushScreenCloseMixin {

    /**
     * At HEAD the handler being closed is still the player's current one, which (b) reads.
     */
    @Inject(method = "onHandledScreenClosed", at = @At("HEAD"))
    private void penumbra$ambushClose(CallbackInfo ci) {
        class_3222 self = (class_3222) (Object) this;
        // An exception here would otherwise abort the close itself. Only RuntimeException is
        // caught.
        try {
            // (a) the dread director hears the screen close.
            if (self.method_5805()) DreadDirector.onScreenClosed(self);
            // (b) the ambush is told which screen handler was closed.
            if (self.method_5805()) TomAmbushServer.onScreenClosed(self, self.field_7512);
        } catch (RuntimeException e) {
            PenumbraMain.LOG.warn("Penumbra[emboscada] tela fechada: {}", e.toString());
        }
    }
}

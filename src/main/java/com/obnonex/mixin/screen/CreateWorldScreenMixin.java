package com.obnonex.mixin.screen;

import com.obnonex.client.screen.CreateWorldPenumbra;
import com.obnonex.client.screen.MenuFx;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_525;
import net.minecraft.class_8089;
import net.minecraft.class_8100;
import net.minecraft.class_8132;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The Penumbra create screen ({@code class_525}): decorates the built tabs
 * through {@link CreateWorldPenumbra}, hands over the world name when the
 * server starts, and lets {@link MenuFx} replace the background darkening.
 */
@Mixin(class_525.class)
public abstract class CreateWorldScreenMixin extends class_437 {
    /**
     * These shadows must match the target fields' names and types, or the mixin fails to apply.
     */
    @Shadow @Final class_8100 field_42172;
    @Shadow @Final private class_8132 field_49557;
    @Shadow @Nullable private class_8089 field_42164;

    /**
     * Required only because the mixin extends class_437. The constructor is never run as such.
     */
    protected CreateWorldScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void penumbra$new(CallbackInfo ci) {
        // Runs at construction TAIL, so it comes before the first init of this screen.
        CreateWorldPenumbra.onNewScreen();
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void penumbra$init(CallbackInfo ci) {
        // Re-decorate whenever the world creator changes.
        field_42172.method_48712(s -> penumbra$decorate());
        // And once now for the tabs just built.
        penumbra$decorate();
    }

    private void penumbra$decorate() {
        // field_42164 is nullable, and decorating is skipped until it exists.
        if (field_42164 != null)
            CreateWorldPenumbra.decorate(((TabNavigationWidgetAccessor) field_42164).penumbra$tabs(), field_42172);
    }

    /**
     * Hands the trimmed world name ({@code field_42172.method_48715()}) to
     * {@link CreateWorldPenumbra} before the server starts.
     */
    @Inject(method = "startServer", at = @At("HEAD"))
    private void penumbra$startServer(CallbackInfo ci) {
        // Runs at HEAD, before the server start proceeds. trim() drops leading and trailing
        // whitespace only.
        CreateWorldPenumbra.onStartServer(field_42172.method_48715().trim());
    }

    @Inject(method = "renderDarkening(Lnet/minecraft/client/gui/DrawContext;)V", at = @At("HEAD"), cancellable = true)
    private void penumbra$background(class_332 context, CallbackInfo ci) {
        // Cancels vanilla only when MenuFx reports it drew. Otherwise vanilla darkening runs.
        if (MenuFx.drawCreateBackground(this, context, field_49557.method_48998()))
            ci.cancel();
    }
}

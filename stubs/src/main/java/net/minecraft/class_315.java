// Stand-in for Minecraft 1.21.1 (net/minecraft/client/option/GameOptions); not Minecraft itself.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_315 {
    public boolean field_1842; // hudHidden
    private final class_7172<Integer> fov = new class_7172<>(70);
    private final class_7172<Double> gamma = new class_7172<>(0.5);
    private final class_7172<Double> distortionEffectScale = new class_7172<>(1.0);
    private final class_7172<Boolean> hideLightningFlashes = new class_7172<>(false);
    private final class_7172<Boolean> hideSplashTexts = new class_7172<>(false);
    private final Map<class_3419, Float> soundVolumes = new EnumMap<>(class_3419.class);
    private class_5498 perspective = class_5498.field_26664;

    public class_7172<Integer> method_41808() { return fov; } // getFov
    public class_7172<Double> method_42473() { return gamma; } // getGamma
    public class_7172<Double> method_42453() { return distortionEffectScale; } // getDistortionEffectScale
    public class_7172<Boolean> method_41784() { return hideLightningFlashes; } // getHideLightningFlashes
    public class_7172<Boolean> method_54581() { return hideSplashTexts; } // getHideSplashTexts
    public class_5498 method_31044() { return perspective; } // getPerspective
    /**
     * Nothing ever fills this map, so every category gives 1.0 in this stub, unlike Minecraft,
     * where each category's volume follows its option.
     */
    public float method_1630(class_3419 p0) { return soundVolumes.getOrDefault(p0, 1.0F); } // getSoundVolume
}

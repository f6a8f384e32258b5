// Stand-in for Minecraft 1.21.1 (net/minecraft/fluid/LavaFluid); not Minecraft itself.
package net.minecraft;

public abstract class class_3616 extends class_3611 {
    protected class_3616(String id) {
        super(id);
    }

    // CutsceneLavaHushMixin target "randomDisplayTick"; intermediary number recalled, not in mc-names.tsv.
    protected void method_15776(class_1937 world, class_2338 pos, class_3610 state, class_5819 random) { } // randomDisplayTick (particles and sounds: none here)
}

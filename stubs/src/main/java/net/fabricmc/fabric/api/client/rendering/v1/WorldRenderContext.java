// Stand-in for Fabric API (net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext); not Fabric API itself.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_9779;

/** What a world render callback draws with. */
public interface WorldRenderContext {
    class_4587 matrixStack();

    class_4597 consumers();

    class_4184 camera();

    class_9779 tickCounter();
}

// Stand-in for Fabric API (net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource); not Fabric API itself.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

/** Who runs a client command: the local player; feedback goes to the player's chat. */
public interface FabricClientCommandSource {
    void sendFeedback(class_2561 message);

    void sendError(class_2561 message);

    class_310 getClient();

    class_746 getPlayer();

    class_638 getWorld();
}

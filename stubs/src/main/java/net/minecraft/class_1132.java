// Stand-in for Minecraft 1.21.1 (net/minecraft/server/integrated/IntegratedServer); not Minecraft itself.
package net.minecraft;

import com.mojang.authlib.GameProfile;

/** The single-player server inside the game: never dedicated; open to others once opened to LAN. */
public class class_1132 extends net.minecraft.server.MinecraftServer {
    private final GameProfile hostProfile;
    private boolean openToLan;

    public class_1132(java.nio.file.Path saveDir, class_5219 saveProperties, GameProfile hostProfile) {
        super(saveDir, saveProperties);
        this.hostProfile = hostProfile;
    }

    /** Lets other players join (they come in through the LAN). */
    public void openToLan() {
        // This stub only sets a flag; Minecraft's openToLan binds a port and starts listening.
        openToLan = true;
    }

    @Override
    public boolean method_19466(GameProfile profile) { // isHost
        return hostProfile.getName().equalsIgnoreCase(profile.getName());
    }

    @Override
    public boolean method_3816() { // isDedicated
        return false;
    }

    @Override
    public boolean method_3860() { // isRemote
        return openToLan;
    }
}

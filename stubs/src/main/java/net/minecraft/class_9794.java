// Stand-in for Minecraft 1.21.1 (net/minecraft/block/jukebox/JukeboxManager); not Minecraft itself.
package net.minecraft;

public class class_9794 {
    private class_6880<class_9793> song;

    public boolean method_60754() { return song != null; } // isPlaying
}

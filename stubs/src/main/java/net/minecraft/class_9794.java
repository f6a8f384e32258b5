// Stand-in for Minecraft 1.21.1 (net/minecraft/block/jukebox/JukeboxManager); not Minecraft itself.
package net.minecraft;

public class class_9794 {
    private class_6880<class_9793> song;
    private long startTick;

    void setSong(class_6880<class_9793> song, long now) {
        this.song = song;
        this.startTick = now;
    }
    public boolean method_60754() { return song != null; } // isPlaying
    public class_6880<class_9793> getSong() { return song; }
    public long getStartTick() { return startTick; }
}

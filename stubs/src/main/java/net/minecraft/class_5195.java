// Stand-in for Minecraft 1.21.1 (net/minecraft/sound/MusicSound); not Minecraft itself.
package net.minecraft;

public class class_5195 {
}

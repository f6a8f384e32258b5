// Stand-in for Minecraft 1.21.1 (net/minecraft/server/command/CommandOutput); not Minecraft itself.
package net.minecraft;

/** Where command feedback goes; plain entities ignore it, players and the server console print it. */
public interface class_2165 {
    default void method_43496(class_2561 message) { // sendMessage
    }
}

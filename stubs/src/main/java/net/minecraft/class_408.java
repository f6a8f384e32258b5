// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/ChatScreen); not Minecraft itself.
package net.minecraft;

/** The chat input, opened with the text already typed. */
public class class_408 extends class_437 {
    public class_408(String originalChatText) {
        super(class_2561.method_43471("chat_screen.title"));
    }

    @Override public boolean method_25421() { return false; } // shouldPause
}

// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/ChatScreen); not Minecraft itself.
package net.minecraft;

/** The chat input, opened with the text already typed. */
public class class_408 extends class_437 {
    private final String originalChatText;

    public class_408(String originalChatText) {
        super(class_2561.method_43471("chat_screen.title"));
        this.originalChatText = originalChatText;
    }

    @Override public boolean method_25421() { return false; } // shouldPause
}

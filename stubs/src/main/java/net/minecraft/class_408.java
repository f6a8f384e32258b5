// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/ChatScreen); not Minecraft itself.
package net.minecraft;

public class class_408 extends class_437 {
    public class_408(String originalChatText) {
        super(class_2561.method_43470(""));
    }
}

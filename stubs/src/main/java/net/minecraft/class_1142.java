// Stand-in for Minecraft 1.21.1 (net/minecraft/client/sound/MusicTracker); not Minecraft itself.
package net.minecraft;

/** The background music: the piece now playing, forgotten once it is no longer playing. */
public class class_1142 {
    private final class_310 client;
    private class_1113 field_5574; // current

    public class_1142(class_310 client) {
        this.client = client;
    }

    public void method_18669() { // tick
        if (field_5574 != null && !client.method_1483().method_4877(field_5574)) field_5574 = null;
    }

    public void method_4859() { // stop
        if (field_5574 != null) client.method_1483().method_4870(field_5574);
        field_5574 = null;
    }
}

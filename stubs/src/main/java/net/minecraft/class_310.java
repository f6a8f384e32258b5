// Stand-in for Minecraft 1.21.1 (net/minecraft/client/MinecraftClient); not Minecraft itself.
package net.minecraft;

import java.util.concurrent.Executor;

public class class_310 implements Executor {
    public static final boolean field_1703 = false; // IS_SYSTEM_MAC
    private static class_310 instance;

    public class_638 field_1687; // world
    public class_746 field_1724; // player
    public class_437 field_1755; // currentScreen
    public class_636 field_1761; // interactionManager
    public final class_315 field_1690; // options
    public final class_327 field_1772; // textRenderer
    public final class_757 field_1773; // gameRenderer
    public final class_761 field_1769; // worldRenderer

    public class_310() {
        instance = this;
        this.field_1690 = new class_315();
        this.field_1772 = new class_327();
        this.field_1773 = new class_757();
        this.field_1769 = new class_761();
    }

    public static class_310 method_1551() { return instance; } // getInstance
    @Override
    public void execute(Runnable task) { throw new UnsupportedOperationException("TODO"); }
    public void method_1507(class_437 p0) { throw new UnsupportedOperationException("TODO"); } // setScreen
    public boolean method_1493() { throw new UnsupportedOperationException("TODO"); } // isPaused
    public class_1041 method_22683() { throw new UnsupportedOperationException("TODO"); } // getWindow
    public class_1144 method_1483() { throw new UnsupportedOperationException("TODO"); } // getSoundManager
    public class_1142 method_1538() { throw new UnsupportedOperationException("TODO"); } // getMusicTracker
    public class_3300 method_1478() { throw new UnsupportedOperationException("TODO"); } // getResourceManager
    public class_1060 method_1531() { throw new UnsupportedOperationException("TODO"); } // getTextureManager
    public class_1076 method_1526() { throw new UnsupportedOperationException("TODO"); } // getLanguageManager
    public class_276 method_1522() { throw new UnsupportedOperationException("TODO"); } // getFramebuffer
    public class_776 method_1541() { throw new UnsupportedOperationException("TODO"); } // getBlockRenderManager
    public class_898 method_1561() { throw new UnsupportedOperationException("TODO"); } // getEntityRenderDispatcher
    public class_5599 method_31974() { throw new UnsupportedOperationException("TODO"); } // getEntityModelLoader
    public class_320 method_1548() { throw new UnsupportedOperationException("TODO"); } // getSession
    public class_1297 method_1560() { throw new UnsupportedOperationException("TODO"); } // getCameraEntity
    public class_634 method_1562() { throw new UnsupportedOperationException("TODO"); } // getNetworkHandler
    public class_1132 method_1576() { throw new UnsupportedOperationException("TODO"); } // getServer
    public class_9779 method_60646() { throw new UnsupportedOperationException("TODO"); } // getRenderTickCounter
    private void method_1508() { throw new UnsupportedOperationException("TODO"); } // handleInputEvents
    public void method_20539(boolean p0) { throw new UnsupportedOperationException("TODO"); } // openGameMenu (pauseOnly)
}

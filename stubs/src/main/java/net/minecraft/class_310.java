// Stand-in for Minecraft 1.21.1 (net/minecraft/client/MinecraftClient); not Minecraft itself.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

/**
 * The game client (one per process): its window, options, sounds and screens, and, once joined to the integrated
 * server, the world it views and the player. Tasks handed to {@link #execute} run on the client's next turn.
 */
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
    private final class_320 session;
    private final class_1041 window = new class_1041(1L, 1280, 720, 3.0);
    private final class_1144 soundManager;
    private final class_1142 musicTracker = new class_1142(this);
    private final class_1076 languageManager = new class_1076();
    private final class_3300 resourceManager = class_3300.of(class_3264.field_14188);
    private final class_1060 textureManager = new class_1060();
    private final class_276 framebuffer = new class_276();
    private final class_776 blockRenderManager = new class_776();
    private final class_5599 entityModelLoader = new class_5599();
    private final class_898 entityRenderDispatcher = new class_898(entityModelLoader);
    private final class_4599 bufferBuilders = new class_4599();
    private final class_9779 renderTickCounter = ignoreFreeze -> 1.0F;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_1132 server;
    private class_634 networkHandler;
    private class_1297 cameraEntity;

    public class_310(class_320 session) {
        instance = this;
        this.session = session;
        this.field_1690 = new class_315();
        this.field_1772 = new class_327();
        this.field_1773 = new class_757();
        this.field_1769 = new class_761();
        this.soundManager = new class_1144(field_1690);
        framebuffer.field_1482 = window.method_4489();
        framebuffer.field_1481 = window.method_4506();
    }

    public static class_310 method_1551() { return instance; } // getInstance

    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks (those they queue too). */
    public void runTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }

    /**
     * Shows {@code p0} (null: back to the game), printing {@code screen <Class> "<title>"} or {@code screen closed};
     * the new screen is laid out at the window's scaled size, then Fabric's AFTER_INIT runs.
     */
    public void method_1507(class_437 p0) { // setScreen
        class_437 old = field_1755;
        field_1755 = p0;
        if (p0 == null) {
            if (old != null) host.Out.line("screen closed");
            return;
        }
        class_304.unpressAll();
        Class<?> c = p0.getClass();
        while (c.getSimpleName().isEmpty()) c = c.getSuperclass();
        host.Out.line("screen " + c.getSimpleName() + " \"" + p0.getTitle().getString() + "\"");
        int w = window.method_4486(), h = window.method_4502();
        p0.method_25423(this, w, h);
        ScreenEvents.initialized(this, p0, w, h);
    }

    /** Paused: a screen that pauses is open in single player while no one else has joined. */
    public boolean method_1493() { // isPaused
        return server != null && !server.method_3860() && field_1755 != null && field_1755.method_25421();
    }

    public class_1041 method_22683() { return window; } // getWindow
    public class_1144 method_1483() { return soundManager; } // getSoundManager
    public class_1142 method_1538() { return musicTracker; } // getMusicTracker
    public class_3300 method_1478() { return resourceManager; } // getResourceManager
    public class_1060 method_1531() { return textureManager; } // getTextureManager
    public class_1076 method_1526() { return languageManager; } // getLanguageManager
    public class_276 method_1522() { return framebuffer; } // getFramebuffer
    public class_776 method_1541() { return blockRenderManager; } // getBlockRenderManager
    public class_898 method_1561() { return entityRenderDispatcher; } // getEntityRenderDispatcher
    public class_4599 method_22940() { return bufferBuilders; } // getBufferBuilders
    public class_5599 method_31974() { return entityModelLoader; } // getEntityModelLoader
    public class_320 method_1548() { return session; } // getSession
    public class_1297 method_1560() { return cameraEntity; } // getCameraEntity
    public void setCameraEntity(class_1297 entity) { cameraEntity = entity; }
    public class_634 method_1562() { return networkHandler; } // getNetworkHandler
    public class_1132 method_1576() { return server; } // getServer
    public class_9779 method_60646() { return renderTickCounter; } // getRenderTickCounter

    /** Host: the client joins {@code server} through {@code handler}. */
    public void connect(class_1132 server, class_634 handler) {
        this.server = server;
        this.networkHandler = handler;
    }

    /** Host: the client leaves its server: the screen closes, the world and player go, pending tasks and sounds stop. */
    public void disconnect() {
        method_1507(null);
        if (field_1687 != null) field_1687.close();
        field_1687 = null;
        field_1724 = null;
        field_1761 = null;
        cameraEntity = null;
        server = null;
        networkHandler = null;
        tasks.clear();
        soundManager.method_4881();
    }

    /**
     * One client tick: queued tasks, the open screen's tick, Fabric's END_CLIENT_TICK, then (unless paused) the world's
     * client-side entities and the sounds, the music; held keys whose time is up go back up; last a frame (nothing is
     * drawn: the camera moves to the camera entity).
     */
    public void tick() {
        runTasks();
        if (field_1755 != null) field_1755.method_25393();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        boolean paused = method_1493();
        if (field_1687 != null && !paused) field_1687.tickEntities();
        soundManager.tick(paused);
        musicTracker.method_18669();
        method_1508();
        field_1773.method_3192(renderTickCounter, true);
    }

    private void method_1508() { // handleInputEvents: the time keys are held passes
        class_304.tickHeld();
        class_3675.tickHeld();
    }
}

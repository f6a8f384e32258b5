// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/DownloadingTerrainScreen); not Minecraft itself.
package net.minecraft;

/** Shown while the client waits for the world after joining or changing dimension; closes once the level is ready. */
public class class_434 extends class_437 {
    private final java.util.function.BooleanSupplier levelReady;
    private final class_434.class_9678 field_51485; // worldEntryReason

    public class_434(java.util.function.BooleanSupplier levelReady, class_434.class_9678 worldEntryReason) {
        super(class_2561.method_43473());
        this.levelReady = levelReady;
        this.field_51485 = worldEntryReason;
    }

    @Override public boolean method_25422() { return false; } // shouldCloseOnEsc
    @Override public boolean method_25421() { return false; } // shouldPause

    @Override
    public void method_25393() { // tick
        // Closes only once ready; Minecraft also closes after thirty seconds.
        if (levelReady.getAsBoolean()) method_25419();
    }

    @Override
    public void method_25420(class_332 p0, int p1, int p2, float p3) { } // renderBackground

    public enum class_9678 { // net/minecraft/client/gui/screen/DownloadingTerrainScreen$WorldEntryReason
        field_51489; // END_PORTAL? (the reason DownloadingTerrainScreenMixin gives the VHS background; verify)
    }
}

// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/DownloadingTerrainScreen); not Minecraft itself.
package net.minecraft;

public class class_434 extends class_437 {
    private final class_434.class_9678 field_51485; // worldEntryReason

    public class_434(java.util.function.BooleanSupplier levelReady, class_434.class_9678 worldEntryReason) {
        super(class_2561.method_43470(""));
        this.field_51485 = worldEntryReason;
    }

    @Override
    public void method_25420(class_332 p0, int p1, int p2, float p3) { throw new UnsupportedOperationException("TODO"); } // renderBackground

    public enum class_9678 { // net/minecraft/client/gui/screen/DownloadingTerrainScreen$WorldEntryReason
        field_51489; // END_PORTAL? (the reason DownloadingTerrainScreenMixin gives the VHS background; verify)
    }
}

// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/ProgressScreen); not Minecraft itself.
package net.minecraft;

/** Shows the progress of a task (closes itself when done if asked to). */
public class class_435 extends class_437 {
    /**
     * closeAfterFinished is ignored here; Minecraft keeps it.
     */
    public class_435(boolean closeAfterFinished) {
        super(class_2561.method_43473());
    }

    @Override public boolean method_25422() { return false; } // shouldCloseOnEsc
}

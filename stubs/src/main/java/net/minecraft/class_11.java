// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/ai/pathing/Path); not Minecraft itself.
package net.minecraft;

import java.util.List;

/** Cells to walk through in order, and whether the last cell reaches the target. */
public class class_11 {
    private final List<class_2338> nodes;
    private final boolean reachesTarget;
    private int currentNodeIndex;

    public class_11(List<class_2338> nodes, class_2338 target, boolean reachesTarget) {
        this.nodes = List.copyOf(nodes);
        this.reachesTarget = reachesTarget;
    }

    public boolean method_21655() { return reachesTarget; } // reachesTarget
    public int method_38() { return nodes.size(); } // getLength
    public int method_39() { return currentNodeIndex; } // getCurrentNodeIndex
    public boolean method_46() { return currentNodeIndex >= nodes.size(); } // isFinished
    public void method_44() { currentNodeIndex++; } // next
    public class_2338 method_31031() { return nodes.get(currentNodeIndex); } // getCurrentNodePos
}

// Stand-in for Minecraft 1.21.1 (net/minecraft/client/world/ClientWorld); not Minecraft itself.
package net.minecraft;

import java.util.List;

public class class_638 extends class_1937 {
    public Iterable<class_1297> method_18112() { throw new UnsupportedOperationException("TODO"); } // getEntities
    @Override
    public List<class_742> method_18456() { throw new UnsupportedOperationException("TODO"); } // getPlayers
    public void method_53875(class_1297 p0) { throw new UnsupportedOperationException("TODO"); } // addEntity
    public void method_2945(int p0, class_1297.class_5529 p1) { throw new UnsupportedOperationException("TODO"); } // removeEntity
    public float method_23783(float p0) { throw new UnsupportedOperationException("TODO"); } // getSkyBrightness
    public int method_23789() { throw new UnsupportedOperationException("TODO"); } // getLightningTicksLeft
    public class_5294 method_28103() { throw new UnsupportedOperationException("TODO"); } // getDimensionEffects
}

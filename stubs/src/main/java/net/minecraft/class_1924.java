// Stand-in for Minecraft 1.21.1 (net/minecraft/world/EntityView); not Minecraft itself.
package net.minecraft;

public interface class_1924 {
    java.util.List<? extends class_1657> method_18456(); // getPlayers
    default class_1657 method_18460(class_1297 p0, double p1) { // getClosestPlayer
        class_1657 best = null;
        double bestD = Double.MAX_VALUE;
        for (class_1657 p : method_18456()) {
            // Removed players are skipped as well as spectators, while Minecraft's version skips
            // only spectators.
            if (p.method_7325() || p.method_31481()) continue;
            double d = p.method_5858(p0);
            if ((p1 < 0 || d < p1 * p1) && d < bestD) {
                best = p;
                bestD = d;
            }
        }
        return best;
    }
    default class_1657 method_18470(java.util.UUID p0) { // getPlayerByUuid
        for (class_1657 p : method_18456()) if (p.method_5667().equals(p0)) return p;
        return null;
    }
    java.util.List<class_1297> method_8333(class_1297 except, class_238 box, java.util.function.Predicate<? super class_1297> predicate); // getOtherEntities
    default java.util.List<class_1297> method_8335(class_1297 except, class_238 box) { return method_8333(except, box, e -> !e.method_7325()); } // getOtherEntities
    <T extends class_1297> java.util.List<T> method_8390(Class<T> entityClass, class_238 box, java.util.function.Predicate<? super T> predicate); // getEntitiesByClass
}

// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/ai/pathing/EntityNavigation); not Minecraft itself.
package net.minecraft;

/** Finds a path for a mob and walks it along, node by node, at the given speed; gives up when stuck. */
public abstract class class_1408 {
    protected final class_1308 entity;
    protected final class_1937 world;
    public class_8 field_6678; // nodeMaker
    private final class_13 pathNodeNavigator;
    private class_11 currentPath;
    private double speed;
    private int tickCount;
    private int progressTick;
    private class_243 progressPos = class_243.field_1353;

    public class_1408(class_1308 entity, class_1937 world) {
        this.entity = entity;
        this.world = world;
        this.pathNodeNavigator = method_6336(class_3532.method_15357(entity.method_26825(class_5134.field_23717) * 16.0));
    }

    /**
     * Builds a land node maker in the base class; in Minecraft this method is abstract and each
     * navigation subclass supplies its own node maker.
     */
    protected class_13 method_6336(int range) { // createPathNodeNavigator
        field_6678 = new class_14();
        field_6678.method_15(true);
        return new class_13(field_6678, range);
    }

    /** A path to {@code target} ending within {@code distance} cells of it, or null. */
    public class_11 method_6348(class_2338 target, int distance) { // findPathTo
        if (world == null || world.field_9236) return null;
        float range = (float) entity.method_26825(class_5134.field_23717);
        return pathNodeNavigator.findPath(new class_9316(world, entity), entity, target, range, distance);
    }

    public boolean method_6337(double x, double y, double z, double speed) { // startMovingTo
        return method_6334(method_6348(class_2338.method_49637(x, y, z), 1), speed);
    }

    public boolean method_6335(class_1297 target, double speed) { // startMovingTo
        return method_6334(method_6348(target.method_24515(), 1), speed);
    }

    public boolean method_6334(class_11 path, double speed) { // startMovingAlong
        if (path == null) {
            currentPath = null;
            return false;
        }
        currentPath = path;
        this.speed = speed;
        progressTick = tickCount;
        progressPos = entity.method_19538();
        return true;
    }

    public void method_6340() { currentPath = null; } // stop
    public void method_6344(double speed) { this.speed = speed; } // setSpeed
    public class_11 method_6345() { return currentPath; } // getCurrentPath
    public boolean method_6357() { return currentPath == null || currentPath.method_46(); } // isIdle

    public void method_6360() { // tick
        tickCount++;
        if (method_6357()) return;
        double w = entity.method_17681();
        double reach = Math.max(w > 0.75 ? w / 2.0 : 0.75 - w / 2.0, Math.min(1.0, entity.method_18798().method_37267()));
        while (!currentPath.method_46()) {
            class_2338 n = currentPath.method_31031();
            double dx = n.method_10263() + 0.5 - entity.method_23317(), dz = n.method_10260() + 0.5 - entity.method_23321();
            if (dx * dx + dz * dz < reach * reach && Math.abs(entity.method_23318() - n.method_10264()) < 1.0) currentPath.method_44();
            else break;
        }
        if (currentPath.method_46()) return;
        // Uses a fixed 1.5-block stuck test; Minecraft scales the distance a mob must cover in 100
        // ticks with its speed.
        if (tickCount - progressTick >= 100) {
            if (entity.method_19538().method_1025(progressPos) < 2.25) {
                method_6340();
                return;
            }
            progressTick = tickCount;
            progressPos = entity.method_19538();
        }
        class_2338 n = currentPath.method_31031();
        entity.moveTo(n.method_10263() + 0.5, n.method_10264(), n.method_10260() + 0.5, speed);
    }
}

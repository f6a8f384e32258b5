// Stand-in for Minecraft 1.21.1 (net/minecraft/client/world/ClientWorld); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * The client's view of a server world: blocks, time and weather read through (client-side block changes stay here),
 * its own entities (the player, copies of the other players, entities only the client has) plus the server's
 * entities the viewing player sees (within tracking range and allowed to see them). Sounds go to the client.
 */
public class class_638 extends class_1937 {
    private static final double TRACK_RANGE = 128.0;
    private final class_310 client;
    private final class_3218 viewed;
    private class_3222 viewer;

    public class_638(class_310 client, class_3218 viewed, class_3222 viewer) {
        super(viewed.method_27983(), true, viewed);
        this.client = client;
        this.viewed = viewed;
        this.viewer = viewer;
    }

    public class_3218 getViewed() { return viewed; }

    /** Host: the server player whose client this is (it changes on respawn). */
    public void setViewer(class_3222 viewer) { this.viewer = viewer; }

    // the server's entities the viewer sees; players show as their client copies instead
    private List<class_1297> seen() {
        List<class_1297> out = new ArrayList<>();
        if (viewer == null) return out;
        for (class_1297 e : viewed.getEntityList()) {
            if (!(e instanceof class_3222) && e.method_5680(viewer) && e.method_5858(viewer) <= TRACK_RANGE * TRACK_RANGE) out.add(e);
        }
        return out;
    }

    public Iterable<class_1297> method_18112() { // getEntities
        List<class_1297> out = getEntityList();
        out.addAll(seen());
        return out;
    }

    @Override
    public List<class_742> method_18456() { // getPlayers
        List<class_742> out = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_742 p && !e.method_31481()) out.add(p);
        return out;
    }

    @Override
    public class_1297 method_8469(int p0) { // getEntityById
        class_1297 own = super.method_8469(p0);
        if (own != null) return own;
        for (class_1297 e : seen()) if (e.method_5628() == p0) return e;
        return null;
    }

    @Override
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) { // getOtherEntities
        List<class_1297> out = super.method_8333(except, box, predicate);
        for (class_1297 e : seen()) if (e != except && e.method_5829().method_994(box) && predicate.test(e)) out.add(e);
        return out;
    }

    @Override
    public <T extends class_1297> List<T> method_8390(Class<T> entityClass, class_238 box, Predicate<? super T> predicate) { // getEntitiesByClass
        List<T> out = super.method_8390(entityClass, box, predicate);
        for (class_1297 e : seen()) {
            if (entityClass.isInstance(e) && e.method_5829().method_994(box) && predicate.test(entityClass.cast(e))) out.add(entityClass.cast(e));
        }
        return out;
    }

    /** An entity only the client has; prints {@code spawn <type> #<id> at x y z}. */
    public void method_53875(class_1297 p0) { // addEntity
        if (addEntity(p0)) host.Out.line(String.format(Locale.ROOT, "spawn %s #%d at %.1f %.1f %.1f", typeId(p0), p0.method_5628(),
                p0.method_23317(), p0.method_23318(), p0.method_23321()));
    }

    public void method_2945(int p0, class_1297.class_5529 p1) { // removeEntity
        class_1297 e = super.method_8469(p0);
        if (e != null) e.method_5650(p1);
    }

    /** Host: puts a player (the client's own or a copy of another) in this world, with no spawn line. */
    public void addPlayer(class_742 player) { addEntity(player); }

    /** Host: takes a player out of this world (it left, respawned or changed world), with no remove line. */
    public void removePlayer(class_742 player) { dropEntity(player, false); }

    @Override
    protected boolean dropEntity(class_1297 entity, boolean removed) {
        if (!super.dropEntity(entity, removed)) return false;
        if (removed && !(entity instanceof class_742 p && p.isCopy())) host.Out.line("remove " + typeId(entity) + " #" + entity.method_5628());
        return true;
    }

    /** The client's ticking of its own entities (player copies follow the server instead). */
    public void tickEntities() {
        for (class_1297 e : new ArrayList<>(entities)) {
            if (e.method_31481() || e instanceof class_742 p && p.isCopy()) continue;
            e.method_5773();
            if (!e.method_31481()) collideBlocks(e);
        }
    }

    /** Daylight on the sky, 0.2 (night) to 1.0 (noon), dimmed by rain and thunder. */
    public float method_23783(float p0) { // getSkyBrightness
        double sun = Math.floorMod(method_8532(), 24000L) / 24000.0 - 0.25;
        float light = (float) Math.max(0.0, Math.min(1.0, Math.cos(sun * 2.0 * Math.PI) * 2.0 + 0.5));
        light *= 1.0F - method_8430(p0) * 5.0F / 16.0F;
        light *= 1.0F - method_8478(p0) * 5.0F / 16.0F;
        return 0.2F + light * 0.8F;
    }

    public int method_23789() { return 0; } // getLightningTicksLeft (the stand-in has no lightning)
    public class_5294 method_28103() { return class_5294.of(method_27983()); } // getDimensionEffects

    @Override
    public void method_43128(class_1657 p0, double p1, double p2, double p3, class_3414 p4, class_3419 p5, float p6, float p7) { // playSound
        if (p4 != null && (p0 == null || p0 == client.field_1724)) {
            client.method_1483().method_4873(new class_1109(p4, p5, p6, p7, class_5819.method_43049(field_9229.method_43055()), p1, p2, p3));
        }
    }

    private static class_2960 typeId(class_1297 entity) {
        return class_7923.field_41177.method_10221(entity.method_5864());
    }
}

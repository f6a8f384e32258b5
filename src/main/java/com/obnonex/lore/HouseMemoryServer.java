package com.obnonex.lore;

import com.obnonex.PenumbraMain;
import com.obnonex.core.lore.GroupRules;
import com.obnonex.core.lore.HouseEchoes;
import com.obnonex.core.lore.HouseMemories;
import com.obnonex.core.lore.Journal;
import com.obnonex.core.lore.LoreStage;
import com.obnonex.core.lore.LoreState;
import com.obnonex.core.lore.MemoryProps;
import com.obnonex.core.structure.GuiHousePlan;
import com.obnonex.director.PerfServer;
import com.obnonex.lore.structure.HousePiece;
import com.obnonex.net.PenumbraPayloads.LoreEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3341;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

/**
 * Runs the house memory scenes: detects their triggers, plays them by driving the house's prop blocks,
 * shares them with nearby watchers and handles the switch and lamps of the Guilberte house.
 */
public final class HouseMemoryServer {

  private HouseMemoryServer() {
  }

  /** A memory being played, server side. */
  static final class Playing {

    final HouseMemories.Scene sc;
    final HousePiece house;
    final MemoryProps.Frame frame;
    final HouseRooms.Place place;

    /** Fixed center of the scene in absolute coordinates (never the live player position). */
    final class_243 focus;

    final class_5321<class_1937> world;
    final boolean replay;
    final boolean after;

    /** Whether the real props are still plain (so the scene drives them); false for replays. */
    boolean drive;

    int t;

    /** The other players watching it; may be null. */
    SceneAudience audience;

    Playing(HouseMemories.Scene sc, HousePiece house, MemoryProps.Frame frame, class_243 focus,
        class_5321<class_1937> world, boolean replay, boolean after) {
      this.sc = sc;
      this.house = house;
      this.frame = frame;
      this.place = HouseRooms.Place.of(house);
      this.focus = focus;
      this.world = world;
      this.replay = replay;
      this.after = after;
    }
  }

  private static final Map<UUID, Playing> PLAYING = new HashMap<>();

  /** Per player, the time (in seconds) until which they are still held after a memory. */
  private static final Map<UUID, Double> TRUCE = new HashMap<>();

  /** Progress of a sneaking re-watch per player: at 40 the memory replays. */
  private static final Map<UUID, Integer> CROUCH = new HashMap<>();

  /** Lamps lighting one after another after the switch is pulled. */
  private record Lighting(class_3218 w, List<class_2338> lamps, long start) {
  }

  private static final List<Lighting> LIGHTING = new ArrayList<>();

  private static long tick;

  static final int ROD_TAKEN = 0x2000000;
  static final int MAP_TAKEN = 0x4000000;

  static void register() {
    ServerTickEvents.END_SERVER_TICK.register(PerfServer.wrap("HouseMemoryServer", HouseMemoryServer::onTick));
  }

  public static boolean playing(class_3222 p) {
    return PLAYING.containsKey(p.method_5667());
  }

  public static boolean holds(class_3222 p) {
    // TRUCE holds an end time in seconds of this class's own tick count, not world time; the -1
    // default is never ahead, so a player with no entry is held only while a memory plays.
    return playing(p) || TRUCE.getOrDefault(p.method_5667(), -1D) > tick / 20D;
  }

  /** Drops all per-player state. */
  static void forget(UUID id) {
    // forget does not revert driven props; leave calls stop first for that.
    PLAYING.remove(id);
    TRUCE.remove(id);
    CROUCH.remove(id);
  }

  static void leave(class_3222 p) {
    stop(p, false);
    forget(p.method_5667());
  }

  /** Forgets all state. */
  static void clearAll() {
    PLAYING.clear();
    TRUCE.clear();
    CROUCH.clear();
    LIGHTING.clear();
  }

  private static void onTick(MinecraftServer server) {
    tick++;
    stepLighting();
    // Lamp sequences keep running even when lore is disabled.
    if (!PenumbraMain.config().loreEnabled) {
      return;
    }
    double now = tick / 20D;
    for (class_3222 p : server.method_3760().method_14571()) {
      Playing pl = PLAYING.get(p.method_5667());
      // A playing player is stepped before the spectator and world checks; step itself stops the
      // memory on a world change or death.
      if (pl != null) {
        step(p, pl);
        continue;
      }
      if (p.method_7325()) {
        continue;
      }
      class_3218 w = p.method_51469();
      if (w.method_27983() != class_1937.field_25179) {
        continue;
      }
      // Slow work runs every 4 ticks and the per-second work every 20, each offset by the entity
      // id. For example, id 5 gives 5 & 3 = 1, so that player's slow ticks are those where tick %
      // 4 == 3.
      boolean slow = (tick + (p.method_5628() & 3)) % 4 == 0; // players spread over the ticks by id
      boolean second = (tick + p.method_5628()) % 20 == 0;
      if (!slow && !second) {
        continue;
      }
      HousePiece h = StructureServer.pieceAt(w, p.method_24515());
      if (second) {
        // upkeep also runs outside any house, to keep the held flag current.
        upkeep(p, w, h);
      }
      if (h == null || !slow || LoreServer.busy(p) || !LoreServer.story()) {
        continue;
      }
      check(p, w, h, now);
    }
  }

  static HouseEchoes.House house(HousePiece h) {
    // Every kind other than TOM maps to GUI.
    return h.kind == HousePiece.Kind.TOM ? HouseEchoes.House.TOM : HouseEchoes.House.GUI;
  }

  private static void check(class_3222 p, class_3218 w, HousePiece h, double now) {
    var s = LoreServer.state(p);
    MemoryProps.Frame f = HouseRooms.frame(h);
    class_243 eye = p.method_33571();
    class_243 look = p.method_5828(1);
    double[] feet = { p.method_23317(), p.method_23318(), p.method_23321() };
    double[] e = { eye.field_1352, eye.field_1351, eye.field_1350 };
    double[] l = { look.field_1352, look.field_1351, look.field_1350 };
    boolean echo = HouseEchoServer.playing(p);
    double lastEcho = HouseEchoServer.lastEnd(p);
    boolean crouching = false;
    for (HouseMemories.Scene sc : HouseMemories.of(house(h))) {
      if ((s.houseMemories & sc.bit()) != 0) {
        // Re-watch: sneaking near the focus of an already lived memory.
        class_243 focus = focus(f, sc);
        if (p.method_5715() && eye.method_1022(focus) <= HouseMemories.REPLAY_REACH) {
          crouching = true;
          // Each slow check adds 4, and slow checks come every 4 ticks, so the count roughly
          // equals ticks spent sneaking.
          int c = CROUCH.merge(p.method_5667(), 4, Integer::sum);
          if (c >= 40) { // two seconds sneaking
            CROUCH.remove(p.method_5667());
            start(p, h, sc, true);
            return;
          }
        }
        continue;
      }
      if (!HouseMemories.ready(sc, s.echoes, s.houseMemories, echo, now, lastEcho)) {
        continue;
      }
      for (int[] spot : sc.spots()) {
        class_243 at = class_243.method_24953(HouseRooms.pos(f, spot));
        boolean clear = sc.trigger() == HouseEchoes.Trigger.STEP || clear(w, p, eye, at);
        if (HouseEchoes.triggered(sc.trigger(), sc.reach(), feet, e, l,
            new double[] { at.field_1352, at.field_1351, at.field_1350 }, clear)) {
          start(p, h, sc, false);
          return;
        }
      }
    }
    // Any check without sneaking near a lived memory's focus resets the count, so the two seconds
    // must be continuous.
    if (!crouching) {
      CROUCH.remove(p.method_5667());
    }
  }

  /** Nothing solid between the eye and the spot, so a memory does not trigger through a wall. */
  private static boolean clear(class_3218 w, class_3222 p, class_243 eye, class_243 spot) {
    class_3965 hit = w.method_17742(new class_3959(eye, spot, class_3959.class_3960.field_17558,
        class_3959.class_242.field_1348, p));
    // The spot counts as clear if the ray misses, if it stops in the spot's own block, or if it
    // stops within 0.9 of the spot.
    return hit.method_17783() == class_239.class_240.field_1333
        || hit.method_17777().equals(class_2338.method_49638(spot))
        || hit.method_17784().method_1022(spot) < 0.9;
  }

  /** Memory center: the center of the scene's focus cell, fixed in space. */
  static class_243 focus(MemoryProps.Frame f, HouseMemories.Scene sc) {
    return class_243.method_24953(HouseRooms.pos(f, sc.focus()));
  }

  /** The player's stage is past TOM: the "after" variants of the memories play. */
  static boolean afterReunion(class_3222 p) {
    // This depends on the declaration order of LoreStage.
    return LoreServer.stage(p).ordinal() > LoreStage.TOM.ordinal();
  }

  /** Payload bits 0-2 index, from 3 frame axes, 7 replay, 8 overlay, 9 after reunion, from 10 facing; shared with the group audiences. */
  static int startData(HouseMemories.Scene sc, HouseRooms.Place pl, boolean replay, boolean overlay, boolean after) {
    // Shift binds tighter than |, so each field lands in its own bits. For example, index 2, axes
    // 1, replay, no overlay, before the reunion and facing 3 gives 2 | 8 | 128 | 3072 = 3210.
    return sc.index() | pl.frame().axes() << 3 | (replay ? 128 : 0) | (overlay ? 256 : 0) | (after ? 512 : 0)
        | pl.facing().method_10161() << 10;
  }

  /** Begins a memory: decides whether the real room is driven, sends event 40 and gathers nearby watchers. */
  static void start(class_3222 p, HousePiece h, HouseMemories.Scene sc, boolean replay) {
    class_3218 w = p.method_51469();
    MemoryProps.Frame f = HouseRooms.frame(h);
    boolean after = afterReunion(p);
    Playing pl = new Playing(sc, h, f, focus(f, sc), w.method_27983(), replay, after);
    // The room is prepared before the untouched test, so drive reflects the props as prepared.
    // Replays never drive.
    HouseRooms.ensure(w, pl.place, sc.index(), replay);
    pl.drive = !replay && HouseRooms.untouched(w, pl.place, sc.index());
    PLAYING.put(p.method_5667(), pl);
    CROUCH.remove(p.method_5667());
    class_243 origin = new class_243(f.mx(), f.my(), f.mz());
    // The overlay bit is !drive: when the real props are not driven, the client is told to show
    // them itself.
    LoreServer.event(p, LoreEvent.HOUSE_MEMORY_START, origin, startData(sc, pl.place, replay, !pl.drive, after));
    // A watcher who drops out of the audience gets its own stop event at the focus.
    pl.audience = SceneAudience.gather(p, pl.focus, GroupRules.MEMORY_RADIUS,
        false, "lembrança da casa " + sc.id(),
        o -> o.method_51469() == w,
        (first, o) -> LoreServer.event(o, LoreEvent.HOUSE_MEMORY_STOP, pl.focus, 0));
    // Each watcher gets the start event with their own reunion state.
    for (class_3222 o : pl.audience.online()) {
      // Only the after-reunion bit differs between watchers; the room and overlay state are the
      // same for everyone.
      LoreServer.event(o, LoreEvent.HOUSE_MEMORY_START, origin, startData(sc, pl.place, replay, !pl.drive, afterReunion(o)));
    }
    PenumbraMain.LOG.info("Penumbra[casa] lembrança {} para {}{}{}", sc.id(), p.method_5477().getString(),
        replay ? " (revendo)" : "", pl.drive ? "" : " (objetos só no cliente)");
  }

  private static void step(class_3222 p, Playing pl) {
    class_3218 w = p.method_51469();
    // Dying, changing world or walking away from the focus stops the memory.
    if (!p.method_5805() || w.method_27983() != pl.world || p.method_33571().method_1022(pl.focus) > 12.0) {
      stop(p, true);
      return;
    }
    if (pl.audience != null) {
      pl.audience.tick(pl.focus);
    }
    // Mobs are scared on the first tick and every 10 ticks after it. Only the playing player is
    // passed in the set.
    if (pl.t % 10 == 0) {
      SceneKit.scareMobs(w, pl.focus, Set.of(p));
    }
    // Only a driven memory changes the real props.
    if (pl.drive) {
      // Particles appear only on ticks where apply reports at least one changed block.
      int n = HouseRooms.apply(w, pl.place, pl.sc.index(), pl.t);
      if (n > 0) {
        w.method_14199(class_2398.field_23956, pl.focus.field_1352, pl.focus.field_1351, pl.focus.field_1350,
            8, 0.3, 0.3, 0.3, 0.01);
      }
    }
    // t goes up after apply, so the first apply sees t = 0 and the last sees length - 1 before
    // finish.
    pl.t++;
    if (pl.t >= pl.sc.length()) {
      finish(p, pl);
    }
  }

  private static void finish(class_3222 p, Playing pl) {
    // The entry is removed first, so playing() and holds() no longer see this memory while the
    // rest of finish runs.
    PLAYING.remove(p.method_5667());
    class_3218 w = p.method_51469();
    if (pl.drive) {
      HouseRooms.apply(w, pl.place, pl.sc.index(), 1e9); // snap to the final state
    }
    // Hold the player for ten seconds and mark the end for the echoes.
    TRUCE.put(p.method_5667(), tick / 20D + 10);
    HouseEchoServer.markEnd(p, tick / 20D);
    if (pl.audience != null) {
      for (class_3222 o : pl.audience.online()) {
        var os = LoreServer.state(o);
        // Every online watcher is held for ten seconds, whether or not they are credited below.
        TRUCE.put(o.method_5667(), tick / 20D + 10); // watchers are held too
        // Watchers live the memory only when the group rules credit them.
        if (GroupRules.credits(os.stage, LoreStage.TOM,
            (os.houseMemories & pl.sc.bit()) != 0)) {
          lived(o, os, pl);
        }
      }
      pl.audience.end(false);
    }
    // On a replay the watchers above may still be credited; only the player who replays is
    // skipped.
    if (pl.replay) {
      return; // A replay is not lived again.
    }
    lived(p, LoreServer.state(p), pl);
  }

  /**
   * The scene is lived: the memory bit, the journal entry and particles at the focus. Used for the player and for credited watchers.
   */
  private static void lived(class_3222 p, LoreState s, Playing pl) {
    class_3218 w = p.method_51469();
    s.houseMemories |= pl.sc.bit();
    p.setAttached(LoreServer.STATE, s); // rewrite after mutating
    LoreServer.see(p, Journal.house(pl.sc.index()));
    w.method_14166(p, class_2398.field_28479, true, pl.focus.field_1352, pl.focus.field_1351, pl.focus.field_1350,
        12, 0.3, 0.3, 0.3, 0.01);
    PenumbraMain.LOG.info("Penumbra[casa] {} viveu a lembrança {} ({} de 6)",
        p.method_5477().getString(), pl.sc.id(), Integer.bitCount(s.houseMemories & 0x3F));
  }

  /** Stops a memory without finishing it. */
  static void stop(class_3222 p, boolean tell) {
    Playing pl = PLAYING.remove(p.method_5667());
    if (pl == null) {
      return;
    }
    // The world is looked up from the key stored at start, because the player may already be in
    // another world.
    class_3218 w = p.method_5682().method_3847(pl.world);
    if (pl.drive && w != null) {
      // Passing -1 here differs from the large time that finish passes to snap to the final state.
      HouseRooms.apply(w, pl.place, pl.sc.index(), -1);
    }
    if (tell) {
      LoreServer.event(p, LoreEvent.HOUSE_MEMORY_STOP, pl.focus, 0);
    }
    if (pl.audience != null) {
      pl.audience.end(true);
    }
    PenumbraMain.LOG.info("Penumbra[casa] lembrança {} interrompida ({})", pl.sc.id(),
        p.method_5477().getString());
  }

  /** Keeps the held flag, the particles on lived memories and the last lamp in step with the persisted progress. */
  private static void upkeep(class_3222 p, class_3218 w, HousePiece h) {
    LoreState s = LoreServer.state(p);
    // Held flag (0x1000000 in seen): set while in the TOM stage and the house memories hold the player.
    boolean hold = s.stage == LoreStage.TOM && HouseMemories.holding(s.visitedTomHouse, s.visitedGuiHouse, s.houseMemories);
    // State is rewritten and synced only when the flag actually changes, which is at most once a
    // second per player.
    if (hold != ((s.seen & 0x1000000) != 0)) {
      s.seen = hold ? s.seen | 0x1000000 : s.seen & ~0x1000000;
      p.setAttached(LoreServer.STATE, s);
      LoreServer.sync(p);
    }
    if (h == null) {
      return;
    }
    MemoryProps.Frame f = HouseRooms.frame(h);
    // Particles on the focus of memories already lived, within 20 blocks.
    for (HouseMemories.Scene sc : HouseMemories.of(house(h))) {
      if ((s.houseMemories & sc.bit()) == 0) {
        continue;
      }
      class_243 g = focus(f, sc);
      // This is a squared distance: 400 means 20 blocks.
      if (g.method_1025(p.method_19538()) > 400) {
        continue;
      }
      w.method_14166(p, class_2398.field_28479, true, g.field_1352, g.field_1351, g.field_1350, 1, 0.25, 0.2, 0.25,
          0.004);
    }
    // After the reunion, with the switch staged, the last lamp is raised to stage 2.
    if (h.kind != HousePiece.Kind.GUILBERTE || !afterReunion(p)) {
      return;
    }
    class_2680 sw = w.method_8320(HouseRooms.pos(f, GuiHousePlan.SWITCH));
    // The lamp at index 3 of LAMPS is the last lamp, the one raised to stage 2.
    class_2338 last = HouseRooms.pos(f, GuiHousePlan.LAMPS[3]);
    class_2680 l = w.method_8320(last);
    if (sw.method_27852(HousePropBlocks.SWITCH) && sw.method_11654(HousePropBlocks.Wall1.STAGE) >= 1
        && l.method_27852(HousePropBlocks.LAMP) && l.method_11654(HousePropBlocks.Lamp.STAGE) < 2
        && !playing(p)) { // not while a memory is playing
      // Flag 2 sends the change to clients without neighbour updates.
      w.method_8652(last, l.method_11657(HousePropBlocks.Lamp.STAGE, 2), 2);
    }
  }

  /** Use of a house prop block. */
  static void onUse(class_3222 p, class_2248 b, class_2680 state, class_2338 pos) {
    class_3218 w = p.method_51469();
    LoreState s = LoreServer.state(p);
    if (b == HousePropBlocks.ROD) {
      // The note once staged; the rod is given once, after its memory is lived.
      if (state.method_11654(HousePropBlocks.Wall2.STAGE) >= 2) {
        p.method_7353(class_2561.method_43471("penumbra.house.rod.note")
            .method_27695(class_124.field_1080, class_124.field_1056), true);
      }
      // The rod needs houseMemories bit 4. Setting ROD_TAKEN before giving the item makes the rod
      // a one-time gift, while the note is still shown on every use.
      if ((s.houseMemories & 4) == 0 || (s.seen & ROD_TAKEN) != 0) {
        return;
      }
      s.seen |= ROD_TAKEN;
      p.setAttached(LoreServer.STATE, s);
      LoreServer.giveOrDrop(p, List.of(HouseMemoryItems.rod()));
      w.method_8396(null, pos, class_3417.field_14770, class_3419.field_15245, 0.8F, 1F);
      PenumbraMain.LOG.info("Penumbra[casa] {} pegou a Vara do Gui", p.method_5477().getString());
    } else if (b == HousePropBlocks.MAP) {
      // The map needs houseMemories bit 8. Until the map is taken, the legend note is not shown.
      if ((s.houseMemories & 8) == 0 || (s.seen & MAP_TAKEN) != 0) {
        if (state.method_11654(HousePropBlocks.MapPart.STAGE) >= 4) {
          p.method_7353(class_2561.method_43471("penumbra.house.map.legend")
              .method_27695(class_124.field_1080, class_124.field_1056), true);
        }
        return;
      }
      s.seen |= MAP_TAKEN;
      p.setAttached(LoreServer.STATE, s);
      LoreServer.giveOrDrop(p, List.of(new class_1799(HouseMemoryItems.CAVE_MAP)));
      w.method_8396(null, pos, class_3417.field_17481, class_3419.field_15245, 0.8F, 1F);
      PenumbraMain.LOG.info("Penumbra[casa] {} pegou o Mapa da caverna do Gui",
          p.method_5477().getString());
    } else if (b == HousePropBlocks.SWITCH) {
      if (state.method_11654(HousePropBlocks.Wall1.STAGE) < 1) {
        return; // Switch not staged yet.
      }
      p.method_7353(class_2561.method_43471("penumbra.house.switch.note")
          .method_27695(class_124.field_1080, class_124.field_1056), true);
      pullSwitch(p, w, pos);
    } else if (b == HousePropBlocks.ROPE) {
      if (state.method_11654(HousePropBlocks.Wall3.STAGE) >= 3) {
        p.method_7353(class_2561.method_43471("penumbra.house.rope.note")
            .method_27695(class_124.field_1080, class_124.field_1056), true);
      }
    } else if (b == HousePropBlocks.BEAM) {
      p.method_7353(class_2561.method_43471("penumbra.house.beam.note")
          .method_27695(class_124.field_1080, class_124.field_1056), true);
    }
  }

  /**
   * Pulls the switch of a Guilberte house. Before the reunion the lamps only spark; after it they light one by one.
   */
  static void pullSwitch(class_3222 p, class_3218 w, class_2338 pos) {
    HousePiece h = StructureServer.pieceAt(w, pos);
    if (h == null || h.kind != HousePiece.Kind.GUILBERTE) {
      return;
    }
    MemoryProps.Frame f = HouseRooms.frame(h);
    List<class_2338> lamps = new ArrayList<>();
    for (int[] c : GuiHousePlan.LAMPS) {
      lamps.add(HouseRooms.pos(f, c));
    }
    LoreState s = LoreServer.state(p);
    w.method_8396(null, pos, LoreServer.own("house_switch_clunk"), class_3419.field_15245, 1F, 1F);
    // Already lit: nothing more happens.
    if (HouseRooms.lit(w, HouseRooms.Place.of(h))) {
      return;
    }
    if (!afterReunion(p)) {
      w.method_8396(null, lamps.get(1), LoreServer.own("house_lamp_fizzle"), class_3419.field_15245, 1F, 1F);
      // Only the lamps at indices 0 to 2 spark; the last lamp stays untouched before the reunion.
      for (int i = 0; i < 3; i++) { // The first three lamps only spark.
        class_243 c = class_243.method_24953(lamps.get(i));
        w.method_14199(class_2398.field_29644, c.field_1352, c.field_1351, c.field_1350, 6, 0.15, 0.15, 0.15, 0.02);
        w.method_14199(new class_2390(new Vector3f(1F, 0.85F, 0.45F), 0.8F),
            c.field_1352, c.field_1351, c.field_1350, 4, 0.1, 0.1, 0.1, 0.0);
      }
      // Seen bit 0x400000 makes the journal event fire once per player.
      if ((s.seen & 0x400000) == 0) {
        LoreServer.see(p, 0x400000);
        LoreServer.event(p, LoreEvent.JOURNAL, p.method_33571(), 0);
      }
      return;
    }
    // After the reunion: raise the last lamp, then light the lamps in sequence.
    class_2680 last = w.method_8320(lamps.get(3));
    if (last.method_27852(HousePropBlocks.LAMP) && last.method_11654(HousePropBlocks.Lamp.STAGE) < 2) {
      w.method_8652(lamps.get(3), last.method_11657(HousePropBlocks.Lamp.STAGE, 2), 2);
    }
    // The start is this class's tick at the moment of the pull; stepLighting measures each lamp's
    // delay from it.
    LIGHTING.add(new Lighting(w, lamps, tick));
    w.method_8396(null, lamps.get(1), LoreServer.own("house_lamps_on"), class_3419.field_15245, 1F, 1F);
    PenumbraMain.LOG.info("Penumbra[casa] {} acendeu as lâmpadas do Tom", p.method_5477().getString());
    // Players within 24 blocks get the lamp hint once.
    for (class_3222 o : w.method_18456()) {
      // This is a squared distance, 24 blocks. Bit 0x800000 limits the hint to once per player.
      if (o.method_5707(class_243.method_24953(pos)) > 24 * 24) {
        continue;
      }
      LoreState os = LoreServer.state(o);
      if ((os.seen & 0x800000) != 0) {
        continue;
      }
      LoreServer.see(o, 0x800000);
      LoreServer.event(o, LoreEvent.JOURNAL, o.method_33571(), 0);
    }
  }

  private static void stepLighting() {
    LIGHTING.removeIf(l -> {
      long dt = tick - l.start();
      for (int i = 0; i < l.lamps().size(); i++) {
        // Lamp i lights when dt equals 10 * i. For example, the lamp at index 3 lights at dt = 30.
        if (dt == 10L * i) { // one lamp every half second
          class_2338 at = l.lamps().get(i);
          class_2680 s = l.w().method_8320(at);
          if (s.method_27852(HousePropBlocks.LAMP)) {
            // Flag 3 causes a block update and sends the change to clients. The stage is raised to
            // at least 1, and a stage of 2 is kept.
            l.w().method_8652(at, s.method_11657(HousePropBlocks.Lamp.LIT, true)
                .method_11657(HousePropBlocks.Lamp.STAGE, Math.max(1, s.method_11654(HousePropBlocks.Lamp.STAGE))), 3);
            class_243 c = class_243.method_24953(at);
            l.w().method_14199(class_2398.field_28479, c.field_1352, c.field_1351, c.field_1350, 8, 0.2, 0.2, 0.2,
                0.01);
            l.w().method_8396(null, at, class_3417.field_46934, class_3419.field_15245, 0.4F, 1.2F);
          }
        }
      }
      // An entry is dropped once dt passes the last lamp's delay slot. With four lamps that
      // happens at dt = 41.
      return dt > 10L * l.lamps().size();
    });
  }

  /**
   * Where {@link #force} places the player for each memory, as a cell of the house plan.
   */
  static final int[][] VIEW = {
      { 8, 1, 8 },
      { 4, 1, 9 },
      { 6, 1, -4 },
      { 4, 11, 4 },
      { 4, 11, 4 },
      { 13, 5, 7 },
  };
  /** Where the player looks for each memory, in house plan coordinates (see {@link #VIEW}). */
  static final double[][] LOOK_AT = {
      { 6.5, 2.4, 5.0 },
      { 7.0, 3.2, 7.5 },
      { 6.5, 1.3, 1.0 },
      { 3.0, 12.6, 7.6 },
      { 7.2, 12.0, 3.5 },
      { 12.0, 10.5, 1.5 },
  };

  /**
   * Plays memory <code>index</code> for <code>p</code> regardless of triggers and truce, as a replay when it was already lived. Outside a house of the right kind, a test house is built around the player first.
   */
  static boolean force(class_3222 p, int index) {
    HouseMemories.Scene sc = HouseMemories.scene(index);
    // Any playing memory is stopped first, so its driven props are reverted before a new Playing
    // replaces the entry.
    stop(p, true); // any memory already playing ends
    class_3218 w = p.method_51469();
    HousePiece.Kind kind = sc.house() == HouseEchoes.House.TOM ? HousePiece.Kind.TOM : HousePiece.Kind.GUILBERTE;
    HousePiece h = StructureServer.pieceAt(w, p.method_24515());
    if (h == null || h.kind != kind) {
      h = buildAround(p, kind, VIEW[index]);
    }
    if (h == null) {
      return false;
    }
    MemoryProps.Frame f = HouseRooms.frame(h);
    class_2338 v = HouseRooms.pos(f, VIEW[index]);
    // The player is placed at the bottom center of the view cell.
    class_243 at = class_243.method_24955(v);
    class_243 look = HouseRooms.point(f, LOOK_AT[index]);
    p.field_13987.method_14363(at.field_1352, at.field_1351, at.field_1350, SceneKit.yawTo(at, look),
        (float) -Math.toDegrees(Math.atan2(look.field_1351 - (at.field_1351 + 1.62),
            Math.hypot(look.field_1352 - at.field_1352, look.field_1350 - at.field_1350))));
    // An already lived memory is forced as a replay, so it never drives the real props or sets the
    // bit again.
    boolean lived = (LoreServer.state(p).houseMemories & sc.bit()) != 0;
    start(p, h, sc, lived);
    return true;
  }

  /**
   * Builds a test house around <code>p</code> so that the plan cell <code>view</code> lands at the player's position, facing the player, and records it in {@code StructureServer.TEST_HOUSES}.
   */
  static HousePiece buildAround(class_3222 p, HousePiece.Kind kind, int[] view) {
    class_3218 w = p.method_51469();
    // The house faces opposite to the player's facing, so it faces the player.
    class_2350 f = p.method_5735().method_10153();
    class_2338 at = p.method_24515();
    // The floor height is chosen so the view cell lands at the player's feet. For example, with
    // ground() 0, the view cell {4, 11, 4} and feet at y 64, ground = 64 - 1 - 10 = 53.
    int ground = at.method_10264() - 1 - (view[1] - 1 - kind.ground()); // Floor height that puts the view cell at the player's feet.
    HousePiece h = new HousePiece(kind, w.method_8409().method_43055(), 0, ground, 0, f);
    class_2338 v = h.world(view);
    // Only x and z are shifted; the height comes from the ground computed above.
    h.method_14922(at.method_10263() - v.method_10263(), 0, at.method_10260() - v.method_10260());
    h.method_14931(w, w.method_27056(), w.method_14178().method_12129(), w.method_8409(),
        class_3341.method_14665(), new class_1923(at), at);
    StructureServer.TEST_HOUSES.add(h);
    PenumbraMain.LOG.info("Penumbra[casa] casa {} de teste construída em volta de {} ({})",
        kind.id, p.method_5477().getString(), at.method_23854());
    return h;
  }

  /** Pulls the switch of the Guilberte house the player stands in (for commands). */
  static void pullNearest(class_3222 p) {
    HousePiece h = StructureServer.pieceAt(p.method_51469(), p.method_24515());
    if (h == null || h.kind != HousePiece.Kind.GUILBERTE) {
      p.method_43496(class_2561.method_43470("Penumbra: nenhuma casa do Guilberte aqui."));
      return;
    }
    class_2338 sw = HouseRooms.pos(HouseRooms.frame(h), GuiHousePlan.SWITCH);
    class_2680 st = p.method_51469().method_8320(sw);
    if (st.method_27852(HousePropBlocks.SWITCH)) {
      onUse(p, HousePropBlocks.SWITCH, st, sw);
    }
  }

  /** Diagnostic: which memories the player has lived and which one is playing. */
  static String describe(class_3222 p) {
    Playing pl = PLAYING.get(p.method_5667());
    int lived = LoreServer.state(p).houseMemories;
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < 6; i++) {
      b.append((lived & 1 << i) != 0 ? HouseMemories.IDS[i] : "-").append(' ');
    }
    if (pl != null) {
      // t counts ticks, so t / 20 gives whole seconds.
      b.append(String.format(Locale.ROOT, "(tocando %s %ds)", pl.sc.id(), pl.t / 20));
    }
    return b.toString().trim();
  }
}

package com.obnonex.director;

import com.obnonex.PenumbraMain;
import com.obnonex.core.EnvContext;
import com.obnonex.core.FakeMobs;
import com.obnonex.core.lore.StoryGate;
import com.obnonex.sanity.SanityServer;
import com.obnonex.world.PenumbraWorldData;

import java.util.Random;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Shows fake mobs to a single player's client, server-authoritative, and tells
 * whether any could fit where the player stands. Which mob fits a spot is pure
 * data and lives in {@link FakeMobs}; this class only reads the player's spot
 * and the story mode.
 */
public final class FakeMobServer {

    private FakeMobServer() {}
    /**
     * One stream shared by all players, unlike the director's per-player streams.
     */
    private static final Random RND = new Random();

    /** Where the player stands, as {@link FakeMobs} reads it. */
    static FakeMobs.Where where(class_3222 p) {
        class_3218 w = p.method_51469();
        FakeMobs.Where at = new FakeMobs.Where();
        // The three dimension flags are exclusive; in any other dimension all three stay false.
        at.overworld = w.method_27983() == class_1937.field_25179;
        at.nether = w.method_27983() == class_1937.field_25180;
        at.end = w.method_27983() == class_1937.field_25181;
        class_2338 eye = class_2338.method_49638(p.method_33571());
        boolean sky = w.method_8597().comp_642();
        at.night = sky && w.method_23886();
        // Unlike the director's cave test, being in the nether does not count as a cave here.
        at.cave = (SanityServer.contextFlags(p) & EnvContext.UNDERGROUND) != 0
                || (sky && !w.method_8311(eye) && p.method_23318() < w.method_8615() - 8);
        at.light = w.method_22339(eye);
        at.ceiling = !w.method_8311(eye);
        class_243 back = ScareServer.behind(p, 2.0);
        // Samples the block half a block below foot height, two blocks behind the player.
        at.floorBehind = !w.method_8320(class_2338.method_49637(back.field_1352, p.method_23318() - 0.5,
                back.field_1350)).method_26215();
        return at;
    }

    /** Whether any fake mob could appear where the player stands now. */
    public static boolean fits(class_3222 p) {
        // False before reading the spot when the mode or the hallucinations setting rules fake
        // mobs out.
        if (!StoryGate.terrorExtras(PenumbraWorldData.mode()) || !PenumbraMain.config().hallucinations) return false;
        FakeMobs.Where at = where(p);
        for (FakeMobs.Mob m : FakeMobs.Mob.values()) if (FakeMobs.viable(m, at)) return true;
        return false;
    }

    /**
     * Shows one fake mob to the player, or returns why it could not. It does not
     * spend director budget.
     */
    public static String run(class_3222 p) {
        // Null means a mob was shown; any string is the reason it was not.
        if (!StoryGate.terrorExtras(PenumbraWorldData.mode())) return "só no Só Terror";
        FakeMobs.Mob m = FakeMobs.pick(RND, where(p));
        if (m == null) return "nenhum bicho cabe aqui";
        // When the send fails, the reason is returned and nothing is logged.
        if (!HorrorFxServer.send(p, m.fx, 0.7f)) return "cliente sem o Penumbra";
        ScareServer.log(p, "bicho: " + m.id() + " (só na cabeça dele)");
        return null;
    }
}

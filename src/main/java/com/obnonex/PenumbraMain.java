/*
 * Sets up the server side when Fabric runs onInitialize: it loads tuning from penumbra.json in the
 * loader's config directory, then registers payloads, entity types and the server handlers for
 * each feature in a fixed order. The tuning lives in one volatile static field that config()
 * returns and setConfig replaces wholesale, so any thread reading it sees either the old or the
 * new object, never a mix of fields.
 */
package com.obnonex;

import com.obnonex.core.PenumbraConfig;
import com.obnonex.crawler.CrawlerEntity;
import com.obnonex.crawler.CrawlerServer;
import com.obnonex.director.BlinkServer;
import com.obnonex.director.DisturbanceServer;
import com.obnonex.director.DoppelServer;
import com.obnonex.director.DreadDirector;
import com.obnonex.director.FearServer;
import com.obnonex.director.GroupServer;
import com.obnonex.director.JumpscareServer;
import com.obnonex.director.NightmareServer;
import com.obnonex.director.PerfServer;
import com.obnonex.director.PrankCommand;
import com.obnonex.director.ScareServer;
import com.obnonex.director.SurviveServer;
import com.obnonex.director.TomAmbushServer;
import com.obnonex.director.TomHomeServer;
import com.obnonex.director.UnexpectedServer;
import com.obnonex.glimpse.GlimpseEntity;
import com.obnonex.glimpse.GlimpseServer;
import com.obnonex.lore.KevClingServer;
import com.obnonex.lore.LoreServer;
import com.obnonex.net.NightPayloads;
import com.obnonex.net.PenumbraPayloads;
import com.obnonex.sanity.SanityServer;
import com.obnonex.showcase.ShowcaseServer;
import com.obnonex.world.ModeServer;
import com.obnonex.world.PenumbraWorldData;

import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Server-side entry point: config, networking, entities and the director. */
public final class PenumbraMain implements ModInitializer {

    public static final Logger LOG = LoggerFactory.getLogger("Penumbra");

    /**
     * Starts as a default instance, so config() returns usable tuning even before onInitialize has
     * loaded the file.
     */
    private static volatile PenumbraConfig config = new PenumbraConfig();

    @Override
    public void onInitialize() {
        // Loaded before any register call, so anything those calls read through config() already
        // holds the file's values rather than the defaults.
        config = PenumbraConfig.load(configPath());
        PenumbraPayloads.register();
        SanityServer.register();
        PerfServer.register();
        // Each entity type is registered just before the server handler of the same feature, here
        // and for the crawler below.
        GlimpseEntity.register();
        GlimpseServer.register();
        CrawlerEntity.register();
        CrawlerServer.register();
        BlinkServer.register();
        DreadDirector.register();
        FearServer.register();
        ScareServer.register();
        GroupServer.register();
        PrankCommand.register();
        JumpscareServer.register();
        TomHomeServer.register();
        UnexpectedServer.register();
        DoppelServer.register();
        TomAmbushServer.register();
        DisturbanceServer.register();
        LoreServer.register();
        KevClingServer.register();
        ShowcaseServer.register();
        PenumbraWorldData.register();
        ModeServer.register();
        NightPayloads.register();
        NightmareServer.register();
        SurviveServer.register();
    }

    public static Path configPath() {
        // Resolved fresh on each call from the loader's config directory; the file need not exist
        // yet.
        return FabricLoader.getInstance().getConfigDir().resolve("penumbra.json");
    }

    /** Current tuning. */
    public static PenumbraConfig config() {
        return config;
    }

    public static void setConfig(PenumbraConfig c) {
        // Swaps the reference only, so a reader holding the previous object keeps seeing its old
        // values.
        config = c;
    }
}

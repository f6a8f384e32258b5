/*
 * Sets up everything the mod does on the client when it starts. It loads the shared config first.
 * It then wraps each per-tick handler and world-render hook in a PerfClient timer, draws the mod's
 * HUD layers in one fixed order, and connects server packets to the client subsystems. It also
 * registers the model layers, entity renderers, shader reload listener and client commands. The
 * subsystems held in static fields are created once at class load, and the handlers, packet
 * receivers and public accessors all share those same instances. Config reads and writes go
 * through PenumbraMain, so client and common code see a single config object.
 */
package com.obnonex.client;

import com.obnonex.PenumbraMain;
import com.obnonex.client.rig.KailanRig;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.core.Perf;
import com.obnonex.core.SanityBand;
import com.obnonex.core.lore.LoreBookData;
import com.obnonex.crawler.CrawlerEntity;
import com.obnonex.glimpse.GlimpseEntity;
import com.obnonex.lore.DiaryItem;
import com.obnonex.lore.HousePropBlocks;
import com.obnonex.lore.LoreBookItem;
import com.obnonex.lore.LoreContent;
import com.obnonex.lore.MemoryMapItem;
import com.obnonex.lore.MemoryPropBlocks;
import com.obnonex.net.PenumbraPayloads;

import java.io.IOException;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.client.player.ClientPlayerBlockBreakEvents;
import net.fabricmc.fabric.api.object.builder.v1.client.model.FabricModelPredicateProviderRegistry;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_332;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ponto de entrada do cliente: registra tiques, renderizadores, pacotes,
 * camadas de modelo e comandos.
 */
public final class PenumbraClient implements ClientModInitializer {

    public static final String MOD_ID = "penumbra";
    public static final Logger LOG = LoggerFactory.getLogger("Penumbra");

    /**
     * One instance of each stateful client subsystem, created when the class loads. Tick handlers,
     * packet receivers and the HUD callback all use these same objects, so state set by a packet
     * is what the next tick or frame reads.
     */
    private static final OverlayRenderer OVERLAY   = new OverlayRenderer();
    private static final CrtRenderer                   CRT       = new CrtRenderer();
    private static final CaveAudioDirector             AUDIO     = new CaveAudioDirector();
    private static final SanityClient                  SANITY    = new SanityClient();
    private static final GlimpseClient                 GLIMPSE   = new GlimpseClient();
    private static final CrawlerClient                 CRAWLER   = new CrawlerClient();
    private static final LoreClient                    LORE      = new LoreClient();
    private static final StoryClient                   STORY     = new StoryClient();

    @Override
    public void onInitializeClient() {
        // Runs before any handler is registered, so the config that config() returns is already
        // loaded from disk when the first tick or frame fires.
        reloadConfig();
        // Todos os tiques e renderizadores ficam cronometrados.
        PerfClient.register();

        // Each PerfClient.tick wrapper creates its own named Perf stat, so every subsystem's tick
        // time is reported separately. While CutsceneMixer reports muting, the cave audio tick is
        // skipped entirely rather than run quietly.
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("CaveAudio", mc -> {
            if (!CutsceneMixer.muting()) AUDIO.onTick(mc);
        }));
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("SanityClient", SANITY::onTick));
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("AtmosphereClient", AtmosphereClient::onTick));
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("HallucinationClient", HallucinationClient::onTick));
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("DarkSightClient", DarkSightClient::onTick));
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("LightFx", LightFx::onTick));
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("ScareChoreoClient", ScareChoreoClient::onTick));
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("DreadClient", DreadClient::onTick));
        UnreliableClient.register();
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("UnexpectedClient", UnexpectedClient::onTick));
        // Block breaks are passed to UnexpectedClient with only the world and position; the player
        // and block state are dropped.
        ClientPlayerBlockBreakEvents.AFTER.register((world, player, pos, state) ->
                UnexpectedClient.onBlockBroken(world, pos));
        // World-render hooks go through PerfClient.world, which adds their time to the single
        // WORLD total instead of a per-hook stat.
        WorldRenderEvents.END.register(ctx -> PerfClient.world(UnexpectedClient::onFrame));
        // Durante o silêncio de uma cena, o tique do glimpse fica parado.
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("GlimpseClient", mc -> {
            if (!CutsceneMixer.muting()) GLIMPSE.onTick(mc);
        }));
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("CrawlerClient", CRAWLER::onTick));
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("LoreClient", LORE::onTick));
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("StoryClient", STORY::onTick));

        StoryClient.registerKey();
        // The item classes only hold callbacks, and they are filled in here. This wires the diary
        // and lore book to client screens once the client is running.
        DiaryItem.openScreen = STORY::openJournal;
        LoreBookItem.openScreen = LoreBookScreen::open;
        // Folha caída, puxador e móveis da casa usam a camada cutout.
        BlockRenderLayerMap.INSTANCE.putBlock(
                LoreContent.LOOSE_PAGE, class_1921.method_23581());
        // Cutout render layer, as for the loose page above.
        BlockRenderLayerMap.INSTANCE.putBlock(
                MemoryPropBlocks.PULLER, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlocks(
                class_1921.method_23581(),
                HousePropBlocks.all());
        // Predicado "pagina": 1 quando o livro é uma folha avulsa.
        FabricModelPredicateProviderRegistry.register(
                LoreBookItem.ITEM,
                class_2960.method_60655(MOD_ID, "pagina"),
                (stack, world, entity, seed) -> LoreBookData
                        .isLoosePage(stack.method_57824(LoreBookItem.BOOK))
                        ? 1.0f : 0.0f);
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("CutsceneClient", CutsceneClient::onTick));
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("Chapter2Client", Chapter2Client::onTick));
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("Chapter3Client", Chapter3Client::onTick));
        // Chapter 3, Chapter 2 and house-memory scenes all draw at AFTER_ENTITIES, in the order
        // they are registered. Each gets the matrix stack, vertex consumers, camera position and
        // the partial tick from tickCounter.method_60637(false).
        WorldRenderEvents.AFTER_ENTITIES.register(ctx ->
                PerfClient.world(() -> Chapter3Client.renderWorld(
                ctx.matrixStack(), ctx.consumers(), ctx.camera().method_19326(),
                ctx.tickCounter().method_60637(false))));
        // FreezeGrey draws at LAST, after the entity-stage scene drawing has already happened in
        // the same frame.
        WorldRenderEvents.LAST.register(ctx ->
                PerfClient.world(() -> FreezeGrey.onLast(
                ctx.matrixStack(), ctx.camera().method_19326(),
                ctx.tickCounter().method_60637(false))));
        WorldRenderEvents.AFTER_ENTITIES.register(ctx ->
                PerfClient.world(() -> Chapter2Client.renderWorld(
                ctx.matrixStack(), ctx.consumers(), ctx.camera().method_19326(),
                ctx.tickCounter().method_60637(false))));
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("HouseMemoryClient", HouseMemoryClient::onTick));
        WorldRenderEvents.AFTER_ENTITIES.register(ctx ->
                PerfClient.world(() -> HouseMemoryClient.renderWorld(
                ctx.matrixStack(), ctx.consumers(), ctx.camera().method_19326(),
                ctx.tickCounter().method_60637(false))));
        // Mapa de Traços: clique direito abre a tela do mapa.
        MemoryMapItem.openScreen =
                st -> class_310.method_1551().method_1507(
                        new MemoryMapScreen(st));
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("TensionClient", TensionClient::onTick));
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("JumpscareClient", JumpscareClient::onTick));
        // BlinkClient registers its own hooks and also gets a timed tick; DoppelClient only
        // registers its own hooks.
        BlinkClient.register();
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("BlinkClient", BlinkClient::onTick));
        DoppelClient.register();
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("FakeMobsClient", FakeMobsClient::onTick));
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("TensionAmbience", TensionAmbience::onTick));
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("CutsceneMixer", CutsceneMixer::onTick));
        SelfTest.register();
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("ShowcaseClient", ShowcaseClient::onTick));
        // Showcase status from the server updates ShowcaseClient, and ShowcaseClient.running()
        // decides whether its HUD is drawn below.
        ClientPlayNetworking.registerGlobalReceiver(
                PenumbraPayloads.ShowcaseStatus.ID,
                (p, ctx) -> ShowcaseClient.onStatus(p));
        // O HUD do showcase é desenhado também por cima de qualquer tela aberta.
        ScreenEvents.AFTER_INIT.register((client, screen, sw, sh) ->
                ScreenEvents.afterRender(screen)
                        .register((sc, ctx, mx, my, d) -> {
                            if (ShowcaseClient.running()) {
                                ShowcaseClient.renderHud(ctx);
                            }
                        }));
        ClientPlayNetworking.registerGlobalReceiver(
                PenumbraPayloads.Cutscene.ID,
                (p, ctx) -> CutsceneClient.onPacket(p));
        ClientPlayNetworking.registerGlobalReceiver(
                PenumbraPayloads.LoreSync.ID,
                (p, ctx) -> LORE.onSync(p));
        GroupClient.register();
        ModeClient.register();
        NightmareClient.register();
        SurviveClient.register();
        // HUD do mod: as camadas de z 0 primeiro, depois as de z alto (6700, 6850, 6900, 7000).
        HudRenderCallback.EVENT.register((ctx, counter) -> {
            long t0 = Perf.begin();
            drawSanityIndicator(ctx);
            STORY.renderHud(ctx);
            LORE.renderHud(ctx);
            OVERLAY.render(ctx);
            CamcorderHud.render(ctx);
            CutsceneClient.renderLine(ctx);
            KevClingClient.renderHands(ctx);
            BlinkClient.render(ctx);
            HallucinationClient.renderHud(ctx);
            Chapter2Client.renderHud(ctx);
            Chapter3Client.renderHud(ctx);
            HouseMemoryClient.renderHud(ctx);
            if (ShowcaseClient.running()) {
                ShowcaseClient.renderHud(ctx);
            }
            // Gets the same partial tick value the world hooks use, so jumpscare animation can
            // move between ticks.
            JumpscareClient.renderUnder(ctx, counter.method_60637(false));
            NightmareClient.render(ctx);
            SurviveClient.render(ctx);
            STORY.renderCards(ctx);
            JumpscareClient.render(ctx);
            PerfClient.HUD.end(t0);
        });
        // Two command callbacks are registered, this one and PenumbraCommands near the end; both
        // add to the same dispatcher.
        ClientCommandRegistrationCallback.EVENT.register(
                (dispatcher, access) -> NightCommands.register(dispatcher));
        ClientPlayNetworking.registerGlobalReceiver(
                PenumbraPayloads.LoreEvent.ID,
                (p, ctx) -> LORE.onEvent(p));
        // Each layer is paired with the function that builds its textured model data. Renderers
        // that bake these layers need them registered.
        EntityModelLayerRegistry.registerModelLayer(
                LoreModels.KEV,
                LoreModels.Kev::texturedModelData);
        EntityModelLayerRegistry.registerModelLayer(
                LoreModels.DEAN,
                LoreModels.Dean::texturedModelData);
        EntityModelLayerRegistry.registerModelLayer(
                LoreModels.KAILAN,
                LoreModels.Kailan::texturedModelData);
        EntityRendererRegistry.register(
                LoreContent.TOM,
                LoreRenderers.Tom::new);
        EntityRendererRegistry.register(
                LoreContent.KEV,
                LoreRenderers.Kev::new);
        // KevClingClient registers its own hooks; its hands are drawn in the HUD pass above.
        KevClingClient.register();
        EntityRendererRegistry.register(
                LoreContent.DEAN,
                LoreRenderers.Dean::new);
        EntityRendererRegistry.register(
                LoreContent.KAILAN,
                KailanRenderer::new);
        EntityModelLayerRegistry.registerModelLayer(
                KailanRig.LAYER,
                KailanBody::texturedModelData);
        EntityModelLayerRegistry.registerModelLayer(
                KailanRig.HALO,
                KailanBody::halo);

        ClientPlayNetworking.registerGlobalReceiver(
                PenumbraPayloads.CrawlerEvent.ID,
                (p, ctx) -> CRAWLER.onEvent(p));
        ClientPlayNetworking.registerGlobalReceiver(
                PenumbraPayloads.SanitySync.ID,
                (p, ctx) -> SANITY.onSync(p));
        ClientPlayNetworking.registerGlobalReceiver(
                PenumbraPayloads.HorrorFxPayload.ID,
                (p, ctx) -> HorrorFx.fromServer(p.type(), p.intensity()));
        ClientPlayNetworking.registerGlobalReceiver(
                PenumbraPayloads.GlimpseCue.ID,
                (p, ctx) -> GLIMPSE.onCue(p));

        EntityModelLayerRegistry.registerModelLayer(
                GlimpseModel.LAYER,
                GlimpseModel::texturedModelData);
        EntityModelLayerRegistry.registerModelLayer(
                HumanFormModel.LAYER,
                HumanFormModel::texturedModelData);
        // HALO and HALO_WIDE are built from the same halo function, with sizes 0.45 and 1.1.
        EntityModelLayerRegistry.registerModelLayer(
                HumanFormModel.HALO,
                () -> HumanFormModel.halo(0.45f));
        EntityModelLayerRegistry.registerModelLayer(
                HumanFormModel.HALO_WIDE,
                () -> HumanFormModel.halo(1.1f));
        EntityRendererRegistry.register(
                GlimpseEntity.TYPE,
                GlimpseRenderer::new);

        EntityModelLayerRegistry.registerModelLayer(
                CrawlerModel.LAYER,
                CrawlerModel::texturedModelData);
        EntityRendererRegistry.register(
                CrawlerEntity.TYPE,
                CrawlerRenderer::new);
        // A cada recarga de recursos, o CRT e o FreezeGrey recarregam seus shaders.
        ResourceManagerHelper.get(
                        class_3264.field_14188)
                .registerReloadListener(new SimpleSynchronousResourceReloadListener() {
                    @Override
                    public class_2960 getFabricId() {
                        return class_2960.method_60655(MOD_ID, "crt_shader");
                    }
                    @Override
                    public void method_14491(class_3300 manager) {
                        CRT.requestReload();
                        FreezeGrey.reload();
                    }
                });

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) ->
                PenumbraCommands.register(dispatcher));
        // Logs the resolved config path so users can find the file.
        LOG.info("Penumbra carregado (config em {})", configPath());
    }

    /**
     * Resolves penumbra.json inside Fabric's config directory; the same path is used for both
     * loading and saving.
     */
    public static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("penumbra.json");
    }

    /**
     * No client-side copy is kept; each call returns PenumbraMain's current config, so a setConfig
     * or reloadConfig shows up at once.
     */
    public static PenumbraConfig config() { return PenumbraMain.config(); }

    /** Recarrega do disco e aplica a configuração. */
    public static void reloadConfig() {
        // The loaded config is installed even when broken is set, so the game runs on its values
        // while the file on disk is left as it is.
        PenumbraConfig cfg = PenumbraConfig.load(configPath());
        PenumbraMain.setConfig(cfg);
        if (cfg.broken) {
            // Nunca regravar em cima de um JSON corrompido.
            LOG.warn("Penumbra: {} está com erro de JSON; usando padrões (o arquivo não foi alterado)", configPath());
        } else {
            try {
                cfg.save(configPath()); // regrava o arquivo com os valores carregados
            } catch (IOException e) {
                // A failed save is only logged; the loaded config stays in place and the music
                // setting is still applied.
                LOG.warn("Penumbra: não consegui salvar {}: {}", configPath(), e.toString());
            }
        }
        applyMusicSetting();
    }

    /** Salva uma config já alterada. */
    public static void setConfig(PenumbraConfig cfg) {
        // The sanitized config becomes the live one before saving, so a failed write still leaves
        // it active for this session.
        PenumbraMain.setConfig(cfg.sanitize());
        try {
            cfg.save(configPath());
        } catch (IOException e) {
            LOG.warn("Penumbra: não consegui salvar {}: {}", configPath(), e.toString());
        }
        applyMusicSetting();
    }

    /** Com cancelMusic ligado, para a música que estiver tocando. */
    private static void applyMusicSetting() {
        // The client instance may not exist yet, and the music call is handed to execute so it
        // runs on the client thread. With cancelMusic off, nothing is done and music already
        // playing is left alone.
        class_310 mc = class_310.method_1551();
        if (mc != null && config().cancelMusic && mc.method_1538() != null) {
            mc.execute(() -> mc.method_1538().method_4859());
        }
    }

    public static OverlayRenderer overlay() { return OVERLAY; }
    /** Efeito de tubo de TV. Análogo a {@link #overlay()}. */
    public static CrtRenderer crt() { return CRT; }
    public static CaveAudioDirector audio() { return AUDIO; }

    /**
     * Marcadorzinho de sanidade do jogador local no canto do HUD: fica mais
     * opaco e mais escuro conforme a pressão da sanidade sobe.
     */
    public static void drawSanityIndicator(class_332 ctx) {
        PenumbraConfig cfg = config();
        // Nothing is drawn when the indicator or sanity is turned off in config, or before
        // SanityClient knows a value.
        if (!cfg.sanityIndicator || !cfg.sanityEnabled || !SANITY.known()) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1690.field_1842) return; // F1: HUD oculto
        // Alpha and grey level are linear in pressure p. With p = 0: alpha 40, grey 170, color
        // 0x28AAAAAA, faint and light. With p = 0.5: alpha 100, grey 125. With p = 1: alpha 160,
        // grey 80, color 0xA0505050.
        double p = SanityBand.pressure(SANITY.value());
        int a = (int) Math.round(40 + 120 * p);
        int g = (int) Math.round(170 - 90 * p);
        // The same value in the red, green and blue bytes keeps the marker grey, with only alpha
        // and brightness changing.
        int col = (a << 24) | (g << 16) | (g << 8) | g;
        // Fills a 3-pixel square from (3,3) to (6,6) in the top-left corner.
        ctx.method_25294(3, 3, 6, 6, col);
    }

    /**
     * Like the other accessors, returns the same instance that the handlers registered above use.
     */
    public static SanityClient sanity() { return SANITY; }

    public static GlimpseClient glimpse() { return GLIMPSE; }
    public static CrawlerClient crawler() { return CRAWLER; }

    public static LoreClient lore() { return LORE; }
    public static StoryClient story() { return STORY; }

}

// Part of the console host that stands in for the game launcher (see README); not Minecraft.
package host;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.client.player.ClientPlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1074;
import net.minecraft.class_1132;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_364;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import net.minecraft.class_4264;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_5676;
import net.minecraft.class_634;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_8089;
import net.minecraft.class_8710;

/**
 * The client half of the host: Dev's game client (one per process) joined to the integrated server. It runs the
 * "client" entrypoints, keeps the "modmenu" one, carries payloads both ways, and each tick makes the client's world
 * and player follow the server before the client ticks. Lines: client commands, {@code press}, {@code key},
 * {@code config}, {@code set}; the client side of {@code use} and {@code break}.
 */
public final class ClientHost implements ConsoleHost.ClientHalf {
    private static class_310 client;
    private static ModMenuApi modMenu;
    private final ConsoleHost host;

    private ClientHost(ConsoleHost host) {
        this.host = host;
    }

    /** Once per process, after the "main" entrypoints: the client exists, then the "client" entrypoints run. */
    static void launch(FabricLoader loader) {
        client = new class_310(new class_320(ConsoleHost.DEV));
        for (ClientModInitializer m : loader.getEntrypoints("client", ClientModInitializer.class)) m.onInitializeClient();
        List<ModMenuApi> menus = loader.getEntrypoints("modmenu", ModMenuApi.class);
        modMenu = menus.isEmpty() ? null : menus.get(0);
    }

    /** The client leaves any earlier server and is connected to {@code host}'s; payloads go through {@code host}. */
    /** The player whose line the client is running, when it is not Dev. */
    private static class_3222 typing;

    static ClientHost attach(ConsoleHost host) {
        leave();
        class_1132 server = host.server();
        client.connect(server, new class_634(server));
        ClientHost half = new ClientHost(host);
        ClientPlayNetworking.setTransport(new ClientPlayNetworking.Transport() {
            @Override
            public boolean canSend(class_8710.class_9154<?> id) {
                return PayloadTypeRegistry.playC2S().get(id) != null;
            }

            @Override
            public void send(class_8710 payload) {
                class_3222 from = typing != null ? typing : host.player(ConsoleHost.DEV);
                if (from != null) host.payloads().sendToServer(from, payload);
            }
        });
        host.payloads().setClientInbox((player, payload) -> {
            if (isDev(player)) client.execute(() -> ClientPlayNetworking.receive(client, payload));
        });
        return half;
    }

    private static void leave() {
        if (client.method_1562() == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.method_1562(), client);
        client.disconnect();
    }

    private static boolean isDev(class_3222 player) {
        return player != null && ConsoleHost.DEV.equals(player.method_7334().getName());
    }

    public static class_310 client() {
        return client;
    }

    @Override
    public void joined(class_3222 player) {
        if (!isDev(player)) return;
        follow();
        client.field_1761 = new class_636(client);
        ClientCommandManager.createDispatcher(client.field_1687.method_30349());
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.method_1562(), ClientPlayNetworking.getSender(), client);
        client.runTasks();
    }

    @Override
    public void left() {
        leave();
    }

    @Override
    public void tick() {
        follow();
        client.tick();
    }

    /** Between lines a frame goes by: the client catches up with the server and runs its queued tasks. */
    @Override
    public void afterLine() {
        follow();
        client.runTasks();
    }

    /**
     * The client's world views Dev's server world (a new view when Dev changes dimension) and holds Dev's player
     * (a new one after a respawn) and copies of the other players there; all copy their server players.
     */
    private void follow() {
        class_3222 dev = host.player(ConsoleHost.DEV);
        if (dev == null || client.method_1562() == null) return;
        class_3218 sw = dev.method_51469();
        class_638 world = client.field_1687;
        if (world == null || world.getViewed() != sw) {
            if (world != null) world.close();
            world = new class_638(client, sw, dev);
            client.field_1687 = world;
            client.field_1724 = null;
        }
        world.setViewer(dev);
        if (client.field_1724 == null || client.field_1724.getSource() != dev) {
            if (client.field_1724 != null) world.removePlayer(client.field_1724);
            class_746 p = new class_746(client, world, dev.method_7334());
            p.method_5838(dev.method_5628());
            p.mirror(dev);
            p.method_22862();
            world.addPlayer(p);
            client.field_1724 = p;
            client.setCameraEntity(p);
        }
        client.field_1724.mirror(dev);
        List<class_3222> others = new ArrayList<>(sw.method_18456());
        others.remove(dev);
        for (class_742 copy : world.method_18456()) {
            if (copy instanceof class_745 && copy.isCopy() && !others.contains(copy.getSource())) world.removePlayer(copy);
        }
        for (class_3222 o : others) {
            class_742 copy = null;
            for (class_742 c : world.method_18456()) if (c.getSource() == o) copy = c;
            if (copy == null) {
                copy = new class_745(world, o.method_7334());
                copy.method_5838(o.method_5628());
                copy.mirror(o);
                copy.method_22862();
                world.addPlayer(copy);
            }
            copy.mirror(o);
        }
    }

    /**
     * Only Dev has a game client here; a line typed `as` another player runs on that client too, but what it
     * sends to the server comes from that player.
     */
    @Override
    public boolean runCommand(class_3222 player, String command) {
        if (client.field_1724 == null) return false;
        typing = isDev(player) ? null : player;
        try {
            return ClientCommandManager.execute(client, command);
        } finally {
            typing = null;
        }
    }

    @Override
    public class_1269 useItem(class_3222 player, class_1268 hand) {
        if (!isDev(player) || client.field_1724 == null) return class_1269.field_5811;
        follow();
        return client.field_1761.interactItem(client.field_1724, hand);
    }

    @Override
    public class_1269 useBlock(class_3222 player, class_1268 hand, class_3965 hit) {
        if (!isDev(player) || client.field_1724 == null) return class_1269.field_5811;
        follow();
        return client.field_1761.interactBlock(client.field_1724, hand, hit);
    }

    @Override
    public void afterBreak(class_3222 player, class_2338 pos, class_2680 state) {
        if (!isDev(player) || client.field_1724 == null) return;
        ClientPlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(client.field_1687, client.field_1724, pos, state);
    }

    @Override
    public boolean runLine(class_3222 player, String line) {
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1].trim() : "";
        if (!List.of("press", "key", "config", "set").contains(w[0])) return false;
        if (!isDev(player)) {
            Out.line(w[0] + ": only " + ConsoleHost.DEV + " has a game client here");
            return true;
        }
        switch (w[0]) {
            case "press" -> press(rest);
            case "key" -> key(rest);
            case "config" -> config();
            default -> set(rest);
        }
        return true;
    }

    /** Clicks the button (or cycling button, or tab) on the open screen whose text is {@code label}. */
    private void press(String label) {
        class_437 screen = client.field_1755;
        if (screen == null) {
            Out.line("press: no screen is open");
            return;
        }
        List<class_364> children = new ArrayList<>(screen.method_25396());
        for (int pass = 0; pass < 3; pass++) {
            for (class_364 c : children) {
                if (c instanceof class_4264 b && matches(b, label, pass)) {
                    if (!b.field_22763 || !b.field_22764) Out.line("press: \"" + label + "\" is not active");
                    else b.method_25306();
                    return;
                }
                if (c instanceof class_8089 nav) {
                    for (int i = 0; i < nav.getTabs().size(); i++) {
                        if (same(nav.getTabs().get(i).getTitle().getString(), label, pass)) {
                            nav.selectTab(i);
                            return;
                        }
                    }
                }
            }
        }
        List<String> labels = new ArrayList<>();
        for (class_364 c : children) {
            if (c instanceof class_4264 b) labels.add("\"" + b.method_25369().getString() + "\"");
            if (c instanceof class_8089 nav) nav.getTabs().forEach(t -> labels.add("\"" + t.getTitle().getString() + "\""));
        }
        Out.line("press: no button \"" + label + "\" on " + screen.getClass().getSimpleName() + " (there: " + String.join(", ", labels) + ")");
    }

    // pass 0: the exact text; 1: a cycling button's option name; 2: the text, ignoring case and the marks around it
    private static boolean matches(class_4264 b, String label, int pass) {
        if (pass == 1) return b instanceof class_5676<?> c && c.getOptionText().getString().equals(label);
        return same(b.method_25369().getString(), label, pass)
                || pass == 2 && b instanceof class_5676<?> c && same(c.getOptionText().getString(), label, pass);
    }

    private static boolean same(String text, String label, int pass) {
        if (pass == 0) return text.equals(label);
        if (pass == 1) return false;
        return text.replaceAll("^[^\\p{L}\\p{N}]+|[^\\p{L}\\p{N}]+$", "").equalsIgnoreCase(label.trim());
    }

    /**
     * Presses a key binding (by translation key or shown name), or a key by name (J, ESCAPE, SPACE, LEFT ...): the open
     * screen gets it, else the bindings bound to it. A trailing number holds it down for that many ticks (default 1).
     */
    private void key(String rest) {
        int ticks = 1;
        int space = rest.lastIndexOf(' ');
        if (space > 0 && rest.substring(space + 1).matches("\\d+")) {
            ticks = Integer.parseInt(rest.substring(space + 1));
            rest = rest.substring(0, space).trim();
        }
        for (class_304 k : KeyBindingHelper.registered()) {
            if (k.getTranslationKey().equalsIgnoreCase(rest) || class_1074.method_4662(k.getTranslationKey()).equalsIgnoreCase(rest)) {
                k.press(ticks);
                return;
            }
        }
        int code = class_3675.keyCode(rest);
        if (code < 0) {
            Out.line("key: no key or key binding \"" + rest + "\"");
            return;
        }
        class_3675.hold(code, ticks);
        if (client.field_1755 != null) {
            client.field_1755.method_25404(code, 0, 0);
            return;
        }
        for (class_304 k : KeyBindingHelper.registered()) if (k.method_1417(code, 0)) k.press(ticks);
        // the inventory key (E) opens the inventory, as the game does
        if (code == 'E') client.method_1507(new class_490(client.field_1724));
        // the hotbar keys 1-9 pick the selected slot (the client tells the server, as the game does)
        if (code >= '1' && code <= '9') host.player(ConsoleHost.DEV).method_31548().field_7545 = code - '1';
    }

    /** Opens the mod's Mod Menu config screen over the open screen. */
    private void config() {
        if (modMenu == null) {
            Out.line("config: no mod declares a \"modmenu\" entrypoint");
            return;
        }
        class_437 screen = modMenu.getModConfigScreenFactory().create(client.field_1755);
        if (screen == null) Out.line("config: the mod gives no config screen");
        else client.method_1507(screen);
    }

    /** {@code set LABEL = VALUE}: changes an option on the open config screen, as the player would. */
    private void set(String rest) {
        int eq = rest.indexOf('=');
        if (!(client.field_1755 instanceof ClothConfigScreen screen)) {
            Out.line("set: no config screen is open");
            return;
        }
        if (eq < 0) {
            Out.line("set: usage: set LABEL = VALUE");
            return;
        }
        String label = rest.substring(0, eq).trim();
        try {
            screen.set(label, rest.substring(eq + 1).trim());
            AbstractConfigListEntry<?> e = screen.getEntry(label);
            Out.line(String.format(Locale.ROOT, "option %s = %s", e.getFieldName().getString(), e.getValueText().getString()));
        } catch (IllegalArgumentException e) {
            Out.line("set: " + e.getMessage());
        }
    }
}

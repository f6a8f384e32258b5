// Stand-in for Minecraft 1.21.1 (net/minecraft/client/network/ClientPlayerEntity); not Minecraft itself.
package net.minecraft;

/**
 * The client's own player: a copy of its server player that also carries its inventory, abilities, hunger and
 * experience. Messages to it print as {@code chat <name>: …} or {@code actionbar <name>: …}.
 */
public class class_746 extends class_742 {
    public class_746(class_310 client, class_638 world, com.mojang.authlib.GameProfile profile) {
        super(world, profile);
    }

    @Override
    public void mirror(class_1657 from) {
        super.mirror(from);
        class_1661 mine = method_31548(), theirs = from.method_31548();
        for (int i = 0; i < theirs.method_5439(); i++) mine.method_5447(i, theirs.method_5438(i).method_7972());
        mine.field_7545 = theirs.field_7545;
        class_1656 a = method_31549(), b = from.method_31549();
        a.field_7478 = b.field_7478;
        a.field_7479 = b.field_7479;
        a.field_7480 = b.field_7480;
        a.field_7477 = b.field_7477;
        a.field_7476 = b.field_7476;
        method_7344().method_7580(from.method_7344().method_7586());
        method_7344().method_7581(from.method_7344().method_7589());
        field_7520 = from.field_7520;
        field_7495 = from.field_7495;
        field_7510 = from.field_7510;
    }

    @Override
    public void method_43496(class_2561 message) { method_7353(message, false); } // sendMessage

    @Override
    public void method_7353(class_2561 message, boolean overlay) { // sendMessage
        host.Out.line((overlay ? "actionbar " : "chat ") + method_5477().getString() + ": " + message.getString());
    }
}

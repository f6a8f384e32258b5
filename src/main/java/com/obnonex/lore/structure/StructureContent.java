package com.obnonex.lore.structure;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3773;
import net.minecraft.class_6862;
import net.minecraft.class_7151;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Registry for the lore structures: the piece types, the house structure type
 * and the structure tags.
 */
public final class StructureContent {

    private StructureContent() {}

    /**
     * The house structure type and the house piece share HOUSE_ID. Each lives in its own registry.
     */
    public static final class_2960 ANNEX_ID = class_2960.method_60655("penumbra", "fortaleza_anexo");
    public static final class_2960 HOUSE_ID = class_2960.method_60655("penumbra", "casa");

    /** Tag of the abandoned-house structures. */
    public static final class_6862<class_3195> HOUSES = tag("casas");
    public static final class_6862<class_3195> TOM_HOUSE = tag("casa_tom");
    public static final class_6862<class_3195> GUI_HOUSE = tag("casa_guilberte");

    /** Tag of the fortress structures. */
    public static final class_6862<class_3195> FORTRESSES = tag("fortalezas");

    /**
     * Resolves to penumbra:<id> in the structure registry key.
     */
    private static class_6862<class_3195> tag(String id) {
        return class_6862.method_40092(class_7924.field_41246, class_2960.method_60655("penumbra", id));
    }

    /**
     * These stay null until register() has run.
     */
    public static class_3773 ANNEX_PIECE;
    /** Piece type of the abandoned houses. */
    public static class_3773 HOUSE_PIECE;
    /** Piece type of the observatory. */
    public static class_3773 OBSERVATORY_PIECE;
    /** Piece type of the bridge. */
    public static class_3773 BRIDGE_PIECE;
    /** The abandoned-house structure type — reads the {@code house} field. */
    public static class_7151<PenumbraHouse> HOUSE_TYPE;

    /** Idempotent: a second call must not re-register the piece and throw. */
    public static void register() {
        // ANNEX_PIECE is assigned first, so it alone marks a finished run. If another registration
        // is moved ahead of it, a second call would register that entry again.
        if (ANNEX_PIECE != null) return;
        ANNEX_PIECE = class_2378.method_10230(class_7923.field_41146, ANNEX_ID, FortressAnnexPiece::new);
        HOUSE_PIECE = class_2378.method_10230(class_7923.field_41146, HOUSE_ID, HousePiece::new);
        OBSERVATORY_PIECE = class_2378.method_10230(class_7923.field_41146,
                class_2960.method_60655("penumbra", "observatorio"), ObservatoryPiece::new);
        BRIDGE_PIECE = class_2378.method_10230(class_7923.field_41146,
                class_2960.method_60655("penumbra", "ponte_kailan"), KailanBridgePiece::new);
        // Registered last. Its codec reads the house kind through the house piece's plan.
        HOUSE_TYPE = class_2378.method_10230(class_7923.field_41147, HOUSE_ID,
                () -> PenumbraHouse.CODEC);
    }
}

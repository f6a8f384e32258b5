package com.obnonex.lore;

/** Estado do brilho da reunião guardado num objeto. */
public interface ReunionGlow {
    /**
     * Paired with reunionGlow(), which reports the flag.
     */
    void setReunionGlow(boolean glow);

    boolean reunionGlow();

    /** Marca se o objeto está dentro da reunião. */
    void setInReunion(boolean inReunion);
}

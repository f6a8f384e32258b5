// Stand-in for Mojang's authlib (com.mojang.authlib.GameProfile); not the library itself.
package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

/** A player's account identity: UUID and name. */
public class GameProfile {
    /**
     * Unlike authlib's GameProfile, this stub keeps no property map and has no getProperties.
     */
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = Objects.requireNonNull(id, "id");
        this.name = Objects.requireNonNull(name, "name");
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GameProfile p && id.equals(p.id) && name.equals(p.name);
    }

    @Override
    public int hashCode() {
        return 31 * id.hashCode() + name.hashCode();
    }

    @Override
    public String toString() {
        return "GameProfile{id=" + id + ", name=" + name + "}";
    }
}

// Stand-in for Mojang's brigadier (com.mojang.brigadier.Message); not the library itself.
package com.mojang.brigadier;

/** A text a command shows (errors, feedback). */
public interface Message {
    String getString();
}

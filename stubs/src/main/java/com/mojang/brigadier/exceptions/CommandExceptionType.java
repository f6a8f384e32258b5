// Stand-in for Mojang's brigadier (com.mojang.brigadier.exceptions.CommandExceptionType); not the library itself.
package com.mojang.brigadier.exceptions;

/** Marks a kind of command error; the exception carries it so callers can tell kinds apart. */
public interface CommandExceptionType {
}

/*
 * Starts the console host in a temporary folder, then drives the client handler with lore events
 * directly and checks the playing flag after each one.
 */
package com.obnonex.client;

import static org.junit.jupiter.api.Assertions.*;

import com.obnonex.Play;
import com.obnonex.net.PenumbraPayloads;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The house memories' client half: a memory starts and stops on its events. */
class HouseMemoryClientTest {

    @TempDir
    Path dir;

    @Test
    void memoryStartsAndStopsOnItsEvents() {
        Play.start(dir);
        // Event 40 must start playback and event 41 must stop it; the second check only means
        // something because the first call started one.
        HouseMemoryClient.onEvent(new PenumbraPayloads.LoreEvent(40, 0.5f, 64f, 0.5f, 1));
        assertTrue(HouseMemoryClient.playing());
        HouseMemoryClient.onEvent(new PenumbraPayloads.LoreEvent(41, 0f, 0f, 0f, 0));
        assertFalse(HouseMemoryClient.playing());
    }
}

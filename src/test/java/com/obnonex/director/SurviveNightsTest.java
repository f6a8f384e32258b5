package com.obnonex.director;

import static org.junit.jupiter.api.Assertions.*;

import com.obnonex.Play;
import com.obnonex.core.GameMode;
import com.obnonex.core.ModeChoice;
import com.obnonex.world.PenumbraWorldData;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The "Só Terror" nights run in terror mode and stay off in story mode. */
class SurviveNightsTest {

    @TempDir
    Path dir;

    @Test
    void duskShowsTheNightCardOnlyInTerror() {
        Play play = Play.start(dir);
        PenumbraWorldData.setMode(play.host.server(), GameMode.HISTORIA, ModeChoice.Source.CHOSEN);
        List<String> story = play.run("/time set 13100", "tick 40");
        assertFalse(Play.saw(story, "penumbra:night_card"), String.join("\n", story));

        PenumbraWorldData.setMode(play.host.server(), GameMode.TERROR, ModeChoice.Source.CHOSEN);
        List<String> terror = play.run("tick 40");
        assertTrue(Play.saw(terror, "payload s2c penumbra:night_card Dev"), String.join("\n", terror));
        assertTrue(SurviveServer.on());
    }
}

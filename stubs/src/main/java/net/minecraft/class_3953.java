// Stand-in for Minecraft 1.21.1 (net/minecraft/server/WorldGenerationProgressTracker); not Minecraft itself.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** The status of each chunk in the square of {@code radius} chunks around the spawn chunk, as generation reports it. */
public class class_3953 {
    private final int radius;
    private final Map<Long, class_2806> statuses = new HashMap<>();
    private int centerX;
    private int centerZ;

    public class_3953(int radius) {
        this.radius = radius;
    }

    public void method_17669(class_1923 spawn) { // start
        centerX = spawn.method_8326() >> 4;
        centerZ = spawn.method_8328() >> 4;
    }

    public void method_17670(class_1923 pos, class_2806 status) { // setChunkStatus
        statuses.put(pos.method_8324(), status);
    }

    public int method_17678() { // getSize
        return radius * 2 + 1;
    }

    /** Status of the chunk at column {@code x}, row {@code z} of the square (0 .. size-1); null if not reached yet. */
    public class_2806 method_17676(int x, int z) { // getChunkStatus
        return statuses.get(class_1923.method_8331(centerX + x - radius, centerZ + z - radius));
    }
}

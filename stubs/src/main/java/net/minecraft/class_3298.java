// Stand-in for Minecraft 1.21.1 (net/minecraft/resource/Resource); not Minecraft itself.
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A resource file found on the classpath. */
public class class_3298 {
    private final URL url;

    public class_3298(URL url) {
        this.url = url;
    }

    public InputStream method_14482() throws IOException { return url.openStream(); } // getInputStream
    public BufferedReader method_43039() throws IOException { return new BufferedReader(new InputStreamReader(method_14482(), StandardCharsets.UTF_8)); } // getReader
}

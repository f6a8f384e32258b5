// Stand-in for Mojang's blaze3d (com.mojang.blaze3d.platform.GlStateManager); not blaze3d itself.
package com.mojang.blaze3d.platform;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Raw GL calls. There is no GL context here: texture and framebuffer names are handed out and remembered,
 * so that a framebuffer's completeness can be asked back; nothing is drawn or uploaded.
 */
public final class GlStateManager {
    private static int nextName = 1;
    private static final Set<Integer> TEXTURES = new HashSet<>();
    /** framebuffer -> its colour attachment texture (0 = none) */
    private static final Map<Integer, Integer> FRAMEBUFFERS = new HashMap<>();
    private static int boundFramebuffer;

    private GlStateManager() {}

    public static synchronized int _genTexture() {
        int t = nextName++;
        TEXTURES.add(t);
        return t;
    }

    public static synchronized void _deleteTexture(int texture) {
        TEXTURES.remove(texture);
    }

    public static void _bindTexture(int texture) {
    }

    public static void _texParameter(int target, int pname, int param) {
    }

    public static void _texImage2D(int target, int level, int internalFormat, int width, int height, int border,
                                   int format, int type, IntBuffer pixels) {
    }

    public static void _viewport(int x, int y, int width, int height) {
    }

    public static synchronized int glGenFramebuffers() {
        int f = nextName++;
        FRAMEBUFFERS.put(f, 0);
        return f;
    }

    public static synchronized void _glDeleteFramebuffers(int framebuffer) {
        FRAMEBUFFERS.remove(framebuffer);
        if (boundFramebuffer == framebuffer) boundFramebuffer = 0;
    }

    public static synchronized void _glBindFramebuffer(int target, int framebuffer) {
        boundFramebuffer = framebuffer;
    }

    public static synchronized void _glFramebufferTexture2D(int target, int attachment, int texTarget, int texture, int level) {
        if (attachment == GL30.GL_COLOR_ATTACHMENT0 && FRAMEBUFFERS.containsKey(boundFramebuffer))
            FRAMEBUFFERS.put(boundFramebuffer, texture);
    }

    /** Complete when the bound framebuffer is the default one or has a live texture as its colour attachment. */
    public static synchronized int glCheckFramebufferStatus(int target) {
        if (boundFramebuffer == 0) return GL30.GL_FRAMEBUFFER_COMPLETE;
        if (!FRAMEBUFFERS.containsKey(boundFramebuffer)) return GL30.GL_FRAMEBUFFER_UNDEFINED;
        return TEXTURES.contains(FRAMEBUFFERS.get(boundFramebuffer))
                ? GL30.GL_FRAMEBUFFER_COMPLETE : GL30.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT;
    }

    /** Source blend factor (yarn: SrcFactor), with its GL value. */
    public enum class_4535 {
        ZERO(GL11.GL_ZERO),
        SRC_ALPHA(GL11.GL_SRC_ALPHA),
        ONE_MINUS_DST_COLOR(GL11.GL_ONE_MINUS_DST_COLOR);

        public final int value;

        class_4535(int value) {
            this.value = value;
        }
    }

    /** Destination blend factor (yarn: DstFactor), with its GL value. */
    public enum class_4534 {
        ZERO(GL11.GL_ZERO),
        ONE(GL11.GL_ONE),
        ONE_MINUS_SRC_COLOR(GL11.GL_ONE_MINUS_SRC_COLOR),
        ONE_MINUS_SRC_ALPHA(GL11.GL_ONE_MINUS_SRC_ALPHA);

        public final int value;

        class_4534(int value) {
            this.value = value;
        }
    }
}

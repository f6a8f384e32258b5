// Stand-in for Minecraft 1.21.1 (net/minecraft/client/texture/NativeImageBackedTexture); not Minecraft itself.
package net.minecraft;

/**
 * Only holds the image and closes it; unlike Minecraft, never uploads it to the GPU.
 */
public class class_1043 extends class_1044 {
    private class_1011 image;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    @Override
    public void close() {
        if (image != null) image.close();
        image = null;
    }
}

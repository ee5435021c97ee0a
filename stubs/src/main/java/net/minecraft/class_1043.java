// Stand-in for Minecraft's NativeImageBackedTexture (net.minecraft.client.texture.NativeImageBackedTexture, intermediary class_1043).
package net.minecraft;

public class class_1043 extends class_1044 {
    private final class_1011 image;

    /**
     * Keeps the image; Minecraft also uploads it.
     */
    public class_1043(class_1011 image) { this.image = image; }

    @Override public String toString() { return "texture " + image.getWidth() + "x" + image.getHeight(); }
}

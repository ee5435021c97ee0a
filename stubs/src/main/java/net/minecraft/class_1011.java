// Stand-in for Minecraft's NativeImage (net.minecraft.client.texture.NativeImage, intermediary class_1011).
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

/** Only the PNG header is read: signature and IHDR size. No pixels. */
public class class_1011 {
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    private final int width, height;

    public class_1011(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Only the 24-byte header is read and no pixels are decoded; Minecraft decodes the whole
     * image.
     */
    public static class_1011 method_4309(InputStream in) throws IOException {
        byte[] b = in.readNBytes(24);
        if (b.length < 24) throw new IOException("Bad PNG: too short");
        for (int i = 0; i < 8; i++) if (b[i] != SIGNATURE[i]) throw new IOException("Bad PNG signature");
        if (b[12] != 'I' || b[13] != 'H' || b[14] != 'D' || b[15] != 'R') throw new IOException("Bad PNG: no IHDR");
        int w = readInt(b, 16), h = readInt(b, 20);
        if (w <= 0 || h <= 0) throw new IOException("Bad PNG size " + w + "x" + h);
        return new class_1011(w, h);
    }

    private static int readInt(byte[] b, int at) {
        return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | (b[at + 3] & 0xFF);
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
}

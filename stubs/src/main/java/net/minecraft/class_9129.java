// Stand-in for Minecraft's RegistryByteBuf (net.minecraft.network.RegistryByteBuf, intermediary class_9129): a growable byte buffer.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A plain growable byte array backs this stub, unlike the game's buffer, which wraps a Netty
 * buffer and carries registry access.
 */
public class class_9129 {
    private byte[] data;
    private int writeIndex;
    private int readIndex;

    public class_9129() {
        this(new byte[0]);
    }

    /** A buffer holding bytes, read from the start. */
    public class_9129(byte[] bytes) {
        data = bytes.clone();
        writeIndex = bytes.length;
    }

    public int readableBytes() { return writeIndex - readIndex; }

    public void writeByte(int b) {
        if (writeIndex == data.length) data = Arrays.copyOf(data, Math.max(16, data.length * 2));
        data[writeIndex++] = (byte) b;
    }

    public byte readByte() {
        if (readIndex >= writeIndex) throw new IndexOutOfBoundsException("No more bytes to read at " + readIndex);
        return data[readIndex++];
    }

    public void writeBytes(byte[] bytes) {
        for (byte b : bytes) writeByte(b);
    }

    public void writeBoolean(boolean b) { writeByte(b ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }

    public void writeInt(int v) {
        for (int s = 24; s >= 0; s -= 8) writeByte(v >>> s);
    }

    public int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) v = v << 8 | (readByte() & 0xFF);
        return v;
    }

    public void writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        writeByte(v);
    }

    public int readVarInt() {
        int v = 0;
        for (int i = 0; i < 5; i++) {
            byte b = readByte();
            v |= (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarInt too big");
    }

    /** UTF-8 with a VarInt byte length; maxLength counts characters. */
    public void writeString(String s, int maxLength) {
        if (s.length() > maxLength)
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3)
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        writeVarInt(bytes.length);
        writeBytes(bytes);
    }

    public String readString(int maxLength) {
        int len = readVarInt();
        if (len > maxLength * 3)
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxLength * 3 + ")");
        if (len < 0 || len > readableBytes())
            throw new IllegalStateException("The received string length is invalid (" + len + ")");
        String s = new String(data, readIndex, len, StandardCharsets.UTF_8);
        readIndex += len;
        if (s.length() > maxLength)
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }
}

// Stand-in for Minecraft's TextCodecs (net.minecraft.text.TextCodecs, intermediary class_8824).
package net.minecraft;

public final class class_8824 {
    private static final int MAX = 262144;

    /** Writes literal/translatable content (args as nested texts or strings), color and siblings. */
    public static final class_9139<class_9129, class_2561> field_48540 =
            class_9139.of(class_8824::write, class_8824::read);

    private class_8824() {}

    /**
     * This stub writes its own byte layout of kind, string, arguments, color and siblings, unlike
     * the game's codec, which sends text as NBT, so the bytes differ and any style but color is
     * dropped.
     */
    private static void write(class_9129 buf, class_2561 text) {
        if (!(text instanceof class_5250 m)) {
            buf.writeByte(0);
            buf.writeString(text.getString(), MAX);
            buf.writeBoolean(false);
            buf.writeVarInt(0);
            return;
        }
        if (m.getLiteral() != null) {
            buf.writeByte(0);
            buf.writeString(m.getLiteral(), MAX);
        } else {
            buf.writeByte(1);
            buf.writeString(m.getKey(), MAX);
            Object[] args = m.getArgs();
            buf.writeVarInt(args.length);
            for (Object a : args) {
                buf.writeBoolean(a instanceof class_2561);
                if (a instanceof class_2561 t) write(buf, t);
                else buf.writeString(String.valueOf(a), MAX);
            }
        }
        buf.writeBoolean(m.getColor() != null);
        if (m.getColor() != null) buf.writeInt(m.getColor());
        buf.writeVarInt(m.getSiblings().size());
        for (class_2561 s : m.getSiblings()) write(buf, s);
    }

    private static class_2561 read(class_9129 buf) {
        class_5250 text;
        if (buf.readByte() == 0) {
            text = class_2561.method_43470(buf.readString(MAX));
        } else {
            String key = buf.readString(MAX);
            Object[] args = new Object[buf.readVarInt()];
            for (int i = 0; i < args.length; i++) args[i] = buf.readBoolean() ? read(buf) : buf.readString(MAX);
            text = class_2561.method_43469(key, args);
        }
        if (buf.readBoolean()) text.method_54663(buf.readInt());
        int n = buf.readVarInt();
        for (int i = 0; i < n; i++) text.append(read(buf));
        return text;
    }
}

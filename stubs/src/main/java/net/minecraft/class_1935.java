// Stand-in for Minecraft's ItemConvertible (net.minecraft.item.ItemConvertible, intermediary class_1935).
package net.minecraft;

public interface class_1935 {
    class_1792 asItem();
}

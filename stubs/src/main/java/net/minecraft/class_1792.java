// Stand-in for Minecraft's Item (net.minecraft.item.Item, intermediary class_1792).
package net.minecraft;

public class class_1792 implements class_1935 {
    @Override public class_1792 asItem() { return this; }

    @Override public String toString() { return String.valueOf(class_7923.field_41178.getId(this)); }
}

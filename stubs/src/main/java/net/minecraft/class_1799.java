// Stand-in for Minecraft's ItemStack (net.minecraft.item.ItemStack, intermediary class_1799).
package net.minecraft;

public final class class_1799 {

    private final class_1792 item;
    private final int count;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? class_1802.AIR : item.asItem();
        this.count = count;
    }

    public class_1792 getItem() { return method_7960() ? class_1802.AIR : item; }
    public boolean method_7960() { return item == class_1802.AIR || count <= 0; }

    /**
     * Minecraft's ItemStack always prints the count before the item; here a count of 1 is left
     * out, so one stick prints just its id.
     */
    @Override public String toString() { return method_7960() ? "minecraft:air" : (count == 1 ? "" : count + " ") + item; }
}

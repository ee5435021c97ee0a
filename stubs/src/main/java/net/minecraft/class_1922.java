// Stand-in for Minecraft's BlockView (net.minecraft.world.BlockView, intermediary class_1922).
package net.minecraft;

public interface class_1922 {
}

// Stand-in for Minecraft's ParticleType (net.minecraft.particle.ParticleType, intermediary class_2396).
package net.minecraft;

public class class_2396<T extends class_2394> {
    @Override public String toString() { return String.valueOf(class_7923.field_41180.getId(this)); }
}

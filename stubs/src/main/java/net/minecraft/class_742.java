// Stand-in for Minecraft's AbstractClientPlayerEntity (net.minecraft.client.network.AbstractClientPlayerEntity, intermediary class_742).
package net.minecraft;

public class class_742 extends class_1657 {
    public class_742(class_638 world, String name) {
        super(world, name);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Vanilla Minecraft has no such call.
        dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess.tick(this);
    }
}

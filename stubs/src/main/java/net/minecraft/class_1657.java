// Stand-in for Minecraft's PlayerEntity (net.minecraft.entity.player.PlayerEntity, intermediary class_1657).
package net.minecraft;

public abstract class class_1657 extends class_1309 {
    private final String name;
    public int permissionLevel;

    protected class_1657(class_1937 world, String name) {
        super(class_1299.PLAYER, world);
        this.name = name;
    }

    public String getGameName() { return name; }

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(name); }

    @Override
    public boolean method_5687(int level) { return permissionLevel >= level; }

    /** Prints the message as the player would see it. */
    public void method_7353(class_2561 message, boolean overlay) {
        host.Host.out((overlay ? "[action bar] " : "[chat] ") + message.getString());
    }

    /** Players are not removed when they die: they come back at full health. */
    @Override
    protected void onDeath(class_1282 source) {
        host.Host.out(name + " died (" + source + ")");
        method_6033(method_6063());
    }

    @Override
    public void syncTo(class_1297 copy) {
        super.syncTo(copy);
        if (copy instanceof class_1657 p) p.permissionLevel = permissionLevel;
    }
}

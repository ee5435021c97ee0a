// Stand-in for Minecraft's ClientWorld (net.minecraft.client.world.ClientWorld, intermediary class_638): prints sounds and particles.
package net.minecraft;

import java.util.Locale;

public class class_638 extends class_1937 {
    public class_638() {
        super(true);
    }

    public void tickWorld() {
        tickEntities();
    }

    private static String xyz(double x, double y, double z) {
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", x, y, z);
    }

    @Override
    public void method_8406(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) {
        host.Host.out("particle " + effect + " at " + xyz(x, y, z));
    }

    @Override
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category,
                            float volume, float pitch, boolean useDistance) {
        // The useDistance argument is ignored here; Minecraft uses it to delay the sound by
        // distance.
        host.Host.out("sound " + sound + " at " + xyz(x, y, z) + " " + String.valueOf(category).toLowerCase(Locale.ROOT)
                + String.format(Locale.ROOT, " %.2f %.2f", volume, pitch));
    }
}

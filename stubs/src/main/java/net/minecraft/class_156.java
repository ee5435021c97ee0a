// Stand-in for Minecraft's Util (net.minecraft.util.Util, intermediary class_156).
package net.minecraft;

import java.io.File;

public final class class_156 {
    private static final class_158 OS = new class_158();

    private class_156() {}

    public static class_158 method_668() { return OS; }

    /** Stand-in for Util.OperatingSystem: opening a file only reports it. */
    public static final class class_158 {
        public void method_672(File file) {
            host.Host.out("open " + file);
        }
    }
}

// Stand-in for Fabric API's KeyBindingHelper (net.fabricmc.fabric.api.client.keybinding.v1).
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    /** The KeyBinding stand-in registers itself when made, so this only hands it back. */
    public static class_304 registerKeyBinding(class_304 binding) { return binding; }
}

// Stand-in for Minecraft's KeyBinding (net.minecraft.client.option.KeyBinding, intermediary class_304).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final class_3675.class_307 type;
    private final int code;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.type = type;
        this.code = code;
        ALL.add(this);
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** Host: a key went down; every binding on that GLFW key counts one press. Returns whether any matched. */
    public static boolean onKeyPressed(int glfwKey) {
        boolean hit = false;
        for (class_304 k : ALL) {
            // Every binding on the key counts a press; Minecraft maps each key to one binding.
            if (k.type == class_3675.class_307.field_1668 && k.code == glfwKey) { k.timesPressed++; hit = true; }
        }
        return hit;
    }
}

// Stand-in for Minecraft's Text (net.minecraft.text.Text, intermediary class_2561).
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message, class_5348 {
    static class_5250 method_43470(String literal) { return class_5250.literal(literal); }
    static class_5250 method_43471(String key) { return class_5250.translatable(key, new Object[0]); }
    static class_5250 method_43469(String key, Object... args) { return class_5250.translatable(key, args); }
    static class_5250 method_43473() { return class_5250.literal(""); }

    class_5250 method_27661();
}

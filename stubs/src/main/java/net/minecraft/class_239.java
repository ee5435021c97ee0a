// Stand-in for Minecraft's HitResult (net.minecraft.util.hit.HitResult, intermediary class_239); a plain instance is a ground (block) hit.
package net.minecraft;

public class class_239 {
    protected final class_243 pos;

    public class_239(class_243 pos) {
        this.pos = pos;
    }

    public class_243 method_17784() {
        return pos;
    }
}

// Stand-in for Minecraft's TextureManager (net.minecraft.client.texture.TextureManager, intermediary class_1060).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new LinkedHashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) { textures.put(id, texture); }

    /**
     * Unknown ids give null; Minecraft loads them from resources.
     */
    public class_1044 getTexture(class_2960 id) { return textures.get(id); }

}

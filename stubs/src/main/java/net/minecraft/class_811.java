// Stand-in for Minecraft's ModelTransformationMode (net.minecraft.client.render.model.json.ModelTransformationMode, intermediary class_811).
package net.minecraft;

public enum class_811 {
    /**
     * Only the two third-person hand modes exist here, while the game's enum also has
     * first-person, head, GUI, ground and fixed modes.
     */
    field_4323("third_person_left_hand"), field_4320("third_person_right_hand");

    private final String name;

    class_811(String name) { this.name = name; }

    @Override public String toString() { return name; }
}

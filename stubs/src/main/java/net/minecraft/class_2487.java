// Stand-in for Minecraft's NbtCompound (net.minecraft.nbt.NbtCompound, intermediary class_2487): a plain key-value map.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void method_10582(String key, String value) { values.put(key, value); }
    public void method_10548(String key, float value) { values.put(key, value); }
    public void method_10539(String key, int[] value) { values.put(key, value.clone()); }
    public void putDouble(String key, double value) { values.put(key, value); }

    public String method_10558(String key) { return values.get(key) instanceof String s ? s : ""; }
    public float method_10583(String key) { return values.get(key) instanceof Number n ? n.floatValue() : 0f; }
    public int[] method_10561(String key) { return values.get(key) instanceof int[] a ? a.clone() : new int[0]; }
    public double getDouble(String key) { return values.get(key) instanceof Number n ? n.doubleValue() : 0; }

    public boolean contains(String key) { return values.containsKey(key); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // The game writes SNBT, with f and d suffixes on floats and doubles and int arrays as
        // [I;1,2]. This prints bare numbers and arrays in the form [1, 2].
        values.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':')
                .append(v instanceof int[] a ? java.util.Arrays.toString(a) : v instanceof String s ? '"' + s + '"' : v));
        return sb.append('}').toString();
    }
}

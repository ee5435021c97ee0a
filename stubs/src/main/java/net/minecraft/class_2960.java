// Stand-in for Minecraft's Identifier (net.minecraft.util.Identifier, intermediary class_2960).
package net.minecraft;

public final class class_2960 implements Comparable<class_2960> {
    public static final class_9139<class_9129, class_2960> field_48267 = class_9139.of(
            (buf, id) -> buf.writeString(id.toString(), 32767), buf -> of(buf.readString(32767)));

    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static boolean isNamespaceValid(String s) {
        if (s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-')) return false;
        }
        return true;
    }

    /** An empty path is valid, as in the game ("svrengine:"). */
    public static boolean isPathValid(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || c == '/')) return false;
        }
        return true;
    }

    /** Characters an identifier may contain, the ':' included (used by the argument readers). */
    public static boolean isCharValid(char c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || c == '/' || c == ':';
    }

    public static class_2960 method_60655(String namespace, String path) {
        // Throws IllegalArgumentException. The game throws its own InvalidIdentifierException
        // here, so a catch of that type will not see these failures.
        if (!isNamespaceValid(namespace) || !isPathValid(path))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        return new class_2960(namespace, path);
    }

    public static class_2960 method_60656(String path) {
        return method_60655("minecraft", path);
    }

    /** Parses "ns:path" or "path" (namespace minecraft); throws IllegalArgumentException when invalid. */
    public static class_2960 of(String id) {
        class_2960 r = method_12829(id);
        // As in the game, invalid input throws here. The type is IllegalArgumentException, not
        // InvalidIdentifierException.
        if (r == null) throw new IllegalArgumentException("Invalid identifier: " + id);
        return r;
    }

    public static class_2960 method_12829(String id) {
        if (id == null) return null;
        int colon = id.indexOf(':');
        String ns = colon < 0 ? "minecraft" : colon == 0 ? "minecraft" : id.substring(0, colon);
        String path = colon < 0 ? id : id.substring(colon + 1);
        return isNamespaceValid(ns) && isPathValid(path) ? new class_2960(ns, path) : null;
    }

    public String method_12836() { return namespace; }
    public String method_12832() { return path; }

    @Override public String toString() { return namespace + ":" + path; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 i && i.namespace.equals(namespace) && i.path.equals(path);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public int compareTo(class_2960 o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}

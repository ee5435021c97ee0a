// Stand-in for Minecraft's MutableText (net.minecraft.text.MutableText, intermediary class_5250); also holds the en_us lang table.
package net.minecraft;

import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class class_5250 implements class_2561 {
    private final String literal;   // null for a translatable text
    private final String key;
    private final Object[] args;
    private Integer color;
    private final List<class_2561> siblings = new ArrayList<>();

    private class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static class_5250 literal(String s) { return new class_5250(s, null, new Object[0]); }
    static class_5250 translatable(String key, Object[] args) { return new class_5250(null, key, args.clone()); }

    public String getLiteral() { return literal; }
    public String getKey() { return key; }
    public Object[] getArgs() { return args.clone(); }
    public Integer getColor() { return color; }
    public List<class_2561> getSiblings() { return Collections.unmodifiableList(siblings); }

    public class_5250 method_27693(String s) { return append(class_2561.method_43470(s)); }

    public class_5250 append(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_54663(int color) {
        this.color = color;
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 c = new class_5250(literal, key, args.clone());
        c.color = color;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(literal != null ? literal : translate(key, args));
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override public String toString() { return getString(); }

    // ---- lang: every assets/<ns>/lang/en_us.json on the class path ----

    private static final Map<String, String> lang = new HashMap<>();
    private static final Set<String> probed = new HashSet<>();

    /** The en_us string for key with %s / %n$s filled from args (Text args by their string); unknown key -> key. */
    public static synchronized String translate(String key, Object[] args) {
        // each dot-separated part of a key is tried once as a namespace (svrengine.x, item.minecraft.y)
        for (String seg : key.split("\\.")) if (!lang.containsKey(key) && probed.add(seg)) load(seg);
        String fmt = lang.get(key);
        return fmt == null ? key : format(fmt, args);
    }

    static String format(String fmt, Object[] args) {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < fmt.length(); i++) {
            char c = fmt.charAt(i);
            if (c != '%' || i + 1 >= fmt.length()) {
                sb.append(c);
                continue;
            }
            char n = fmt.charAt(i + 1);
            if (n == '%') {
                sb.append('%');
                i++;
            } else if (n == 's') {
                sb.append(arg(args, next++));
                i++;
            } else {
                int j = i + 1;
                while (j < fmt.length() && Character.isDigit(fmt.charAt(j))) j++;
                if (j > i + 1 && fmt.startsWith("$s", j)) {
                    sb.append(arg(args, Integer.parseInt(fmt.substring(i + 1, j)) - 1));
                    i = j + 1;
                } else {
                    // Other % sequences are kept as text; Minecraft treats unsupported formats as
                    // a translation error.
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    private static String arg(Object[] args, int i) {
        // An out-of-range index yields an empty string; in Minecraft it is a translation error,
        // and the raw translation string is shown.
        if (i < 0 || i >= args.length) return "";
        return args[i] instanceof class_2561 t ? t.getString() : String.valueOf(args[i]);
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : class_5250.class.getClassLoader();
    }

    private static void load(String namespace) {
        try {
            for (URL url : Collections.list(loader().getResources("assets/" + namespace + "/lang/en_us.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(r).getAsJsonObject().entrySet()
                            .forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        } catch (Exception e) {
            // a broken lang file leaves its keys untranslated
        }
    }
}

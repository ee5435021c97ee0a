// Host helper (no Player Animator or Spell Engine part): the game's resource lookup for their stand-ins; finds <top>/<ns>/<folder>/**.json on the class path (directories and jars).
package host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ResourceScan {
    private ResourceScan() {
    }

    /** "ns:name" -> file text for every {@code top/<ns>/<folder>/<name>.json}; the first class path entry wins. */
    public static Map<String, String> find(String top, String folder) {
        Map<String, String> out = new LinkedHashMap<>();
        for (File root : roots(top)) {
            try {
                if (root.isDirectory()) {
                    Path base = root.toPath().resolve(top);
                    if (!Files.isDirectory(base)) continue;
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path p : files.filter(Files::isRegularFile).toList())
                            add(out, base.relativize(p).toString().replace(File.separatorChar, '/'), folder,
                                    () -> Files.readString(p, StandardCharsets.UTF_8));
                    }
                } else if (root.isFile()) {
                    try (JarFile jar = new JarFile(root)) {
                        for (JarEntry e : jar.stream().toList())
                            if (!e.isDirectory() && e.getName().startsWith(top + "/"))
                                add(out, e.getName().substring(top.length() + 1), folder, () -> {
                                    try (InputStream in = jar.getInputStream(e)) {
                                        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                                    }
                                });
                    }
                }
            } catch (IOException e) {
                // unreadable class path entry: skipped
            }
        }
        return out;
    }

    private interface Text {
        String read() throws IOException;
    }

    private static void add(Map<String, String> out, String rel, String folder, Text text) throws IOException {
        String[] p = rel.split("/", 3); // ns, folder, name.json
        if (p.length < 3 || !p[1].equals(folder) || !p[2].endsWith(".json")) return;
        String id = p[0] + ":" + p[2].substring(0, p[2].length() - 5);
        if (!out.containsKey(id)) out.put(id, text.read());
    }

    /** java.class.path entries plus the Class-Path of jar manifests (as test runners use), then the class loader's
     *  entries holding {@code top} (a launcher that loads tests through its own class loader). */
    private static Set<File> roots(String top) {
        Set<File> roots = new LinkedHashSet<>();
        List<File> todo = new ArrayList<>();
        try {
            for (java.net.URL u : java.util.Collections.list(ResourceScan.class.getClassLoader().getResources(top))) {
                String s = u.toString();
                if (s.startsWith("file:")) todo.add(new File(java.net.URI.create(s)).getParentFile());
                else if (s.startsWith("jar:file:")) todo.add(new File(java.net.URI.create(s.substring(4, s.indexOf("!/")))));
            }
        } catch (IOException | RuntimeException e) {
            // no class loader entries: the class path alone
        }
        for (String s : System.getProperty("java.class.path", "").split(File.pathSeparator))
            if (!s.isEmpty()) todo.add(new File(s));
        while (!todo.isEmpty()) {
            File f = todo.remove(0);
            if (!roots.add(f) || !f.isFile()) continue;
            try (JarFile jar = new JarFile(f)) {
                String cp = jar.getManifest() == null ? null
                        : jar.getManifest().getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                if (cp != null) for (String u : cp.trim().split("\\s+"))
                    try {
                        todo.add(new File(f.toURI().resolve(u)));
                    } catch (RuntimeException e) {
                        // not a file URL
                    }
            } catch (IOException e) {
                // not a jar
            }
        }
        return roots;
    }
}

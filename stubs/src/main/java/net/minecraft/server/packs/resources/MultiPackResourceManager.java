// Stand-in for Minecraft's resource manager: the one implementation the host uses. Packs are every
// classpath root holding assets/ (or data/), then, for server data, each folder or zip in <world>/datapacks/.
// Later packs override earlier ones.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Unlike Minecraft's MultiPackResourceManager, which is handed a list of packs, this stub finds
 * its own: each classpath root holding the assets or data folder (a jar root is opened as a zip
 * file system), then, for server data, each folder or zip in the datapacks folder in name order.
 * Later packs override earlier ones in both lookups.
 */
public class MultiPackResourceManager implements ResourceManager {
    private final List<Map.Entry<String, Path>> packs = new ArrayList<>(); // pack id -> its assets/ or data/ folder

    /** @param datapacks the world's datapacks folder, or null (client resources, or no world) */
    public MultiPackResourceManager(PackType type, Path datapacks) {
        String dir = type.getDirectory();
        try {
            Set<String> seen = new HashSet<>();
            Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(dir);
            while (urls.hasMoreElements()) {
                URI uri = urls.nextElement().toURI();
                if (!seen.add(uri.toString())) continue;
                Path root;
                if (uri.getScheme().equals("jar")) {
                    FileSystem fs;
                    try { fs = FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException e) { fs = FileSystems.getFileSystem(uri); }
                    root = fs.getPath("/" + dir);
                } else root = Paths.get(uri);
                packs.add(Map.entry(uri.toString(), root));
            }
            if (datapacks != null && Files.isDirectory(datapacks)) {
                try (Stream<Path> s = Files.list(datapacks)) {
                    for (Path p : s.sorted().toList()) {
                        Path root = Files.isDirectory(p) ? p : p.toString().endsWith(".zip") ? FileSystems.newFileSystem(p).getPath("/") : null;
                        if (root != null && Files.isDirectory(root.resolve(dir))) packs.add(Map.entry("file/" + p.getFileName(), root.resolve(dir)));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not list resource packs", e);
        }
    }


    @Override public Optional<Resource> getResource(ResourceLocation id) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            Path p = packs.get(i).getValue().resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(p)) return Optional.of(new Resource(packs.get(i).getKey(), p));
        }
        return Optional.empty();
    }

    private static List<String> namespaces(Path root) {
        try (Stream<Path> s = Files.list(root)) {
            return s.filter(Files::isDirectory).map(p -> p.getFileName().toString().replace("/", "")).toList();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    @Override public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (Map.Entry<String, Path> pack : packs) {
            for (String ns : namespaces(pack.getValue())) {
                Path base = pack.getValue().resolve(ns);
                Path dir = base.resolve(path);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> s = Files.walk(dir)) {
                    for (Path f : s.filter(Files::isRegularFile).toList()) {
                        ResourceLocation id = ResourceLocation.tryParse(ns + ":" + base.relativize(f).toString().replace('\\', '/'));
                        if (id != null && filter.test(id)) out.put(id, new Resource(pack.getKey(), f));
                    }
                } catch (IOException e) { throw new UncheckedIOException(e); }
            }
        }
        return out;
    }
}

// Stand-in for Minecraft's ResourceLocation: only the members BrilaLio calls.
package net.minecraft.resources;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    /**
     * Both patterns need at least one character, so an empty namespace or path is rejected here,
     * while Minecraft accepts either; a bad location throws IllegalArgumentException rather than
     * Minecraft's ResourceLocationException.
     */
    private static final java.util.regex.Pattern NS = java.util.regex.Pattern.compile("[a-z0-9_.-]+"), PATH = java.util.regex.Pattern.compile("[a-z0-9_./-]+");
    private final String namespace, path;

    private ResourceLocation(String namespace, String path) {
        if (!NS.matcher(namespace).matches() || !PATH.matcher(path).matches())
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        this.namespace = namespace; this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(namespace, path); }
    public static ResourceLocation withDefaultNamespace(String path) { return new ResourceLocation("minecraft", path); }

    public static ResourceLocation parse(String s) {
        int i = s.indexOf(':');
        return i < 0 ? new ResourceLocation("minecraft", s) : new ResourceLocation(i == 0 ? "minecraft" : s.substring(0, i), s.substring(i + 1));
    }

    public static ResourceLocation tryParse(String s) {
        try { return parse(s); } catch (IllegalArgumentException e) { return null; }
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    public ResourceLocation withPath(String p) { return new ResourceLocation(namespace, p); }
    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) { int c = path.compareTo(o.path); return c != 0 ? c : namespace.compareTo(o.namespace); }
}

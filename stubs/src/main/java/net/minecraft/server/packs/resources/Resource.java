// Stand-in for Minecraft's Resource: only the members BrilaLio (and the stand-in) call.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class Resource {
    private final String packId;
    private final Path path;

    /**
     * Takes a pack id and a file path, not Minecraft's pack and stream supplier.
     */
    public Resource(String packId, Path path) { this.packId = packId; this.path = path; }

    public String sourcePackId() { return packId; }
    public InputStream open() throws IOException { return Files.newInputStream(path); }
    public BufferedReader openAsReader() throws IOException { return Files.newBufferedReader(path, StandardCharsets.UTF_8); }
}

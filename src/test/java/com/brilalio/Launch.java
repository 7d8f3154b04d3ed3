package com.brilalio;

import net.minecraft.client.main.Main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** The launcher started on world "world" in {@code dir}, after writing the given config files (name, text pairs) to {@code dir/config}. */
public final class Launch {

    private Launch() {}

    public static Main world(Path dir, String... config) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        // Arguments come in name, text pairs; an odd count makes config[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < config.length; i += 2) Files.writeString(dir.resolve("config").resolve(config[i]), config[i + 1]);
        // The files exist before the launcher is built, so the first load reads them.
        return new Main("--quickPlaySingleplayer", "world", "--gameDir", dir.toString());
    }
}

// Stand-in for Minecraft's Screenshot: there is no image; the request is recorded and reported.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

public class Screenshot {
    /** File names asked for, in order. */
    public static final List<String> REQUESTED = new ArrayList<>();

    public static void grab(File gameDirectory, String name, RenderTarget target, Consumer<Component> messageConsumer) {
        REQUESTED.add(name);
        messageConsumer.accept(Component.literal("Screenshot " + name + " not saved (no image in this host)"));
    }
}

// Stand-in for Minecraft's WorldOpenFlows: creating a level hands it to the launcher's world creator.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldOptions;

public class WorldOpenFlows {
    /** What the host does to create, start and join a fresh singleplayer world. */
    public interface Creator { void create(String levelId, LevelSettings settings, WorldOptions options); }

    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) { this.minecraft = minecraft; }

    public void createFreshLevel(String levelId, LevelSettings settings, WorldOptions options,
            Function<RegistryAccess, ?> dimensions, Screen lastScreen) {
        if (minecraft.worldCreator == null) throw new IllegalStateException("No world creator set on Minecraft");
        // dimensions and lastScreen go unused here, unlike in the game.
        minecraft.worldCreator.create(levelId, settings, options);
    }
}

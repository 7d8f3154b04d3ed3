// Stand-in for Minecraft's DeathScreen: shows its title; respawning is done through LocalPlayer.respawn().
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    public DeathScreen() { super(Component.literal("You Died!")); }

    @Override
    public boolean shouldCloseOnEsc() { return false; }

    /** As in the game: dying does not pause the integrated server. */
    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 30, 0xFFFFFFFF);
    }
}

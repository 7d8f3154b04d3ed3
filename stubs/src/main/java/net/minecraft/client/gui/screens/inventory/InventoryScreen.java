// Stand-in for Minecraft's InventoryScreen: plain; shows its title and the player's non-empty slots (ItemStack.toString()).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryScreen extends Screen {
    private final Player player;

    public InventoryScreen(Player player) {
        super(Component.translatable("container.crafting"));
        this.player = player;
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(font, title, width / 2 - 80, height / 2 - 80, 0xFF404040, false);
        // Only the 36 hotbar and main slots are listed; Minecraft's inventory screen also shows
        // armor and the offhand.
        for (int i = 0; i < 36; i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (!s.isEmpty()) g.drawString(font, "slot " + i + ": " + s,
                    width / 2 - 80, height / 2 - 70 + i * 9, 0xFF404040, false);
        }
    }
}

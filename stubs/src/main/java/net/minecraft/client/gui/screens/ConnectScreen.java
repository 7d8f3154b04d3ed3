// Stand-in for Minecraft's ConnectScreen: plain; the stand-in cannot connect, so the screen says so and stays.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    private final Screen parent;
    private final ServerAddress address;

    private ConnectScreen(Screen parent, ServerAddress address) {
        super(Component.literal("Connecting to the server..."));
        this.parent = parent;
        this.address = address;
    }

    /**
     * The server data, quick-play flag and transfer state are ignored here, whereas Minecraft uses
     * them while connecting.
     */
    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
            boolean quickPlay, Object transferState) {
        minecraft.setScreen(new ConnectScreen(parent, address));
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, height / 2 - 20, 0xFFFFFFFF);
        g.drawCenteredString(font, "Cannot connect to " + address.getHost() + ":" + address.getPort()
                + " (no network in this host)", width / 2, height / 2, 0xFFFF8080);
    }
}

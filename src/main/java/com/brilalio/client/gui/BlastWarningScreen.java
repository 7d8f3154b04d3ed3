/*
 * Full-screen pause prompt that describes a celestial body's blast and asks the player to confirm
 * or cancel it. Confirming sends a ConfirmWarning(true) payload to the server and then closes the
 * screen; cancelling only closes it and sends nothing. render paints a dark red gradient, the bold
 * title and word-wrapped body text built from the body's name, crater radius and shockwave radius,
 * then the two buttons on top.
 */
package com.brilalio.client.gui;

import com.brilalio.celestial.CelestialBody;
import com.brilalio.network.Payloads;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/** Confirmation prompt shown before a blast goes off. */
public class BlastWarningScreen extends Screen {

    private final CelestialBody body;

    public BlastWarningScreen(CelestialBody body) {
        super(Component.translatable("gui.brilalio.warning.title"));
        this.body = body;
    }

    @Override
    protected void init() {
        // Each button is at most 220 wide and sits 5 pixels from the centre line; for width 400,
        // min(220, 180) gives 180, so confirm spans 15..195 and cancel spans 205..385.
        int bw = Math.min(220, width / 2 - 20);
        addRenderableWidget(Button.builder(
                Component.translatable("gui.brilalio.warning.confirm").withStyle(ChatFormatting.RED),
                b -> {
                    PacketDistributor.sendToServer(new Payloads.ConfirmWarning(true));
                    onClose();
                }).bounds(width / 2 - bw - 5, height / 2 + 60, bw, 20).build());
        addRenderableWidget(Button.builder(
                Component.translatable("gui.brilalio.warning.cancel"),
                b -> onClose()).bounds(width / 2 + 5, height / 2 + 60, bw, 20).build());
    }

    @Override
    public boolean isPauseScreen() {
        return true;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fillGradient(0, 0, width, height, 0xE0100000, 0xF0300000);
        g.drawCenteredString(font,
                Component.translatable("gui.brilalio.warning.title").withStyle(ChatFormatting.BOLD),
                width / 2, height / 2 - 70, 0xFFFF4040);
        Component bodyText = Component.translatable("gui.brilalio.warning.body",
                body.displayName(), body.craterRadius(), body.shockwaveRadius());
        // Wrap width is capped at 380 and keeps a 20-pixel margin on narrow screens; the wrapped
        // lines stack 11 pixels apart, starting 45 above the centre.
        List<FormattedCharSequence> lines = font.split(bodyText, Math.min(380, width - 40));
        int y = height / 2 - 45;
        for (FormattedCharSequence line : lines) {
            g.drawCenteredString(font, line, width / 2, y, 0xFFFFE0E0);
            y += 11;
        }
        // super.render is not called, so the buttons are drawn here, after the text, so that they
        // appear above it.
        for (Renderable r : renderables) {
            r.render(g, mouseX, mouseY, partialTick);
        }
    }
}

// Stand-in for Minecraft's GuiGraphics: drawing is plain, but every string drawn is recorded in order.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    /** Every string drawn through this object, in draw order. */
    public final List<String> text = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft) { this.minecraft = minecraft; }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }
    public void flush() {}

    /**
     * Fill, gradient, outline and blit draw nothing in this stub, unlike Minecraft's GuiGraphics,
     * which puts them on screen; flush above is empty as well.
     */
    public void fill(int x0, int y0, int x1, int y1, int color) {}
    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {}
    public void renderOutline(int x, int y, int width, int height, int color) {}
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {}

    public int drawString(Font font, String s, int x, int y, int color, boolean shadow) {
        if (s != null) text.add(s);
        return x + font.width(s);
    }
    public int drawString(Font font, String s, int x, int y, int color) { return drawString(font, s, x, y, color, true); }
    public int drawString(Font font, Component c, int x, int y, int color, boolean shadow) { return drawString(font, c.getString(), x, y, color, shadow); }
    public int drawString(Font font, FormattedCharSequence s, int x, int y, int color, boolean shadow) { return drawString(font, s.getString(), x, y, color, shadow); }

    public void drawCenteredString(Font font, String s, int x, int y, int color) { drawString(font, s, x - font.width(s) / 2, y, color, true); }
    public void drawCenteredString(Font font, Component c, int x, int y, int color) { drawCenteredString(font, c.getString(), x, y, color); }
    public void drawCenteredString(Font font, FormattedCharSequence s, int x, int y, int color) { drawCenteredString(font, s.getString(), x, y, color); }
}

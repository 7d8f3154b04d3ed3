// Stand-in for Minecraft's AbstractSliderButton: a 0..1 value set from the mouse on click and drag, or the arrow keys.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();
    protected abstract void applyValue();

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderWidget(g, mouseX, mouseY, partialTick);
        int kx = getX() + (int) (value * (width - 8));
        g.fill(kx, getY(), kx + 8, getY() + height, 0xFFC0C0C0);
    }

    @Override public void onClick(double mouseX, double mouseY) { setValueFromMouse(mouseX); }
    @Override protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) { setValueFromMouse(mouseX); }

    /** The left and right arrow keys move the value one step of the track. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Arrow keys always move this slider; Minecraft's first needs Enter or Space to let keys
        // change it.
        if (keyCode != 262 && keyCode != 263) return false;
        setValue(value + (keyCode == 263 ? -1.0 : 1.0) / (width - 8));
        return true;
    }

    private void setValueFromMouse(double mouseX) { setValue((mouseX - (getX() + 4)) / (width - 8)); }

    protected void setValue(double v) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, v));
        if (old != value) applyValue();
        updateMessage();
    }
}

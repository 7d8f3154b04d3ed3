/*
 * Client screen for picking a celestial body and a blast yield, with category tabs, a grid of
 * spheres for the current tab and a detail panel. The selection and yield start from the gauntlet
 * held in the given hand, or MOON at 1.0 if that hand holds something else. They live in screen
 * fields and are sent to the server as a SelectBody payload on each grid click and when the slider
 * is released or moved by key. The layout helpers derive every position from width and height, and
 * render and mouseClicked both call them, so hit tests match the drawn cells. The star field is
 * generated once per class load and animated from the time since opening.
 */
package com.brilalio.client.gui;

import com.brilalio.celestial.BodyCategory;
import com.brilalio.celestial.CelestialBody;
import com.brilalio.item.CelestialGauntletItem;
import com.brilalio.network.Payloads;
import com.brilalio.registry.ModSounds;

import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Celestial selector.
 * Left panel: category tabs + a grid of spheres (one per body). Right panel: a
 * rotating sphere of the hovered/selected body, plus its blast stats and lore.
 * The night sky behind it is procedural.
 */
public class CelestialSelectorScreen extends Screen {
    private static final int STARS = 360;
    private static final float[] starX = new float[STARS];
    private static final float[] starY = new float[STARS];
    private static final float[] starB = new float[STARS];
    private static final int[] starLayer = new int[STARS];
    static {
        // The fixed seed gives the same sky on every open; x and y are fractions from 0 to 1
        // scaled to the screen when drawn, starB scales brightness, and the layer (0..2) picks
        // drift speed.
        Random r = new Random(1234L);
        for (int i = 0; i < STARS; i++) {
            starX[i] = r.nextFloat();
            starY[i] = r.nextFloat();
            starB[i] = r.nextFloat();
            starLayer[i] = r.nextInt(3);
        }
    }

    private final InteractionHand hand;
    private BodyCategory tab;
    private CelestialBody selected;
    private CelestialBody hovered;
    /**
     * Starting far in the past keeps sinceSelect well above 1.2 s, so no selection flash plays
     * when the screen opens.
     */
    private long selectAnimStart = -10000L;
    private float yieldValue;
    private final long openedAt = Util.getMillis();

    public CelestialSelectorScreen(InteractionHand hand) {
        super(Component.translatable("gui.brilalio.selector"));
        this.hand = hand;
        ItemStack held = Minecraft.getInstance().player == null ? ItemStack.EMPTY
                : Minecraft.getInstance().player.getItemInHand(hand);
        this.selected = held.getItem() instanceof CelestialGauntletItem
                ? CelestialGauntletItem.selected(held) : CelestialBody.MOON;
        this.yieldValue = held.getItem() instanceof CelestialGauntletItem
                ? CelestialGauntletItem.yieldOf(held) : 1.0F;
        // The opening tab is the one containing the current selection.
        this.tab = selected.category;
    }

    @Override
    protected void init() {
        // The slider matches the detail panel's width and sits below it, because that panel ends
        // 50 pixels above the bottom.
        int x0 = panelSplit() + 6;
        int w = width - 12 - x0;
        addRenderableWidget(new YieldSlider(x0, height - 44, w, 20));
    }

    /** Slider: 5%..100% yield, snapped to 5% ticks, sent to server on release or an arrow key. */
    private final class YieldSlider extends AbstractSliderButton {
        YieldSlider(int x, int y, int w, int h) {
            // Maps yield 0.05..1.0 onto the slider range 0..1, so yield 1.0 gives 1.0 and yield
            // 0.05 gives 0.
            super(x, y, w, h, Component.empty(), (yieldValue - 0.05) / 0.95);
            this.updateMessage();
        }

        private float yieldNow() {
            // Inverts that map and snaps to the nearest 0.05; slider value 0.5 gives 0.525, times
            // 20 is 10.5, which rounds to 11, giving 0.55.
            return Math.round((0.05F + (float) this.value * 0.95F) * 20F) / 20F;
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.translatable("gui.brilalio.yield",
                    Math.round(yieldNow() * 100)));
        }

        @Override
        protected void applyValue() {
            // Dragging only updates the field that the detail panel reads; the server is told on
            // release or key press.
            yieldValue = yieldNow();
        }

        @Override
        public void onRelease(double mx, double my) {
            super.onRelease(mx, my);
            // Sends the current selection and yield on every release, even if the value did not
            // change.
            PacketDistributor.sendToServer(new Payloads.SelectBody(selected.id(), yieldValue));
        }

        @Override
        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            // Arrow keys change the value with no release to follow, so the yield is sent here too.
            boolean handled = super.keyPressed(keyCode, scanCode, modifiers);
            if (handled) PacketDistributor.sendToServer(new Payloads.SelectBody(selected.id(), yieldValue));
            return handled;
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawn manually in render(); never call super.
    }

    // ---- Layout ----
    private int panelSplit() {
        // The left 52% of the width holds the grid; the detail panel and slider use the rest.
        return (int) (width * 0.52F);
    }

    private int gridTop() {
        return 58;
    }

    private int columns() {
        // Cells aim for about 78 pixels wide, with at least 2 columns; for width 400 the split is
        // 208, (208-30)/78 gives 2 columns, and cellW is 89.
        return Math.max(2, (panelSplit() - 30) / 78);
    }

    private int cellW() {
        return (panelSplit() - 30) / columns();
    }

    private int cellH() {
        // Cell height is a quarter of the space below the grid, clamped to 52..72; for height 300,
        // (300-58-20)/4 gives 55.
        return Math.max(52, Math.min(72, (height - gridTop() - 20) / 4));
    }

    private int[] tabBounds(int i) {
        // Room is reserved for three tabs of at most 130 pixels each, with 6-pixel gaps, centred
        // as a group; i picks the tab's slot.
        int tw = Math.min(130, (width - 40) / 3);
        int total = tw * 3 + 12;
        int x = (width - total) / 2 + i * (tw + 6);
        return new int[] {x, 30, tw, 18};
    }

    // ---- Rendering ----
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Seconds since the screen opened drive every animation here.
        float time = (Util.getMillis() - openedAt) / 1000F;
        drawSpace(g, time);

        // Title.
        Component title = Component.literal("\u2726 ").append(Component.translatable("gui.brilalio.selector")).append(" \u2726");
        g.drawCenteredString(font, title.copy().withStyle(ChatFormatting.BOLD), width / 2, 10, 0xFFE8D8FF);

        // Category tabs.
        BodyCategory[] cats = BodyCategory.values();
        for (int i = 0; i < cats.length; i++) {
            int[] b = tabBounds(i);
            boolean active = cats[i] == tab;
            boolean hover = inside(mouseX, mouseY, b);
            int bg = active ? 0xC0402080 : (hover ? 0x90302060 : 0x70100820);
            g.fill(b[0], b[1], b[0] + b[2], b[1] + b[3], bg);
            g.renderOutline(b[0], b[1], b[2], b[3], active ? 0xFFC8A0FF : 0x806040A0);
            g.drawCenteredString(font, Component.translatable(cats[i].translationKey),
                    b[0] + b[2] / 2, b[1] + 5, active ? 0xFFFFFFFF : 0xFFB0A0D0);
        }

        // Cleared each frame so that, once the mouse leaves the grid, the detail panel falls back
        // to the selected body.
        hovered = null;
        // Grid.
        List<CelestialBody> bodies = CelestialBody.inCategory(tab);
        int cols = columns();
        int cw = cellW();
        int ch = cellH();
        for (int i = 0; i < bodies.size(); i++) {
            CelestialBody body = bodies.get(i);
            // Cells fill row by row from a 15-pixel left margin; each is drawn 4 pixels smaller
            // than its stride to leave gaps, and mouseClicked repeats this geometry.
            int x = 15 + (i % cols) * cw;
            int y = gridTop() + (i / cols) * ch;
            boolean hover = mouseX >= x && mouseX < x + cw - 4 && mouseY >= y && mouseY < y + ch - 4;
            if (hover) {
                hovered = body;
            }
            boolean sel = body == selected;
            int bg = sel ? 0x90503090 : (hover ? 0x70402070 : 0x50100818);
            g.fill(x, y, x + cw - 4, y + ch - 4, bg);
            if (sel) {
                // pulse swings between 0 and 1 about 0.64 times a second, so the outline alpha
                // runs from 120 to 255.
                float pulse = 0.5F + 0.5F * (float) Math.sin(time * 4F);
                int a = (int) (120 + 135 * pulse);
                g.renderOutline(x - 1, y - 1, cw - 2, ch - 2, (a << 24) | 0xD0A0FF);
            }
            // Sphere radius is 24% of the smaller cell side; adding i to the spin phase keeps
            // neighbours out of step, and hovering adds 0.3 glow.
            float r = Math.min(cw, ch) * 0.24F;
            GuiSphere.draw(g, body, x + cw / 2F - 2, y + r + 5F, r, time * 0.6F + i,
                    hover ? 0.3F : 0F);
            g.drawCenteredString(font, body.displayName(), x + cw / 2 - 2, y + ch - 16,
                    sel ? 0xFFFFE0A0 : 0xFFDDDDFF);
            String cls = body.blastClassNumeral();
            // Draws the class numeral right-aligned in the cell's top-right corner, coloured by
            // blast class.
            g.drawString(font, cls, x + cw - 8 - font.width(cls), y + 3, classColor(body.blastClass), true);
        }

        // Detail panel.
        drawDetail(g, hovered != null ? hovered : selected, time);

        // Widgets (slider) drawn last so they stay on top of the panels.
        for (var w : this.renderables) {
            w.render(g, mouseX, mouseY, partialTick);
        }

        // Usage hint.
        g.drawCenteredString(font, Component.translatable("gui.brilalio.selector.hint"), width / 2,
                height - 12, 0xFF8070A0);
    }

    private void drawSpace(GuiGraphics g, float time) {
        // Vertical gradient + stars with parallax drift and twinkle.
        g.fillGradient(0, 0, width, height, 0xFF02010A, 0xFF0A0420);
        // A second, mostly transparent gradient adds a purple haze over the lower two thirds.
        g.fillGradient(0, height / 3, width, height, 0x00000000, 0x30401060);
        float[] speed = {2F, 5F, 11F};
        for (int i = 0; i < STARS; i++) {
            int layer = starLayer[i];
            // Stars drift right at 2, 5 or 11 pixels a second by layer and wrap through the
            // modulo; y bobs by up to the layer's number of pixels.
            float x = (starX[i] * width + time * speed[layer]) % width;
            float y = starY[i] * height + (float) Math.sin(time * 0.2 + i) * layer;
            float twinkle = 0.6F + 0.4F * (float) Math.sin(time * (1F + starB[i] * 3F) + i);
            float base = 0.25F + 0.75F * starB[i];
            // Alpha is base (0.25..1) times twinkle (0.2..1) times a layer factor of 0.5, 0.75 or
            // 1.0, capped at 1 before scaling to 255.
            int a = (int) (255 * Math.min(1F, base * twinkle * (0.5F + layer * 0.25F)));
            // Only fast-layer stars with brightness above 0.8 are drawn 2 by 2.
            int size = layer == 2 && starB[i] > 0.8F ? 2 : 1;
            int color = layer == 0 ? 0xA0B0FF : 0xFFFFFF;
            g.fill((int) x, (int) y, (int) x + size, (int) y + size, (a << 24) | color);
        }
    }

    private void drawDetail(GuiGraphics g, CelestialBody body, float time) {
        int x0 = panelSplit() + 6;
        int x1 = width - 12;
        int top = gridTop();
        int bottom = height - 50;
        g.fill(x0, top, x1, bottom, 0x60100820);
        g.renderOutline(x0, top, x1 - x0, bottom - top, 0x806040A0);

        int cx = (x0 + x1) / 2;
        float radius = Math.min((x1 - x0) * 0.22F, (bottom - top) * 0.2F);

        // Selection burst flash.
        float sinceSelect = (Util.getMillis() - selectAnimStart) / 1000F;
        // The flash fades linearly over 1.2 s, and only while the panel shows the selected body;
        // at 0.6 s glow is 0.5 and the ring radius is 1.2r + 1.08r = 2.28r.
        float glow = (body == selected && sinceSelect < 1.2F) ? (1F - sinceSelect / 1.2F) : 0F;
        if (glow > 0F) {
            int ring = (int) (radius * (1.2F + sinceSelect * 1.8F));
            int a = (int) (200 * glow);
            g.renderOutline(cx - ring, (int) (top + 12 + radius) - ring, ring * 2, ring * 2,
                    (a << 24) | 0xE0C0FF);
        }

        GuiSphere.draw(g, body, cx, top + 12 + radius, radius, time * 0.35F, glow);

        // Text starts below the sphere, with 6 more pixels for ringed bodies, except the black
        // hole.
        int y = (int) (top + 24 + radius * 2.4F);
        if (body.hasRings && body != CelestialBody.BLACK_HOLE) {
            y += 6;
        }
        g.drawCenteredString(font, body.displayName().copy().withStyle(ChatFormatting.BOLD), cx, y, 0xFFFFFFFF);
        y += 12;
        Component cls = Component.translatable("gui.brilalio.blast_class", body.blastClassNumeral());
        int bw = font.width(cls) + 10;
        // Badge tint is the class color with each RGB channel halved, to darken it under 0xC0
        // alpha; the channels' low bits are cleared first so none shifts into the next.
        g.fill(cx - bw / 2, y - 2, cx + bw / 2, y + 10, 0xC0000000 | (classColor(body.blastClass) & 0xFEFEFE) / 2);
        g.drawCenteredString(font, cls, cx, y, classColor(body.blastClass));
        y += 16;

        g.drawString(font, Component.translatable("gui.brilalio.size", body.realSize), x0 + 8, y, 0xFFC0C0E0, false);
        y += 11;
        g.drawString(font, Component.translatable("gui.brilalio.temperature", body.realTemperature),
                x0 + 8, y, 0xFFC0C0E0, false);
        y += 11;
        // Crater and shockwave radii are scaled by the live slider yield and rounded; a crater of
        // 40 at 0.55 shows 22.
        g.drawString(font, Component.translatable("gui.brilalio.crater",
                Math.round(body.craterRadius() * yieldValue),
                Math.round(body.shockwaveRadius() * yieldValue)), x0 + 8, y, 0xFFFFB080, false);
        y += 15;

        List<FormattedCharSequence> lines = font.split(body.funFact(), x1 - x0 - 16);
        for (FormattedCharSequence line : lines) {
            // Fact lines stop before they would cross the panel's bottom edge, and the rest are
            // dropped.
            if (y > bottom - 10) {
                break;
            }
            g.drawString(font, line, x0 + 8, y, 0xFFE0D8F8, false);
            y += 10;
        }
    }

    /**
     * Thresholds are 9 and above red, 7 and 8 orange, 5 and 6 amber, 3 and 4 yellow, and below 3
     * green.
     */
    private static int classColor(int c) {
        if (c >= 9) return 0xFFFF3030;
        if (c >= 7) return 0xFFFF7040;
        if (c >= 5) return 0xFFFFB040;
        if (c >= 3) return 0xFFFFF060;
        return 0xFF80FF80;
    }

    private static boolean inside(double mx, double my, int[] b) {
        // Bounds are half-open, so a point on the right or bottom edge is outside.
        return mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3];
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        BodyCategory[] cats = BodyCategory.values();
        for (int i = 0; i < cats.length; i++) {
            // A click on a tab is consumed even if that tab is already active; the sound plays
            // only when the tab changes.
            if (inside(mouseX, mouseY, tabBounds(i))) {
                if (tab != cats[i]) {
                    tab = cats[i];
                    Minecraft.getInstance().getSoundManager().play(
                            SimpleSoundInstance.forUI(ModSounds.TAB_CLICK.get(), 1F, 0.8F));
                }
                return true;
            }
        }
        List<CelestialBody> bodies = CelestialBody.inCategory(tab);
        int cols = columns();
        int cw = cellW();
        int ch = cellH();
        for (int i = 0; i < bodies.size(); i++) {
            int x = 15 + (i % cols) * cw;
            int y = gridTop() + (i / cols) * ch;
            // Uses the same cell geometry as render, so clicks match the drawn cells.
            if (mouseX >= x && mouseX < x + cw - 4 && mouseY >= y && mouseY < y + ch - 4) {
                select(bodies.get(i));
                return true;
            }
        }
        // Clicks outside the tabs and grid reach the widgets, including the slider.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling down moves one tab forward; scrolling up adds 2 modulo 3, which steps back
        // one, so from index 0 it goes to 2.
        int i = (tab.ordinal() + (scrollY < 0 ? 1 : 2)) % 3;
        tab = BodyCategory.values()[i];
        return true;
    }

    private void select(CelestialBody body) {
        selected = body;
        // Restarts the flash that drawDetail fades over 1.2 s.
        selectAnimStart = Util.getMillis();
        // The server learns of the choice at once, with the current slider yield.
        PacketDistributor.sendToServer(new Payloads.SelectBody(body.id(), yieldValue));
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(ModSounds.SELECT_WHOOM.get(), 1F, 1F));
    }

    public InteractionHand hand() {
        return hand;
    }
}

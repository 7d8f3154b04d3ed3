package com.brilalio.client.cutscene;

import com.brilalio.client.render.ModShaders;
import com.brilalio.client.render.SafeRender;
import com.brilalio.client.render.fx.PostFxRenderer;
import com.mojang.blaze3d.platform.GlConst;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

/**
 * The fullscreen takeover. {@link #renderBackground} is overridden to do nothing, so no vanilla
 * background is drawn behind the scene.
 */
public class CutsceneScreen extends Screen {

    /**
     * Wall-clock time of construction; the letterbox slides in from this, not from the cutscene
     * clock, so it still animates if the clock is held at zero.
     */
    private final long openedAt = Util.getMillis();

    public CutsceneScreen() {
        super(Component.translatable("gui.brilalio.cutscene"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is the GLFW escape key code. Escape skips the cutscene rather than closing the
        // screen, because shouldCloseOnEsc returns false.
        if (keyCode == 256) { // ESC
            CutsceneDirector.skip();
            return true;
        }
        // Returning true for every key keeps inventory, chat and other bindings from reacting
        // while the scene plays.
        return true; // swallow everything else; the cutscene owns the keyboard
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // deliberately empty
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        CutsceneDirector.Cutscene c = CutsceneDirector.current();
        if (c == null) {
            // With no running cutscene the screen closes itself on the next frame, so it never
            // lingers empty.
            onClose();
            return;
        }
        float t = (float) c.clock;

        // --- the 3D scene -----------------------------------------------------------------
        if (CutsceneDirector.spacePhase()) {
            renderSpace(g, c);
        }

        int w = width;
        int h = height;

        // --- interstitial fades -----------------------------------------------------------
        float fadeIn = Easing.range(t, 1.45F, CutsceneDirector.LIFT_END)
                * (1.0F - Easing.range(t, CutsceneDirector.LIFT_END, 2.15F));
        // Before 1.8 s only the rising half applies. The product form would also give the rising
        // ramp there, since the falling term is still 1.
        if (t < CutsceneDirector.LIFT_END) {
            fadeIn = Easing.range(t, 1.45F, CutsceneDirector.LIFT_END);
        }
        if (fadeIn > 0.0F) {
            g.fill(0, 0, w, h, argb(fadeIn, 0xD8ECFF));
        }
        // warm whiteout around the entry
        float entry = Easing.range(t, 11.25F, CutsceneDirector.SPACE_END) * (t < CutsceneDirector.SPACE_END ? 1 : 0)
                + (t >= CutsceneDirector.SPACE_END
                        ? 1.0F - Easing.range(t, CutsceneDirector.SPACE_END, CutsceneDirector.WIDE_START) : 0.0F);
        if (entry > 0.0F) {
            g.fill(0, 0, w, h, argb(entry, 0xFFE2B0));
        }

        // --- speed lines ------------------------------------------------------------------
        if (c.speedLines > 0.02F) {
            drawSpeedLines(g, c.speedLines);
        }

        // --- letterbox --------------------------------------------------------------------
        float bars = Easing.outCubic((Util.getMillis() - openedAt) / 600.0F);
        if (c.impactClock >= 0.0) { // retract after the impact
            // Bars start retracting 3.6 s after impact and are fully gone 1.2 s later. For
            // example, 4.2 s after impact gives ret 0.5.
            float ret = (float) (c.clock - c.impactClock - CutsceneDirector.WIDE_HOLD) / CutsceneDirector.RETURN_TIME;
            bars *= 1.0F - Easing.smooth(ret);
        }
        // Each bar is at most 11% of the screen height. On a 540-pixel-high GUI that is 59 pixels.
        int bar = (int) (h * 0.11F * bars);
        if (bar > 0) {
            g.fill(0, 0, w, bar, 0xFF000000);
            g.fill(0, h - bar, w, h, 0xFF000000);
        }

        // --- skip hint --------------------------------------------------------------------
        if (t < 3.0F || t > 13.0F) {
            // The hint sits 14 pixels above the bottom bar, or above the screen edge once the bars
            // are gone.
            g.drawString(font, Component.translatable("gui.brilalio.skip"), w - font.width(Component.translatable("gui.brilalio.skip")) - 8,
                    h - Math.max(bar, 0) - 14, 0x80FFFFFF, false);
        }
    }

    /**
     * The 3D scene, rendered onto the cleared main framebuffer with its own perspective
     * projection, which is restored afterwards.
     */
    private void renderSpace(GuiGraphics g, CutsceneDirector.Cutscene c) {
        // Pending GUI geometry must be drawn before the framebuffer is cleared and the projection
        // is swapped, or it would be wiped or drawn with the wrong matrix.
        g.flush();
        // without the shaders there is no space to render: a dark sky, not a crash
        if (!ModShaders.ready()) {
            g.fill(0, 0, width, height, 0xFF000008);
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        int fw = mc.getWindow().getWidth();
        // Window pixel size, not GUI size, sets the aspect ratio. Math.max guards against a zero
        // height while minimised.
        int fh = mc.getWindow().getHeight();

        RenderSystem.backupProjectionMatrix();
        Matrix4f proj = new Matrix4f().setPerspective((float) Math.toRadians(c.cam.fov),
                (float) fw / Math.max(1, fh), 0.5F, 20000.0F);
        RenderSystem.setProjectionMatrix(proj,
                VertexSorting.DISTANCE_TO_ORIGIN);

        RenderSystem.clearColor(0.0F, 0.0F, 0.012F, 1.0F);
        RenderSystem.clear(
                GlConst.GL_COLOR_BUFFER_BIT
                        | GlConst.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
        RenderSystem.enableDepthTest();

        // Time wraps every hour so the float keeps sub-millisecond precision for shader animation.
        float time = (Util.getMillis() % 3600000L) / 1000.0F;
        try {
            // each pass is guarded on its own, so a failure in one does not take down the other
            SafeRender.run("space_scene", () -> SpaceScene.render(c, time));
            SafeRender.run("post", () -> PostFxRenderer.apply(proj, c.cam.viewRotation()));
        } finally {
            // Restored in finally so that a thrown pass cannot leave the GUI drawn with the
            // perspective matrix.
            RenderSystem.restoreProjectionMatrix();
        }

        // back to the usual GUI baseline for the overlays drawn after us
        RenderSystem.clear(
                GlConst.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    private void drawSpeedLines(GuiGraphics g, float strength) {
        // Reseeded every 40 ms, so the line pattern holds for about two frames and then jumps,
        // instead of flickering every frame.
        Random r = new Random(Util.getMillis() / 40L);
        int cx = width / 2;
        int cy = height / 2;
        // Up to 60 lines at full strength. Strength 0.5 gives 30.
        int n = (int) (60 * strength);
        for (int i = 0; i < n; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            float inner = 0.35F + r.nextFloat() * 0.30F;
            float len = 0.20F + r.nextFloat() * 0.60F;
            int x0 = cx + (int) (Math.cos(a) * width * inner);
            int y0 = cy + (int) (Math.sin(a) * height * inner);
            int x1 = cx + (int) (Math.cos(a) * width * (inner + len));
            int y1 = cy + (int) (Math.sin(a) * height * (inner + len));
            line(g, x0, y0, x1, y1, argb(strength * 0.8F, 0xFFFFFF));
        }
    }

    private static void line(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        // a fill() is an axis-aligned rectangle; diagonals get stepped
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 3 + 1;
        for (int i = 0; i < steps; i++) {
            int x = x0 + (x1 - x0) * i / steps;
            int y = y0 + (y1 - y0) * i / steps;
            g.fill(x, y, x + 2, y + 1, color);
        }
    }

    /**
     * Packs a clamped alpha in [0, 1] and an RGB colour into an ARGB int for {@code g.fill}.
     */
    private static int argb(float alpha, int rgb) {
        int a = (int) (Math.max(0.0F, Math.min(1.0F, alpha)) * 255.0F);
        // Alpha is clamped first so that values outside [0, 1] cannot wrap into the colour bits.
        return a << 24 | rgb & 0xFFFFFF;
    }

}

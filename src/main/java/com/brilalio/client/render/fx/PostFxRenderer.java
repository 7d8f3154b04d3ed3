package com.brilalio.client.render.fx;

import com.brilalio.client.render.ModShaders;
import com.brilalio.config.CelestialClientConfig;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * The final compositing pass. Copies the main target's colour and depth, then draws a fullscreen
 * quad with the post shader; the depth copy lets the shader reconstruct world position, so effects
 * such as a point light can interact with the scene.
 */
public final class PostFxRenderer {
    private static TextureTarget copy;
    private static TextureTarget refractCopy;

    private PostFxRenderer() {}

    /**
     * Reallocates when missing or when the main target was resized; the old buffers are freed
     * first so a resize does not leak them.
     */
    private static TextureTarget ensure(TextureTarget t, RenderTarget main) {
        if (t == null || t.width != main.width || t.height != main.height) {
            if (t != null) t.destroyBuffers();
            // The copy is created with a depth buffer, which the depth blit and the depth texture
            // bound in apply rely on.
            t = new TextureTarget(main.width, main.height, true, Minecraft.ON_OSX);
            t.setFilterMode(GL11.GL_LINEAR);
        }
        return t;
    }

    /** Copy {@code from}'s colour (and depth if requested) into {@code to}, then unbind framebuffers. */
    private static void blit(RenderTarget from, RenderTarget to, boolean depth) {
        // Raw GL enum values are used; the trailing names give their meanings.
        GlStateManager._glBindFramebuffer(36008, from.frameBufferId); // GL_READ_FRAMEBUFFER
        GlStateManager._glBindFramebuffer(36009, to.frameBufferId);   // GL_DRAW_FRAMEBUFFER
        // Nearest filtering is used because depth can only be blitted with GL_NEAREST; same-size
        // targets make the scale 1:1 anyway.
        GlStateManager._glBlitFrameBuffer(0, 0, from.width, from.height, 0, 0, to.width, to.height,
                GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        if (depth) {
            GlStateManager._glBlitFrameBuffer(0, 0, from.width, from.height, 0, 0, to.width, to.height,
                    GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
        }
        // Leaves no framebuffer bound; callers must rebind the main target before drawing.
        GlStateManager._glBindFramebuffer(36160, 0); // GL_FRAMEBUFFER
    }

    /**
     * Copy the current frame into the refraction copy, rebind the main target, and return that
     * copy's colour texture. A separate texture from {@link #apply}'s, so the post pass never
     * overwrites it.
     */
    public static int sceneCopyForRefraction() {
        RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
        // Kept separate from copy so the post pass reading copy cannot clobber the texture
        // returned here.
        refractCopy = ensure(refractCopy, main);
        blit(main, refractCopy, false);
        main.bindWrite(false);
        return refractCopy.getColorTextureId();
    }

    public static void apply(Matrix4f projection, Matrix4f viewRot) {
        // Per-frame inputs are reset even when the pass is skipped, so stale values do not carry
        // into a later frame.
        if (!ModShaders.ready() || !FxState.anyActive()) { FxState.resetFrameInputs(); return; }

        boolean simple = CelestialClientConfig.lowEnd() || !CelestialClientConfig.POST_PROCESSING.get();

        RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
        copy = ensure(copy, main);
        // During hit-stop the previous frame's copy is shown again, keeping the image frozen.
        if (!FxState.hitStop()) blit(main, copy, true); // hit-stop froze the frame: reuse last copy (no re-blit)
        // Rebinding after blit is required, since blit unbinds every framebuffer.
        main.bindWrite(true);

        ShaderInstance s = ModShaders.post;
        // An active impact frame overrides invert/mono/red flash and boosts speed lines and aberration.
        int[] imp = FxState.currentImpactFrame();
        float inv = 0f, mono = 0f, redf = 0f, speed = FxState.speedLines, chrom = FxState.chromAb;
        if (imp != null) {
            // The impact frame's first three values replace invert, mono and red flash; the fourth
            // only raises the speed-line amount.
            inv = imp[0]; mono = imp[1]; redf = imp[2];
            speed = Math.max(speed, imp[3]);
            chrom = Math.max(chrom, 1.5f);
        }
        ModShaders.set(s, "ScreenSize", main.width, main.height);
        // Wrapping at 1,000,000 ms keeps the seconds value small enough for float precision in the
        // shader.
        ModShaders.set(s, "Time", (Util.getMillis() % 1_000_000L) / 1000.0f);
        ModShaders.set(s, "Invert", inv);
        ModShaders.set(s, "Mono", mono);
        ModShaders.set(s, "RedFlash", redf);
        ModShaders.set(s, "WhiteFlash", FxState.flashAmount());
        ModShaders.set(s, "SpeedLines", speed);
        ModShaders.set(s, "ChromAb", chrom);
        ModShaders.set(s, "Ripple", FxState.rippleAmount());
        ModShaders.set(s, "RippleTime", FxState.rippleTime());
        ModShaders.set(s, "LensCenter", FxState.lensX, FxState.lensY);
        ModShaders.set(s, "LensRadius", FxState.lensRadius);
        ModShaders.set(s, "LensStrength", FxState.lensStrength);
        ModShaders.set(s, "Vignette", FxState.vignette);
        ModShaders.set(s, "Tint", FxState.tint[0], FxState.tint[1], FxState.tint[2], FxState.tint[3]);
        // Inverse matrices let the shader rebuild world positions from the depth copy for the
        // point light.
        ModShaders.set(s, "InvProjMat", new Matrix4f(projection).invert());
        ModShaders.set(s, "InvViewMat", new Matrix4f(viewRot).invert());
        ModShaders.set(s, "LightPos", FxState.lightPos.x, FxState.lightPos.y, FxState.lightPos.z);
        ModShaders.set(s, "LightColor", FxState.lightColor.x, FxState.lightColor.y, FxState.lightColor.z);
        ModShaders.set(s, "LightRadius", FxState.lightRadius);
        ModShaders.set(s, "Simple", simple ? 1f : 0f);

        RenderSystem.setShaderTexture(0, copy.getColorTextureId());
        RenderSystem.setShaderTexture(1, copy.getDepthTextureId());
        // Depth test and writes are off so the fullscreen quad covers everything without touching
        // the depth buffer; they are restored after drawing.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();
        RenderSystem.disableCull();
        RenderSystem.setShader(() -> s);
        var tess = Tesselator.getInstance();
        BufferBuilder buf = tess.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
        // Corners in clip space, -1 to 1, cover the whole screen.
        buf.addVertex(-1, -1, 0); buf.addVertex(1, -1, 0); buf.addVertex(1, 1, 0); buf.addVertex(-1, 1, 0);
        BufferUploader.drawWithShader(buf.buildOrThrow());
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        // Unbinds the depth texture from unit 1 so later draws do not sample it.
        RenderSystem.setShaderTexture(1, 0);
        FxState.resetFrameInputs();
    }
}

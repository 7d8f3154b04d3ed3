/*
 * Draws the Celestial Gauntlet each frame from code-built geometry: boxes for the hand and crossed
 * quads for the glints. renderByItem turns the wall clock into a time value in seconds and reads
 * the glow colour from the stack's selected entry. It then writes into three buffers: a cutout
 * buffer for the skin boxes, and two emissive "eyes" buffers for the pulsing gem and the orbiting
 * glints. box and star send every vertex through v, so colour, UV, light and normal are set the
 * same way everywhere. All coordinates sit roughly inside the 0..1 cube of the current pose.
 */
package com.brilalio.client.item;

import com.brilalio.BrilaLio;
import com.brilalio.item.CelestialGauntletItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Procedural rendering of the Celestial Gauntlet: as a BEWLR item it draws its own 3D shape (wrist,
 * palm, four fingers, thumb, palm gem and orbiting star glints). The glow colour comes from
 * {@link CelestialGauntletItem#selected}.
 */
public class GauntletItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Each face maps UVs 0..1, so the whole texture is stretched across every face of every box.
     */
    private static final ResourceLocation SKIN = BrilaLio.id("textures/item/gauntlet_skin.png");
    private static final ResourceLocation GEM = BrilaLio.id("textures/item/gauntlet_gem.png");
    private static final ResourceLocation STAR = BrilaLio.id("textures/particle/star_glint.png");

    /**
     * The superclass needs the block entity dispatcher and entity models; both are read from the
     * client singleton, so this can only be built where that instance exists.
     */
    public GauntletItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack pose,
                             MultiBufferSource buffers, int light, int overlay) {
        // Taken modulo before the float conversion, so the time value stays small
        float t = (Util.getMillis() % 100_000L) / 1000f;
        // The glow colour is packed as 0xRRGGBB, and each channel is shifted down and scaled to
        // 0..1 below.
        int glow = CelestialGauntletItem.selected(stack).glowColor;
        // For example, 0xFF8000 gives gr = 1.0, gg ≈ 0.502 and gb = 0.
        float gr = ((glow >> 16) & 0xFF) / 255f;
        float gg = ((glow >> 8) & 0xFF) / 255f;
        float gb = (glow & 0xFF) / 255f;

        // This render type draws with no culling, so faces show from both sides whatever their
        // winding.
        VertexConsumer skin = buffers.getBuffer(RenderType.entityCutoutNoCull(SKIN));
        // A single pose is captured and shared by every box and star, since nothing here pushes or
        // pops the stack.
        PoseStack.Pose p = pose.last();

        // Wrist guard / palm
        box(skin, p, 0.30f, 0.00f, 0.33f, 0.70f, 0.24f, 0.67f, 0.75f, 0.70f, 1f, light, overlay);
        // The palm sits on the wrist box, which ends at y = 0.24 and has a bluish tint. The
        // fingers start where this box ends, at y = 0.60.
        box(skin, p, 0.27f, 0.24f, 0.38f, 0.73f, 0.60f, 0.62f, 1f, 1f, 1f, light, overlay);
        // Four fingers: each entry is {x0, x1, length}
        float[][] fingers = {
            {0.280f, 0.380f, 0.25f},
            {0.395f, 0.495f, 0.31f},
            {0.510f, 0.610f, 0.29f},
            {0.625f, 0.720f, 0.23f},
        };
        // For the first finger (length 0.25), the base runs from y 0.60 to 0.7375 and the tip from
        // 0.7375 to 0.85. The tip is inset by 0.005 in x and by 0.01 in z.
        for (float[] f : fingers) {
            // The base segment is thicker; the tip segment is slightly narrower and darker
            box(skin, p, f[0], 0.60f, 0.41f, f[1], 0.60f + f[2] * 0.55f, 0.59f, 1f, 1f, 1f, light, overlay);
            box(skin, p, f[0] + 0.005f, 0.60f + f[2] * 0.55f, 0.42f, f[1] - 0.005f,
                    0.60f + f[2], 0.58f, 0.9f, 0.9f, 1f, light, overlay);
        }
        // Thumb
        box(skin, p, 0.160f, 0.30f, 0.42f, 0.270f, 0.50f, 0.58f, 1f, 1f, 1f, light, overlay);
        // The thumb's upper segment starts at y 0.50, where the lower one ends, and is shifted
        // 0.04 outward in x.
        box(skin, p, 0.120f, 0.50f, 0.43f, 0.220f, 0.62f, 0.57f, 0.9f, 0.9f, 1f, light, overlay);

        // Palm gem: self-lit at full brightness, its colour pulsing over time
        VertexConsumer gem = buffers.getBuffer(RenderType.eyes(GEM));
        // pulse swings between 0.5 and 1.0 and repeats about every 2.1 seconds.
        float pulse = 0.75f + 0.25f * (float) Math.sin(t * 3f);
        // The gem's z range starts at 0.620, the palm's front face, so it sits on the palm
        // surface. Light 0xF000F0 is full block and sky light.
        box(gem, p, 0.420f, 0.340f, 0.620f, 0.580f, 0.500f, 0.665f,
                gr * pulse, gg * pulse, gb * pulse, 0xF000F0, overlay);

        // Glowing star glints that orbit the hand and slowly rise; fewer in the GUI
        VertexConsumer stars = buffers.getBuffer(RenderType.eyes(STAR));
        // The GUI gets 7 glints and every other context gets 12.
        int count = (ctx == ItemDisplayContext.GUI) ? 7 : 12;
        for (int i = 0; i < count; i++) {
            // Angular speed cycles through 0.9, 1.25 and 1.6 rad/s by i % 3. The i-based offset
            // spreads the starting angles so the glints do not bunch together.
            float a = t * (0.9f + (i % 3) * 0.35f) + i * 2.399f;
            // The orbit radius breathes between 0.30 and 0.46 around the centre (0.5, 0.5).
            float r = 0.38f + 0.08f * (float) Math.sin(t * 1.3f + i);
            float x = 0.5f + (float) Math.cos(a) * r;
            float z = 0.5f + (float) Math.sin(a) * r;
            // Height climbs at 0.09 per second and wraps from 0.90 back to 0.15. Since t is never
            // negative, the float remainder stays in [0, 1).
            float y = 0.15f + ((i * 0.137f + t * 0.12f) % 1f) * 0.75f;
            // Glint half-size ranges from 0.035 to 0.06.
            float s = 0.035f + 0.025f * (float) Math.abs(Math.sin(t * 4f + i));
            // The twinkle factor runs from 0.2 to 1.0 and scales all three channels.
            float tw = 0.6f + 0.4f * (float) Math.sin(t * 6f + i * 1.7f);
            // The red and green channels are moved halfway toward white, so a red of 0 becomes 0.5
            // before the twinkle is applied. The min caps the result at 1.
            float sr = Math.min(1f, gr * 0.5f + 0.5f) * tw;
            float sg = Math.min(1f, gg * 0.5f + 0.5f) * tw;
            // Blue is given the twinkle value directly rather than a blend of the glow's blue.
            star(stars, p, x, y, z, s, sr, sg, tw, overlay);
        }
    }

    // Two crossed quads make a cross-shaped star glint, at full brightness
    private static void star(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z,
                             float s, float r, float g, float b, int overlay) {
        // The glint is a square of half-width s in the XY plane facing +Z, plus one in the YZ
        // plane facing +X, both centred on (x, y, z).
        int l = 0xF000F0;
        v(vc, p, x - s, y - s, z, 0, 1, r, g, b, l, overlay, 0, 0, 1);
        v(vc, p, x + s, y - s, z, 1, 1, r, g, b, l, overlay, 0, 0, 1);
        v(vc, p, x + s, y + s, z, 1, 0, r, g, b, l, overlay, 0, 0, 1);
        v(vc, p, x - s, y + s, z, 0, 0, r, g, b, l, overlay, 0, 0, 1);
        v(vc, p, x, y - s, z - s, 0, 1, r, g, b, l, overlay, 1, 0, 0);
        v(vc, p, x, y - s, z + s, 1, 1, r, g, b, l, overlay, 1, 0, 0);
        v(vc, p, x, y + s, z + s, 1, 0, r, g, b, l, overlay, 1, 0, 0);
        v(vc, p, x, y + s, z - s, 0, 0, r, g, b, l, overlay, 1, 0, 0);
    }

    /** The six faces of an axis-aligned box, four vertices of their own per face, each normal along its axis. */
    private static void box(VertexConsumer vc, PoseStack.Pose p,
                            float x0, float y0, float z0, float x1, float y1, float z1,
                            float r, float g, float b, int light, int overlay) {
        // -Z
        v(vc, p, x0, y0, z0, 0, 1, r, g, b, light, overlay,  0,  0, -1);
        v(vc, p, x0, y1, z0, 0, 0, r, g, b, light, overlay,  0,  0, -1);
        v(vc, p, x1, y1, z0, 1, 0, r, g, b, light, overlay,  0,  0, -1);
        v(vc, p, x1, y0, z0, 1, 1, r, g, b, light, overlay,  0,  0, -1);
        // +Z
        v(vc, p, x0, y0, z1, 0, 1, r, g, b, light, overlay,  0,  0,  1);
        v(vc, p, x1, y0, z1, 1, 1, r, g, b, light, overlay,  0,  0,  1);
        v(vc, p, x1, y1, z1, 1, 0, r, g, b, light, overlay,  0,  0,  1);
        v(vc, p, x0, y1, z1, 0, 0, r, g, b, light, overlay,  0,  0,  1);
        // -X
        v(vc, p, x0, y0, z0, 0, 1, r, g, b, light, overlay, -1,  0,  0);
        v(vc, p, x0, y0, z1, 1, 1, r, g, b, light, overlay, -1,  0,  0);
        v(vc, p, x0, y1, z1, 1, 0, r, g, b, light, overlay, -1,  0,  0);
        v(vc, p, x0, y1, z0, 0, 0, r, g, b, light, overlay, -1,  0,  0);
        // +X
        v(vc, p, x1, y0, z0, 0, 1, r, g, b, light, overlay,  1,  0,  0);
        v(vc, p, x1, y1, z0, 0, 0, r, g, b, light, overlay,  1,  0,  0);
        v(vc, p, x1, y1, z1, 1, 0, r, g, b, light, overlay,  1,  0,  0);
        v(vc, p, x1, y0, z1, 1, 1, r, g, b, light, overlay,  1,  0,  0);
        // -Y
        v(vc, p, x0, y0, z0, 0, 0, r, g, b, light, overlay,  0, -1,  0);
        v(vc, p, x1, y0, z0, 1, 0, r, g, b, light, overlay,  0, -1,  0);
        v(vc, p, x1, y0, z1, 1, 1, r, g, b, light, overlay,  0, -1,  0);
        v(vc, p, x0, y0, z1, 0, 1, r, g, b, light, overlay,  0, -1,  0);
        // +Y
        v(vc, p, x0, y1, z0, 0, 0, r, g, b, light, overlay,  0,  1,  0);
        v(vc, p, x0, y1, z1, 0, 1, r, g, b, light, overlay,  0,  1,  0);
        v(vc, p, x1, y1, z1, 1, 1, r, g, b, light, overlay,  0,  1,  0);
        v(vc, p, x1, y1, z0, 1, 0, r, g, b, light, overlay,  0,  1,  0);
    }

    /**
     * Alpha is fixed at 1. The normal is passed with the pose so it is transformed along with the
     * position.
     */
    private static void v(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z,
                          float u, float vv, float r, float g, float b,
                          int light, int overlay, float nx, float ny, float nz) {
        vc.addVertex(p, x, y, z).setColor(r, g, b, 1f).setUv(u, vv)
                .setOverlay(overlay).setLight(light).setNormal(p, nx, ny, nz);
    }
}

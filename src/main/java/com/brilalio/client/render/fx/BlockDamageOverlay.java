/*
 * Keeps, per chunk key, a map from packed block position to a damage stage, filled by handle from
 * server payloads and read back by stageAt. Each render call draws up to three batches, one per
 * stage 1 to 3, each with its own crack texture. A batch holds the damaged blocks within the
 * configured distance that are not air, and only the faces that open onto a neighbour which is not
 * solid-rendering. The map is only emptied by clear.
 */
package com.brilalio.client.render.fx;

import com.brilalio.BrilaLio;
import com.brilalio.client.render.RenderUtil;
import com.brilalio.config.CelestialClientConfig;
import com.brilalio.network.Payloads;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Crack textures drawn over damaged blocks, one texture per damage stage.
 */
public final class BlockDamageOverlay {
    /** Damage stage per packed block position, per chunk. Stage 0 = erase. */
    private static final Long2ObjectOpenHashMap<Long2ByteOpenHashMap> BY_CHUNK = new Long2ObjectOpenHashMap<>();

    private BlockDamageOverlay() {}

    public static void handle(Payloads.BlockDamage p) {
        // The chunk map is created even for a packet that only erases; the check at the end drops
        // it again if it ends up empty.
        Long2ByteOpenHashMap map = BY_CHUNK.computeIfAbsent(p.chunkPos(), k -> new Long2ByteOpenHashMap());
        // With replace set, earlier stages for this chunk are dropped first, so the packet becomes
        // the chunk's whole damage set.
        if (p.replace()) map.clear();
        // The shorter of the two arrays bounds the loop, so unmatched trailing entries are
        // ignored.
        for (int i = 0; i < p.positions().length && i < p.stages().length; i++) {
            if (p.stages()[i] <= 0) map.remove(p.positions()[i]);
            else map.put(p.positions()[i], p.stages()[i]);
        }
        // Empty chunk maps are never kept, so BY_CHUNK.isEmpty() in render really means nothing to
        // draw.
        if (map.isEmpty()) BY_CHUNK.remove(p.chunkPos());
    }

    public static void clear() {
        BY_CHUNK.clear();
    }

    /** The stage the server sent for {@code pos}, or 0. */
    public static int stageAt(BlockPos pos) {
        // A missing chunk or block yields 0, because the fastutil map returns its default value of
        // 0 for absent keys.
        Long2ByteOpenHashMap map = BY_CHUNK.get(ChunkPos.asLong(pos));
        return map == null ? 0 : map.get(pos.asLong());
    }

    /**
     * Indexed by stage minus one. Stages above 3 are stored but never drawn, since render only
     * loops over 1 to 3.
     */
    private static final ResourceLocation[] TEX = {
            BrilaLio.id("textures/block/damage_cracked.png"),
            BrilaLio.id("textures/block/damage_shattered.png"),
            BrilaLio.id("textures/block/damage_crumbling.png")};

    /** Cap on the blocks drawn per stage and frame; the rest are skipped. */
    private static final int MAX_BLOCKS = 6000;

    public static void render(Camera camera) {
        if (BY_CHUNK.isEmpty() || !CelestialClientConfig.DAMAGE_OVERLAYS.get()) return;
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        Vec3 cam = camera.getPosition();
        int maxD = CelestialClientConfig.DAMAGE_OVERLAY_DISTANCE.get();
        // Squared, so it can be compared with distanceToSqr without a square root.
        double maxD2 = (double) maxD * maxD;
        ChunkPos camChunk = new ChunkPos(BlockPos.containing(cam));
        // This is a coarse chunk-square filter before the per-block sphere test. For example, a
        // distance of 40 gives 40 >> 4 = 2, plus 1 = 3 chunks; the extra chunk covers a camera
        // sitting anywhere inside its own chunk.
        int chunkR = (maxD >> 4) + 1;
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The cracks are depth-tested so terrain occludes them, but they don't
        // write depth; the polygon offset pulls them toward the camera so they
        // don't z-fight the block faces.
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enablePolygonOffset();
        RenderSystem.polygonOffset(-3.0F, -3.0F);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // One batch per stage, because each draw binds a single crack texture.
        for (int stage = 1; stage <= 3; stage++) {
            RenderSystem.setShaderTexture(0, TEX[stage - 1]);
            BufferBuilder b = Tesselator.getInstance()
                    .begin(VertexFormat.Mode.QUADS,
                            DefaultVertexFormat.POSITION_TEX_COLOR);
            // This counts blocks, not faces, against the per-stage cap.
            int drawn = 0;
            for (var e : BY_CHUNK.long2ObjectEntrySet()) {
                ChunkPos cp = new ChunkPos(e.getLongKey());
                if (Math.abs(cp.x - camChunk.x) > chunkR || Math.abs(cp.z - camChunk.z) > chunkR) continue;
                for (var be : e.getValue().long2ByteEntrySet()) {
                    if (be.getByteValue() != stage) continue;
                    // This break only leaves the current chunk's loop. Later chunks are still
                    // visited but stop at their first block of this stage.
                    if (drawn >= MAX_BLOCKS) break;
                    long packed = be.getLongKey();
                    int x = BlockPos.getX(packed), y = BlockPos.getY(packed), z = BlockPos.getZ(packed);
                    if (cam.distanceToSqr(x + 0.5, y + 0.5, z + 0.5) > maxD2) continue;
                    BlockState st = level.getBlockState(m.set(x, y, z));
                    // The server's stage can outlive the block, so positions that are now air are
                    // skipped.
                    if (st.isAir()) continue;
                    // Camera-relative offsets keep the vertex floats small near the viewer.
                    float ox = (float) (x - cam.x), oy = (float) (y - cam.y), oz = (float) (z - cam.z);
                    for (Direction d : Direction.values()) {
                        BlockState n = level.getBlockState(m.set(x + d.getStepX(), y + d.getStepY(), z + d.getStepZ()));
                        // m now points at the neighbour, so isSolidRender tests that position.
                        // Faces hidden behind opaque blocks are left out.
                        if (!n.isSolidRender(level, m)) face(b, ox, oy, oz, d);
                    }
                    drawn++;
                }
            }
            // An empty batch is built and discarded instead of being drawn.
            if (drawn > 0) BufferUploaderSafe.draw(b);
            else b.build();
        }
        // Only the offset and the depth mask are restored; blend and depth test stay enabled for
        // what draws next.
        RenderSystem.polygonOffset(0.0F, 0.0F);
        RenderSystem.disablePolygonOffset();
        RenderSystem.depthMask(true);
    }

    private static void face(BufferBuilder b,
                             float x, float y, float z, Direction d) {
        // Slight outset from the block so the decal doesn't z-fight the terrain
        float e = 0.002F;
        float x0 = x - e, y0 = y - e, z0 = z - e;
        float x1 = x + 1 + e, y1 = y + 1 + e, z1 = z + 1 + e;
        // Vertex alpha applied over the crack texture
        float a = 0.85F;
        // Each case lists the four corners of that side of the outset cube, in the order quad
        // expects for its UV corners.
        switch (d) {
            case UP -> quad(b, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, a);
            case DOWN -> quad(b, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, a);
            case NORTH -> quad(b, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, a);
            case SOUTH -> quad(b, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, a);
            case WEST -> quad(b, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, a);
            case EAST -> quad(b, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, a);
        }
    }

    private static void quad(BufferBuilder b,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz, float a) {
        // UVs run (0,1), (0,0), (1,0), (1,1), so each face shows the whole texture once.
        b.addVertex(ax, ay, az).setUv(0, 1).setColor(1, 1, 1, a);
        b.addVertex(bx, by, bz).setUv(0, 0).setColor(1, 1, 1, a);
        b.addVertex(cx, cy, cz).setUv(1, 0).setColor(1, 1, 1, a);
        b.addVertex(dx, dy, dz).setUv(1, 1).setColor(1, 1, 1, a);
    }

    /** Routes the overlay batches through RenderUtil.draw. */
    private static final class BufferUploaderSafe {
        static void draw(BufferBuilder b) {
            RenderUtil.draw(b);
        }
    }
}

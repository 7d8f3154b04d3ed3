/*
 * Sets GL state for the cosmic renderers and fills vertex buffers with procedural shapes. Sphere,
 * dome and ring meshes emit PTN triangles, so a caller opens beginPTN, sets a shader, then calls
 * draw. Billboards and streaks emit four-vertex position/texture/colour quads, matching the buffer
 * beginBillboards opens. beginWorld pushes the model-view stack and endWorld pops it, so the two
 * come in pairs, and callers restore depth mask and culling themselves.
 */
package com.brilalio.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL32;

/**
 * Shared cosmic rendering helpers.
 *
 * Everything draws immediate-mode: build a BufferBuilder and draw it in
 * the same frame.
 */
public final class RenderUtil {

    private RenderUtil() {
    }

    // -------------------------------------------------------------------
    // GL state
    // -------------------------------------------------------------------

    /** World pass starts: camera-relative modelview (rotation only). */
    public static void beginWorld(Matrix4f viewRotation) {
        // Resetting the pushed matrix to identity drops any camera translation, so camera-relative
        // geometry is only rotated by the view; applyModelViewMatrix must follow or shaders keep
        // the old matrix.
        Matrix4fStack mv = RenderSystem.getModelViewStack();
        mv.pushMatrix();
        mv.identity();
        mv.mul(viewRotation);
        RenderSystem.applyModelViewMatrix();
    }

    public static void endWorld() {
        RenderSystem.getModelViewStack().popMatrix();
        RenderSystem.applyModelViewMatrix();
    }

    /** Clamp far geometry instead of clipping it at the far plane. */
    public static void depthClamp(boolean on) {
        // With depth clamp on, fragments past the far plane get the far depth instead of being
        // clipped, so very distant bodies still rasterise.
        if (on) {
            GL11.glEnable(GL32.GL_DEPTH_CLAMP);
        } else {
            GL11.glDisable(GL32.GL_DEPTH_CLAMP);
        }
    }

    /**
     * Source colour weighted by its alpha is added to the target, so overlapping glows only
     * brighten and their draw order does not matter.
     */
    public static void additive() {
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE);
    }

    public static void alphaBlend() {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    // -------------------------------------------------------------------
    // Sphere (UV) — shared by all planets
    // -------------------------------------------------------------------

    /**
     * UV sphere transformed by {@code pose}, TRIANGLES, {@link ModShaders#PTN}.
     * phi in [0, pi] (north→south), theta in [0, 2pi).
     */
    public static void sphere(BufferBuilder b, Matrix4f pose, float radius,
                              int stacks, int slices) {
        // The normal matrix, the inverse transpose of the pose's 3x3 part, keeps normals
        // perpendicular to the surface under non-uniform scale.
        Matrix3f nm = new Matrix3f(pose).normal();
        Vector3f p = new Vector3f();
        Vector3f n = new Vector3f();
        // Each stack-by-slice cell emits two triangles, six vertices, so 32 stacks by 64 slices
        // gives 12288 vertices; zero stacks or slices emits nothing.
        for (int i = 0; i < stacks; i++) {
            float v0 = (float) i / stacks;
            float v1 = (float) (i + 1) / stacks;
            for (int j = 0; j < slices; j++) {
                float u0 = (float) j / slices;
                float u1 = (float) (j + 1) / slices;
                // Both triangles share the (u0,v0) to (u1,v1) diagonal; this vertex order sets the
                // winding that face culling tests.
                spherePoint(b, pose, nm, radius, u0, v0, p, n);
                spherePoint(b, pose, nm, radius, u1, v1, p, n);
                spherePoint(b, pose, nm, radius, u0, v1, p, n);
                spherePoint(b, pose, nm, radius, u0, v0, p, n);
                spherePoint(b, pose, nm, radius, u1, v0, p, n);
                spherePoint(b, pose, nm, radius, u1, v1, p, n);
            }
        }
    }

    private static void spherePoint(BufferBuilder b, Matrix4f pose, Matrix3f nm,
                                    float r, float u, float v,
                                    Vector3f p, Vector3f n) {
        double theta = u * Math.PI * 2.0;
        double phi = v * Math.PI;
        // U is flipped so equirect maps aren't mirrored when the sphere is
        // viewed from outside.
        float x = (float) (Math.sin(phi) * Math.cos(theta));
        // v = 0 gives y = 1, the north pole, and v = 1 gives y = -1; at both poles sin(phi) is
        // zero, so all slices meet in one point and the pole triangles are degenerate.
        float y = (float) Math.cos(phi);
        float z = (float) (Math.sin(phi) * Math.sin(theta));
        pose.transformPosition(x * r, y * r, z * r, p);
        // The unit-sphere point is its own outward normal, so it is reused before scaling by r and
        // renormalised after the normal matrix.
        nm.transform(x, y, z, n).normalize();
        b.addVertex(p.x, p.y, p.z).setUv(1.0f - u, v)
                .setNormal(n.x, n.y, n.z);
    }

    /**
     * Upper hemisphere dome (normal = surface normal).
     * v runs 0 (rim) → 1 (apex).
     */
    public static void dome(BufferBuilder b, Matrix4f pose, float radius,
                            int stacks, int slices) {
        Matrix3f nm = new Matrix3f(pose).normal();
        Vector3f p = new Vector3f();
        Vector3f n = new Vector3f();
        for (int i = 0; i < stacks; i++) {
            float a0 = (float) i / stacks;
            float a1 = (float) (i + 1) / stacks;
            for (int j = 0; j < slices; j++) {
                float u0 = (float) j / slices;
                float u1 = (float) (j + 1) / slices;
                // Cells split along the same diagonal as sphere but list it differently:
                // (u0,a0),(u1,a0),(u1,a1) then (u0,a0),(u1,a1),(u0,a1).
                domePoint(b, pose, nm, radius, u0, a0, p, n);
                domePoint(b, pose, nm, radius, u1, a0, p, n);
                domePoint(b, pose, nm, radius, u1, a1, p, n);
                domePoint(b, pose, nm, radius, u0, a0, p, n);
                domePoint(b, pose, nm, radius, u1, a1, p, n);
                domePoint(b, pose, nm, radius, u0, a1, p, n);
            }
        }
    }

    private static void domePoint(BufferBuilder b, Matrix4f pose, Matrix3f nm,
                                  float r, float u, float a,
                                  Vector3f p, Vector3f n) {
        double theta = u * Math.PI * 2.0;
        // a = 0 gives elevation 0, the rim at y = 0; a = 1 gives pi/2, the apex at y = 1, where
        // every slice collapses to one point.
        double elev = a * Math.PI / 2.0;
        float x = (float) (Math.cos(elev) * Math.cos(theta));
        float y = (float) Math.sin(elev);
        float z = (float) (Math.cos(elev) * Math.sin(theta));
        pose.transformPosition(x * r, y * r, z * r, p);
        nm.transform(x, y, z, n).normalize();
        b.addVertex(p.x, p.y, p.z).setUv(u, a).setNormal(n.x, n.y, n.z);
    }

    // -------------------------------------------------------------------
    // Annulus strip in the local XZ plane
    // -------------------------------------------------------------------

    /**
     * Flat ring in the pose's XZ plane, U running around the ring and
     * V from inner (0) to outer (1) edge. Normals lean outward and upward.
     * Quads (6 verts each), TRIANGLES.
     *
     * @param lift  local-Y offset of the ring (0 = in the XZ plane)
     */
    public static void ringPTN(BufferBuilder b, Matrix4f pose, float inner,
                               float outer, int segments, float lift) {
        Matrix3f nm = new Matrix3f(pose).normal();
        Vector3f p = new Vector3f();
        Vector3f n = new Vector3f();
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2.0 * i / segments;
            double a1 = Math.PI * 2.0 * (i + 1) / segments;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            // U runs 0 to 1 around the ring, so the last segment ends at u = 1 where the first
            // starts at u = 0.
            float u0 = (float) i / segments;
            float u1 = (float) (i + 1) / segments;

            // Normals take the angle's cosine and sine, not the position, so inner and outer
            // vertices at one angle share a normal; lift shifts positions along local Y only.
            ringVertex(b, pose, nm, c0 * inner, lift, s0 * inner, c0, s0, u0, 0f, p, n);
            ringVertex(b, pose, nm, c0 * outer, lift, s0 * outer, c0, s0, u0, 1f, p, n);
            ringVertex(b, pose, nm, c1 * outer, lift, s1 * outer, c1, s1, u1, 1f, p, n);

            ringVertex(b, pose, nm, c0 * inner, lift, s0 * inner, c0, s0, u0, 0f, p, n);
            ringVertex(b, pose, nm, c1 * outer, lift, s1 * outer, c1, s1, u1, 1f, p, n);
            ringVertex(b, pose, nm, c1 * inner, lift, s1 * inner, c1, s1, u1, 0f, p, n);
        }
    }

    private static void ringVertex(BufferBuilder b, Matrix4f pose, Matrix3f nm,
                                   float x, float y, float z,
                                   float nx, float nz, float u, float v,
                                   Vector3f p, Vector3f n) {
        pose.transformPosition(x, y, z, p);
        // The normal (cos, 0.6, sin) has length about 1.166 before normalising and tilts about 31
        // degrees above the ring plane, since atan(0.6) is roughly 31 degrees.
        nm.transform(nx, 0.6f, nz, n).normalize();
        b.addVertex(p.x, p.y, p.z).setUv(u, v).setNormal(n.x, n.y, n.z);
    }

    // -------------------------------------------------------------------
    // Tessellator wrappers
    // -------------------------------------------------------------------

    public static BufferBuilder beginPTN() {
        return Tesselator.getInstance().begin(
                VertexFormat.Mode.TRIANGLES, ModShaders.PTN);
    }

    /**
     * build returns null when no vertex was added, such as when every billboard faded out, and
     * then nothing is drawn; drawWithShader uses the shader last set through RenderSystem.
     */
    public static void draw(BufferBuilder b) {
        MeshData mesh = b.build();
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
    }

    // -------------------------------------------------------------------
    // Camera-facing billboard
    // -------------------------------------------------------------------

    public static BufferBuilder beginBillboards() {
        // Setting the position/texture/colour shader here spares callers of this buffer their own
        // setShader.
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        return Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
    }

    /** Billboards fade out as the camera nears their center.
     *
     * @param x,y,z       quad center, camera-relative
     * @param size        half-size in world units
     * @param rot         in-plane rotation in radians
     * @param right,up    camera-facing basis vectors (same space as x-z)
     */
    public static void billboard(BufferBuilder b, float x, float y, float z,
                                 float size, float rot, Vector3f right, Vector3f up,
                                 float r, float g, float bl, float a) {
        float dist = (float) Math.sqrt(x * x + y * y + z * z);
        if (dist < size * 1.4f) {
            // The factor climbs from 0 at 0.35·size to 1 at 1.4·size, meeting full opacity at the
            // branch edge; for size 10, distance 14 keeps a, 8.75 halves it, 3.5 or less drops the
            // quad.
            a *= Math.max(0f, Math.min(1f, (dist - size * 0.35f) / (size * 1.05f)));
            // Returning before any vertex is written keeps the QUADS buffer in whole groups of
            // four.
            if (a <= 0.003f) {
                return;
            }
        }
        // Rotating both basis vectors by rot within their plane, with size as half-width, gives
        // corner offsets, so the quad spans 2·size each way.
        float c = (float) Math.cos(rot) * size;
        float s = (float) Math.sin(rot) * size;
        float rx = right.x * c + up.x * s, ry = right.y * c + up.y * s, rz = right.z * c + up.z * s;
        float ux = -right.x * s + up.x * c, uy = -right.y * s + up.y * c, uz = -right.z * s + up.z * c;
        // Corners go bottom-left, bottom-right, top-right, top-left, with V = 1 on the minus-up
        // edge.
        b.addVertex(x - rx - ux, y - ry - uy, z - rz - uz).setUv(0, 1).setColor(r, g, bl, a);
        b.addVertex(x + rx - ux, y + ry - uy, z + rz - uz).setUv(1, 1).setColor(r, g, bl, a);
        b.addVertex(x + rx + ux, y + ry + uy, z + rz + uz).setUv(1, 0).setColor(r, g, bl, a);
        b.addVertex(x - rx + ux, y - ry + uy, z - rz + uz).setUv(0, 0).setColor(r, g, bl, a);
    }

    // -------------------------------------------------------------------
    // Streak quad
    // -------------------------------------------------------------------

    /**
     * A ribbon from {@code p0} to {@code p1}, widened perpendicular to both
     * the streak axis and the direction to its midpoint.
     */
    public static void streak(BufferBuilder b, Vector3f p0, Vector3f p1,
                              float width, float r, float g, float bl,
                              float a0, float a1) {
        // dir stays unnormalised because side is rescaled after the cross product.
        Vector3f dir = new Vector3f(p1).sub(p0);
        Vector3f mid = new Vector3f(p0).add(p1).mul(0.5f);
        // Perpendicular to both the streak axis and the view ray.
        Vector3f side = dir.cross(mid, new Vector3f());
        // The cross product vanishes when p0 equals p1 or the streak lies along the view ray
        // through its midpoint, leaving no width direction, so nothing is emitted.
        if (side.lengthSquared() < 1.0e-12) {
            return;
        }
        side.normalize(width * 0.5f);
        // Alpha runs from a0 at p0 to a1 at p1.
        b.addVertex(p0.x - side.x, p0.y - side.y, p0.z - side.z)
                .setUv(0, 0.5f).setColor(r, g, bl, a0);
        b.addVertex(p0.x + side.x, p0.y + side.y, p0.z + side.z)
                .setUv(0, 0.5f).setColor(r, g, bl, a0);
        b.addVertex(p1.x + side.x, p1.y + side.y, p1.z + side.z)
                .setUv(1, 0.5f).setColor(r, g, bl, a1);
        b.addVertex(p1.x - side.x, p1.y - side.y, p1.z - side.z)
                .setUv(1, 0.5f).setColor(r, g, bl, a1);
    }
}

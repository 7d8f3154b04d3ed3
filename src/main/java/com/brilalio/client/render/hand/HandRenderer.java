/*
 * Draws the animated hand on each call. It picks a mesh LOD, skins its vertices on the CPU into
 * static buffers using the animator's skin matrices pre-multiplied by pose, and writes one
 * position-UV-normal vertex per index. It then binds the manager's four textures, sets the
 * lighting uniforms by name and draws with the hand shader. Culling is off during the draw and
 * turned back on afterward, and slots 1–3 are cleared once it is done.
 */
package com.brilalio.client.render.hand;

import com.brilalio.client.render.ModShaders;
import com.brilalio.client.render.RenderUtil;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Skins the hand with CPU linear-blend skinning and draws it with the hand shader, setting each
 * uniform by name via {@link com.brilalio.client.render.ModShaders#set}.
 */
public final class HandRenderer {
    /**
     * Scratch buffers with three floats per vertex that are shared by all calls and only ever
     * grow, so they can be longer than the mesh being drawn.
     */
    private static float[] skinnedPos = new float[0];
    private static float[] skinnedNrm = new float[0];

    private HandRenderer() {
    }

    /** Lighting and shader parameters for one frame. */
    public record Lighting(Vector3f keyDir, Vector3f keyColor,
                           Vector3f pointPos, Vector3f pointColor, float pointRange,
                           Vector3f ambient, Vector3f rim, float emissiveBoost,
                           float alpha, float time) {
    }

    /**
     * Skins the mesh of the given {@code lod} (clamped to the available range) with {@code pose}
     * applied, and draws it.
     */
    public static void render(HandAnimator animator, Matrix4f pose, int lod, Lighting light) {
        ShaderInstance shader = ModShaders.hand;
        // Nothing is drawn until the hand shader has been loaded.
        if (shader == null) return;
        GltfModel model = animator.model();
        // The LOD is clamped: with 3 LODs, lod 7 selects index 2 and lod -1 selects index 0.
        GltfModel.Mesh mesh = model.lods.get(Math.max(0, Math.min(model.lods.size() - 1, lod)));
        skin(mesh, animator.skinMatrices(), pose);

        BufferBuilder buffer = RenderUtil.beginPTN();
        int[] indices = mesh.indices;
        float[] uvs = mesh.uvs;
        // Geometry is written without an index buffer, so a vertex shared by several triangles is
        // emitted once per use.
        for (int i : indices) {
            buffer.addVertex(skinnedPos[i * 3], skinnedPos[i * 3 + 1], skinnedPos[i * 3 + 2])
                    .setUv(uvs[i * 2], uvs[i * 2 + 1])
                    .setNormal(skinnedNrm[i * 3], skinnedNrm[i * 3 + 1], skinnedNrm[i * 3 + 2]);
        }

        HandModelManager mgr = HandModelManager.INSTANCE;
        // Each slot takes whatever the manager has registered, so this depends on the model having
        // loaded.
        for (int slot = 0; slot < 4; slot++) RenderSystem.setShaderTexture(slot, mgr.texture(slot));
        ModShaders.set(shader, "LightDir", light.keyDir.x, light.keyDir.y, light.keyDir.z);
        ModShaders.set(shader, "LightColor", light.keyColor.x, light.keyColor.y, light.keyColor.z);
        ModShaders.set(shader, "PointPos", light.pointPos.x, light.pointPos.y, light.pointPos.z);
        ModShaders.set(shader, "PointColor", light.pointColor.x, light.pointColor.y, light.pointColor.z);
        ModShaders.set(shader, "PointRange", light.pointRange);
        ModShaders.set(shader, "Ambient", light.ambient.x, light.ambient.y, light.ambient.z);
        ModShaders.set(shader, "RimColor", light.rim.x, light.rim.y, light.rim.z);
        ModShaders.set(shader, "EmissiveBoost", light.emissiveBoost);
        ModShaders.set(shader, "Alpha", light.alpha);
        ModShaders.set(shader, "Time", light.time);
        RenderSystem.setShader(() -> shader);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        // Culling is off so back faces are drawn too; it is turned back on right after the draw.
        RenderSystem.disableCull();
        // Blending is used only while the hand is translucent; at full alpha it draws opaque.
        if (light.alpha < 1f) RenderUtil.alphaBlend(); else RenderSystem.disableBlend();
        RenderUtil.draw(buffer);
        RenderSystem.enableCull();
        // Slots 1–3 are reset to 0 so later draws do not sample the hand's normal,
        // metallic-roughness or emissive maps; slot 0 is left bound.
        for (int slot = 1; slot < 4; slot++) RenderSystem.setShaderTexture(slot, 0);
    }

    private static void skin(GltfModel.Mesh mesh, Matrix4f[] joints, Matrix4f pose) {
        int n = mesh.vertexCount();
        // The buffers are only reallocated when a larger mesh arrives, so switching to a smaller
        // LOD keeps the bigger arrays.
        if (skinnedPos.length < n * 3) {
            skinnedPos = new float[n * 3];
            skinnedNrm = new float[n * 3];
        }
        Matrix4f jointMatrix = new Matrix4f();
        Matrix4f full = new Matrix4f();
        Matrix3f normalMatrix = new Matrix3f();
        Vector3f skinnedPoint = new Vector3f();
        Vector3f skinnedNormal = new Vector3f();
        float[] positions = mesh.positions;
        float[] normals = mesh.normals;
        float[] weights = mesh.weights;
        int[] jointIds = mesh.joints;
        for (int v = 0; v < n; v++) {
            // The matrix is reset before each vertex because addScaled accumulates into it.
            jointMatrix.zero();
            for (int k = 0; k < 4; k++) {
                float wk = weights[v * 4 + k];
                if (wk <= 0f) continue;
                int ji = jointIds[v * 4 + k];
                // Zero weights and joint ids outside the skin array are skipped; a vertex left
                // with no influence keeps a zero matrix and lands at the origin.
                if (ji < 0 || ji >= joints.length) continue;
                addScaled(jointMatrix, joints[ji], wk);
            }
            // The world pose is applied after the weighted joint sum, so full = pose × Σ
            // weight·skin.
            pose.mul(jointMatrix, full);
            full.transformPosition(positions[v * 3], positions[v * 3 + 1], positions[v * 3 + 2], skinnedPoint);
            // normal() takes the inverse transpose of the upper 3×3, which keeps normals
            // perpendicular to the surface under non-uniform scale.
            full.normal(normalMatrix).transform(normals[v * 3], normals[v * 3 + 1], normals[v * 3 + 2], skinnedNormal);
            float len = skinnedNormal.length();
            // Normals are renormalised after blending shortens them; near-zero results are left as
            // they are so there is no division by zero.
            if (len > 1e-6f) skinnedNormal.div(len);
            skinnedPos[v * 3] = skinnedPoint.x;
            skinnedPos[v * 3 + 1] = skinnedPoint.y;
            skinnedPos[v * 3 + 2] = skinnedPoint.z;
            skinnedNrm[v * 3] = skinnedNormal.x;
            skinnedNrm[v * 3 + 1] = skinnedNormal.y;
            skinnedNrm[v * 3 + 2] = skinnedNormal.z;
        }
    }

    /** Accumulates {@code src * weight} into {@code acc} (linear blend skinning sum). */
    private static void addScaled(Matrix4f acc, Matrix4f src, float weight) {
        // All sixteen entries are summed, translation and m33 included, so joints weighted 0.75
        // and 0.25 still give m33 = 1 and an affine result.
        acc.m00(acc.m00() + src.m00() * weight).m01(acc.m01() + src.m01() * weight).m02(acc.m02() + src.m02() * weight).m03(acc.m03() + src.m03() * weight)
           .m10(acc.m10() + src.m10() * weight).m11(acc.m11() + src.m11() * weight).m12(acc.m12() + src.m12() * weight).m13(acc.m13() + src.m13() * weight)
           .m20(acc.m20() + src.m20() * weight).m21(acc.m21() + src.m21() * weight).m22(acc.m22() + src.m22() * weight).m23(acc.m23() + src.m23() * weight)
           .m30(acc.m30() + src.m30() * weight).m31(acc.m31() + src.m31() * weight).m32(acc.m32() + src.m32() * weight).m33(acc.m33() + src.m33() * weight);
    }
}

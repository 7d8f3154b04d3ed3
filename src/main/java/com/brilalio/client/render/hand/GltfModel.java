package com.brilalio.client.render.hand;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * <h2>Parsed .glb model — geometry, skeleton, and animation as plain data</h2>
 *
 * <p>Everything is baked to arrays at load time by {@link GltfLoader} so per-frame
 * rendering touches no JSON.</p>
 */
public final class GltfModel {

    /** One glTF node — its local TRS and its children. */
    public static final class Node {
        public final String name;
        /**
         * Stays -1 for root nodes, which are not listed as any node's child.
         */
        public int parent = -1;
        public int[] children = new int[0];
        /** Local TRS. Quaternion is xyzw. */
        public final float[] t = {0, 0, 0};
        /**
         * Defaults to the identity rotation, which is used when the node gives neither rotation
         * nor matrix.
         */
        public final float[] r = {0, 0, 0, 1};
        public final float[] s = {1, 1, 1};

        public Node(String name) {
            this.name = name;
        }
    }

    /** One skinned primitive: vertices with up to 4 joint influences each. */
    public static final class Mesh {
        public final String name;
        /** Bind-pose (model-space) positions. */
        public final float[] positions;
        /**
         * Zero-filled when the source has no NORMAL attribute. UVs are zero-filled the same way
         * when TEXCOORD_0 is missing.
         */
        public final float[] normals;
        public final float[] uvs;
        /** Joint indices into the skin's joint list, 4 per vertex. */
        public final int[] joints;
        /**
         * Four per vertex. The loader normalizes each vertex's weights so they sum to 1.
         */
        public final float[] weights;
        /**
         * Triangle list with three indices per triangle. When the primitive has no indices, they
         * are generated as 0..n-1.
         */
        public final int[] indices;

        public Mesh(String name, float[] positions, float[] normals, float[] uvs,
                    int[] joints, float[] weights, int[] indices) {
            this.name = name;
            this.positions = positions;
            this.normals = normals;
            this.uvs = uvs;
            this.joints = joints;
            this.weights = weights;
            this.indices = indices;
        }

        public int vertexCount() {
            return positions.length / 3;
        }

        public int triangleCount() {
            return indices.length / 3;
        }
    }

    /** One animated property of one node. {@code path}: 0=translation 1=rotation 2=scale. */
    public record Channel(int node, int path, float[] times, float[] values, boolean step) {
    }

    /** A named animation, e.g. "idle". */
    public record Animation(String name, float duration, List<Channel> channels) {
    }

    public final Node[] nodes;
    /** Skin joint order: entry {@code j} is the node index of joint j. */
    public final int[] joints;
    /** Per-joint inverse bind matrices (rest-pose). */
    public final Matrix4f[] inverseBind;
    /** One skinned mesh per LOD, ordered by LOD level (merged across primitives). */
    public final List<Mesh> lods;
    /**
     * Keyed by the lowercased name with any "Armature|" style prefix removed.
     */
    public final Map<String, Animation> animations;
    /** Node index of "palm_anchor", or -1 if absent. */
    public final int palmAnchor;
    /** Embedded PBR textures, or null when absent. */
    @Nullable
    public final NativeImage albedo;
    @Nullable
    public final NativeImage normal;
    @Nullable
    public final NativeImage metallicRoughness;
    @Nullable
    public final NativeImage emissive;

    public GltfModel(Node[] nodes, int[] joints, Matrix4f[] inverseBind,
                     List<Mesh> lods, Map<String, Animation> animations, int palmAnchor,
                     @Nullable NativeImage albedo, @Nullable NativeImage normal,
                     @Nullable NativeImage metallicRoughness, @Nullable NativeImage emissive) {
        this.nodes = nodes;
        this.joints = joints;
        this.inverseBind = inverseBind;
        this.lods = lods;
        this.animations = animations;
        this.palmAnchor = palmAnchor;
        this.albedo = albedo;
        this.normal = normal;
        this.metallicRoughness = metallicRoughness;
        this.emissive = emissive;
    }

    /**
     * Matching ignores case; when several nodes share a name, the first one is returned.
     */
    public int findNode(String name) {
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i].name.equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}

package com.brilalio.client.render.hand;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Samples animation clips onto the node transforms, cross-fades between two clips, and produces
 * the per-joint skin matrices (global node transform × inverse bind matrix).
 */
public final class HandAnimator {
    /**
     * Node arrays are flat and strided by node index: 3 floats per node for translation and scale,
     * 4 for rotation, so node i starts at i*3 or i*4.
     */
    private final GltfModel model;
    private final float[] translations;
    private final float[] rotations; // xyzw
    private final float[] scales;

    /**
     * Scratch buffers for the clip being faded out; they hold a full pose so the blend can mix per
     * node.
     */
    private final float[] blendTranslations, blendRotations, blendScales;

    private final Matrix4f[] global;
    private final Matrix4f[] skin;

    /**
     * Reused quaternions to avoid allocation per node per frame; sampleChannel and update both
     * overwrite them, so neither may hold a value across a call to the other.
     */
    private final Quaternionf quatA = new Quaternionf();
    private final Quaternionf quatB = new Quaternionf();

    public HandAnimator(GltfModel model) {
        this.model = model;
        int n = model.nodes.length;
        translations = new float[n * 3];
        rotations = new float[n * 4];
        scales = new float[n * 3];
        blendTranslations = new float[n * 3];
        blendRotations = new float[n * 4];
        blendScales = new float[n * 3];
        global = new Matrix4f[n];
        for (int i = 0; i < n; i++) global[i] = new Matrix4f();
        skin = new Matrix4f[model.joints.length];
        for (int i = 0; i < skin.length; i++) skin[i] = new Matrix4f();
        // Runs once with no clip so globals and skin matrices hold the rest pose before the first
        // real update.
        update(null, 0f, null, 0f, 0f);
    }

    public GltfModel model() {
        return model;
    }

    public float duration(String clip) {
        GltfModel.Animation anim = model.animations.get(clip.toLowerCase(Locale.ROOT));
        // An unknown clip reports 1 second, and durations are floored at 0.01 so callers dividing
        // by it never divide by zero.
        return anim == null ? 1f : Math.max(0.01f, anim.duration());
    }

    /** Updates all node transforms for {@code clip} at {@code time}, blended from {@code fromClip} by {@code blend}. */
    public void update(@Nullable String clip, float time, @Nullable String fromClip, float fromTime, float blend) {
        sample(clip, time, translations, rotations, scales);
        // With blend at 1 or above, or no source clip, the target clip is used as is and the
        // second sample is skipped.
        if (fromClip != null && blend < 1f) {
            sample(fromClip, fromTime, blendTranslations, blendRotations, blendScales);
            // The weight is clamped, so a negative blend shows the source clip fully.
            float weight = Math.max(0f, Math.min(1f, blend));
            for (int i = 0; i < model.nodes.length; i++) {
                for (int k = 0; k < 3; k++) {
                    // Lerp from the old clip toward the new: weight 0 gives the source pose,
                    // weight 1 the target, e.g. 2 and 4 at 0.25 give 2.5.
                    translations[i * 3 + k] = blendTranslations[i * 3 + k]
                            + (translations[i * 3 + k] - blendTranslations[i * 3 + k]) * weight;
                    scales[i * 3 + k] = blendScales[i * 3 + k]
                            + (scales[i * 3 + k] - blendScales[i * 3 + k]) * weight;
                }
                quatA.set(blendRotations[i * 4], blendRotations[i * 4 + 1],
                        blendRotations[i * 4 + 2], blendRotations[i * 4 + 3]);
                quatB.set(rotations[i * 4], rotations[i * 4 + 1], rotations[i * 4 + 2], rotations[i * 4 + 3]);
                // Rotations use slerp rather than a component lerp so the blended quaternion stays
                // unit length and takes the short arc.
                quatA.slerp(quatB, weight);
                rotations[i * 4] = quatA.x;
                rotations[i * 4 + 1] = quatA.y;
                rotations[i * 4 + 2] = quatA.z;
                rotations[i * 4 + 3] = quatA.w;
            }
        }
        // Globals and skin matrices are rebuilt on every update, including by the constructor.
        computeGlobals();
    }

    private void sample(@Nullable String clip, float time, float[] outT, float[] outR, float[] outS) {
        // Rest pose first — channels override only the nodes they animate.
        GltfModel.Node[] nodes = model.nodes;
        for (int i = 0; i < nodes.length; i++) {
            System.arraycopy(nodes[i].t, 0, outT, i * 3, 3);
            System.arraycopy(nodes[i].r, 0, outR, i * 4, 4);
            System.arraycopy(nodes[i].s, 0, outS, i * 3, 3);
        }
        if (clip == null) return;
        // Clip keys are matched in lowercase with the root locale, so lookups are case insensitive
        // and independent of the system language.
        GltfModel.Animation anim = model.animations.get(clip.toLowerCase(Locale.ROOT));
        if (anim == null) return;
        // Time is clamped to the clip, so sampling does not loop; looping is up to the caller.
        float clipTime = Math.max(0f, Math.min(anim.duration(), time));
        for (GltfModel.Channel ch : anim.channels()) {
            // Channels that target a node index outside the model are ignored rather than
            // throwing.
            if (ch.node() < 0 || ch.node() >= nodes.length) continue;
            // path: 0 translation, 1 rotation, otherwise scale
            int comps = ch.path() == 1 ? 4 : 3;
            float[] dst = ch.path() == 0 ? outT
                    : ch.path() == 1 ? outR : outS;
            // The stride matches the layout of the destination array: 4 for rotations, 3
            // otherwise.
            int dstOff = ch.node() * comps;
            sampleChannel(ch, clipTime, comps, dst, dstOff);
        }
    }

    private void sampleChannel(GltfModel.Channel ch, float time, int comps, float[] dst, int dstOff) {
        float[] times = ch.times();
        float[] values = ch.values();
        int n = times.length;
        // A channel with no keyframes leaves the rest pose in place.
        if (n == 0) return;
        if (time <= times[0] || n == 1) {
            System.arraycopy(values, 0, dst, dstOff, comps);
            return;
        }
        if (time >= times[n - 1]) {
            System.arraycopy(values, (n - 1) * comps, dst, dstOff, comps);
            return;
        }
        // Binary search for the keyframe pair with times[lo] <= time < times[hi]; the clamps above
        // guarantee the pair exists.
        int lo = 0, hi = n - 1;
        while (hi - lo > 1) {
            int mid = (lo + hi) >>> 1;
            if (times[mid] <= time) lo = mid;
            else hi = mid;
        }
        // Step channels hold the lower key. The denominator is floored so duplicate key times give
        // no NaN.
        float factor = ch.step() ? 0f : (time - times[lo]) / Math.max(1e-6f, times[hi] - times[lo]);
        if (comps == 4) {
            quatA.set(values[lo * 4], values[lo * 4 + 1], values[lo * 4 + 2], values[lo * 4 + 3]);
            quatB.set(values[hi * 4], values[hi * 4 + 1], values[hi * 4 + 2], values[hi * 4 + 3]);
            // Renormalised to remove drift in the slerp result.
            quatA.slerp(quatB, factor).normalize();
            dst[dstOff] = quatA.x;
            dst[dstOff + 1] = quatA.y;
            dst[dstOff + 2] = quatA.z;
            dst[dstOff + 3] = quatA.w;
        } else {
            for (int k = 0; k < comps; k++) {
                dst[dstOff + k] = values[lo * comps + k] + (values[hi * comps + k] - values[lo * comps + k]) * factor;
            }
        }
    }

    private void computeGlobals() {
        GltfModel.Node[] nodes = model.nodes;
        // Memo flags let each node be computed once even when reached through a child first, so
        // node order in the array may be arbitrary.
        boolean[] done = new boolean[nodes.length];
        for (int i = 0; i < nodes.length; i++) computeGlobal(i, done);
        for (int j = 0; j < skin.length; j++) {
            // Skin matrix = joint global × inverse bind, in the order of model.joints.
            global[model.joints[j]].mul(model.inverseBind[j], skin[j]);
        }
    }

    private void computeGlobal(int i, boolean[] done) {
        if (done[i]) return;
        // Allocates a matrix per node per update.
        Matrix4f local = new Matrix4f().translationRotateScale(
                translations[i * 3], translations[i * 3 + 1], translations[i * 3 + 2],
                rotations[i * 4], rotations[i * 4 + 1], rotations[i * 4 + 2], rotations[i * 4 + 3],
                scales[i * 3], scales[i * 3 + 1], scales[i * 3 + 2]);
        int parent = model.nodes[i].parent;
        if (parent >= 0) {
            // The parent is resolved first; a parent cycle in the model would recurse without end.
            computeGlobal(parent, done);
            global[parent].mul(local, global[i]);
        } else {
            global[i].set(local);
        }
        done[i] = true;
    }

    /** Per-joint skin matrices for skinning (order = {@link GltfModel#joints}). */
    public Matrix4f[] skinMatrices() {
        return skin;
    }

    // ---------------------------------------------------------------
    // Grasp solve — wrap the finger chains around the object by rotating each joint about
    // (bone direction × toward-centre), one joint at a time. A joint that already intersects the
    // object swings out just far enough to clear it; otherwise it closes in, up to 0.9 × the
    // contact curl or until the finger would touch the object. Only the finger chains are touched.

    private static final String[] CHAINS = {"thumb", "index", "middle", "ring", "pinky"};
    /**
     * Per-finger capsule radii in model units, in the same order as CHAINS; added to the object
     * radius as the contact distance.
     */
    private static final float[] FINGER_RADIUS = {0.0105f, 0.0090f, 0.0094f, 0.0088f, 0.0078f};
    private int[][] chains;              // per finger: {id_01, id_02, id_03}
    private int[][] subtree;             // node -> [node, descendants...] in the fixed rest hierarchy

    private void buildChains() {
        // Built lazily once; the subtree lists follow the fixed hierarchy, so they never need
        // rebuilding.
        if (chains != null) return;
        GltfModel.Node[] nodes = model.nodes;
        chains = new int[CHAINS.length][];
        for (int c = 0; c < CHAINS.length; c++) {
            int a = model.findNode(CHAINS[c] + "_01");
            int b = model.findNode(CHAINS[c] + "_02");
            int d = model.findNode(CHAINS[c] + "_03");
            // A finger missing any of its three joints is set to null and skipped by the solver.
            chains[c] = (a >= 0 && b >= 0 && d >= 0) ? new int[]{a, b, d} : null;
        }
        subtree = new int[nodes.length][];
        for (int i = 0; i < nodes.length; i++) {
            List<Integer> out = new ArrayList<>();
            ArrayDeque<Integer> stack = new ArrayDeque<>();
            stack.push(i);
            while (!stack.isEmpty()) {
                int n = stack.pop();
                out.add(n);
                for (int ch : nodes[n].children) stack.push(ch);
            }
            subtree[i] = out.stream().mapToInt(Integer::intValue).toArray();
        }
    }

    /**
     * Wraps the finger joints around the sphere at {@code center} with {@code radius}.
     * {@code contactCurl} (radians) bounds how far each joint may close in.
     */
    public void solveGrasp(Vector3f center, float radius, float contactCurl) {
        buildChains();
        boolean changed = false;
        for (int c = 0; c < chains.length; c++) {
            int[] ch = chains[c];
            if (ch == null) continue;
            // The finger touches the sphere when a bone segment comes within limit of the centre.
            float limit = radius + FINGER_RADIUS[c];
            for (int k = 0; k < 3; k++) {
                // Points are recomputed on each joint because rotating an earlier joint moves the
                // later ones.
                Vector3f[] pts = chainPoints(ch);   // {01, 02, 03, TIP} in world
                Vector3f pivot = pts[k];
                Vector3f d = new Vector3f(pts[k + 1]).sub(pivot);
                if (d.lengthSquared() < 1e-12) continue;
                d.normalize();
                Vector3f toC = new Vector3f(center).sub(pivot);
                // perp is the part of toC orthogonal to the bone, so the axis d × perp turns the
                // bone toward the centre as theta grows.
                Vector3f perp = new Vector3f(toC).sub(new Vector3f(d).mul(d.dot(toC)));
                if (perp.lengthSquared() < 1e-12) continue;        // bone already aiming at the object
                Vector3f axis = new Vector3f(d).cross(perp).normalize();

                float theta;
                float fk = clearance(pts, k, pivot, axis, 0f, center, limit);
                if (fk < 0f) {
                    // intersecting the object: swing out just far enough to clear
                    float lo = -1.4f, hi = 0f;
                    if (clearance(pts, k, pivot, axis, lo, center, limit) < 0f) theta = lo;
                    else theta = bisect(pts, k, pivot, axis, lo, hi, center, limit);
                } else if (contactCurl > 0.001f) {
                    // close in, as far as the contact curl or the object allows
                    float hi = 0.9f * contactCurl;
                    if (clearance(pts, k, pivot, axis, hi, center, limit) >= 0f) {
                        theta = hi;
                    } else {
                        theta = bisect(pts, k, pivot, axis, 0f, hi, center, limit);
                    }
                    // Halved after the search, so the first joint stays inside the clear range
                    // that was found.
                    if (k == 0) theta *= 0.5f;              // first joint of each finger closes only half as far
                } else {
                    continue;
                }
                if (Math.abs(theta) > 1e-4f) {
                    rotateSubtree(ch[k], pivot, axis, theta);
                    changed = true;
                }
            }
        }
        if (changed) {
            // Only skin matrices are rebuilt: solveGrasp edits global directly, and the next
            // update discards the grasp.
            for (int j = 0; j < skin.length; j++) global[model.joints[j]].mul(model.inverseBind[j], skin[j]);
        }
    }

    /** World positions of {@code {joint_01, joint_02, joint_03, virtual tip}} for a finger chain. */
    private Vector3f[] chainPoints(int[] ch) {
        Vector3f base = global[ch[0]].getTranslation(new Vector3f());
        Vector3f m1 = global[ch[1]].getTranslation(new Vector3f());
        Vector3f m2 = global[ch[2]].getTranslation(new Vector3f());
        // The virtual tip extends the last bone by 0.85 of its length, since the chain has no tip
        // joint.
        Vector3f tip = new Vector3f(m2).add(new Vector3f(m2).sub(m1).mul(0.85f));
        return new Vector3f[]{base, m1, m2, tip};
    }

    private static float clearance(Vector3f[] pts, int k, Vector3f pivot, Vector3f axis, float theta, Vector3f center, float limit) {
        Quaternionf q = new Quaternionf().fromAxisAngleRad(axis, theta);
        float min = Float.MAX_VALUE;
        Vector3f prev = new Vector3f(pts[k]);
        // Only the segments from the pivot outward are tested, since joints before k do not move.
        for (int i = k + 1; i < pts.length; i++) {
            Vector3f p = new Vector3f(pts[i]).sub(pivot);
            q.transform(p).add(pivot);
            min = Math.min(min, segmentDistance(prev, p, center));
            prev = p;
        }
        // Negative means some segment is inside limit of the centre.
        return min - limit;
    }

    /** {@code theta} closest to {@code fail} that keeps clearance >= 0 ({@code ok} clears, {@code fail} does not). */
    private static float bisect(Vector3f[] pts, int k, Vector3f pivot, Vector3f axis, float ok, float fail, Vector3f center, float limit) {
        float lo = ok, hi = fail;
        // 18 halvings shrink the interval by 2^18, about 5e-6 radians for a 1.4 range.
        for (int i = 0; i < 18; i++) {
            float mid = (lo + hi) * 0.5f;
            if (clearance(pts, k, pivot, axis, mid, center, limit) >= 0f) lo = mid;
            else hi = mid;
        }
        // lo is returned because it always satisfies clearance >= 0.
        return lo;
    }

    private static float segmentDistance(Vector3f a, Vector3f b, Vector3f p) {
        Vector3f ab = new Vector3f(b).sub(a);
        float lenSq = ab.lengthSquared();
        // A zero-length segment is measured from its start point.
        float fraction = lenSq < 1e-12f ? 0f : new Vector3f(p).sub(a).dot(ab) / lenSq;
        if (fraction < 0f) fraction = 0f;
        if (fraction > 1f) fraction = 1f;
        return new Vector3f(a).add(ab.mul(fraction)).distance(p);
    }

    /** Rotates {@code node} and its whole subtree rigidly about the world-space pivot. */
    private void rotateSubtree(int node, Vector3f pivot, Vector3f axis, float theta) {
        Matrix4f transform = new Matrix4f().translation(pivot).rotate(theta, axis)
                .translate(-pivot.x, -pivot.y, -pivot.z);
        // T(pivot)·R·T(-pivot) is multiplied onto each world matrix in place; local TRS arrays are
        // left alone.
        for (int n : subtree[node]) transform.mul(global[n], global[n]);
    }

    /** World transform where held items are parented (the palm anchor node if set, else wrist). */
    public Matrix4f anchor() {
        int idx = model.palmAnchor >= 0 ? model.palmAnchor : model.findNode("wrist");
        // A copy is returned, so callers may modify it; with no anchor or wrist the identity is
        // returned.
        return idx >= 0 ? new Matrix4f(global[idx]) : new Matrix4f();
    }
}

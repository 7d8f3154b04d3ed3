/*
 * Reads a binary glTF container from a stream and turns it into a GltfModel. load buffers the
 * whole stream, and parse walks its chunks, keeping the JSON chunk and the first BIN chunk in the
 * json and bin fields that every later helper reads. From these, parse builds the node array and
 * the first skin's joints and inverse bind matrices. It also builds one merged skinned triangle
 * mesh per LOD level, animation channels keyed by lowercased name, up to four textures from one
 * material, and the index of a node named palm_anchor. Accessor bytes are range-checked by
 * scalarCount and walked scalar by scalar by forEachElement, which readFloats and readInts use to
 * fill plain arrays.
 */
package com.brilalio.client.render.hand;

import com.brilalio.BrilaLio;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.system.MemoryUtil;

/**
 * <h2>GLB (binary glTF 2.0) loader</h2>
 *
 * <p>A .glb is a 12-byte header, then length-prefixed chunks: one JSON chunk (the scene
 * description) and an optional BIN chunk (all the geometry bytes). This parses node TRS
 * hierarchy, the first skin, skinned triangle meshes with POSITION/NORMAL/TEXCOORD_0/JOINTS_0/WEIGHTS_0,
 * TRS animation channels and embedded material textures. Everything is baked to plain arrays once at load.</p>
 */
public final class GltfLoader {

    /**
     * Compared with the little-endian int at byte 0 of the buffer.
     */
    private static final int GLB_MAGIC = 0x46546C67; // "glTF"
    /**
     * Chunk type codes, compared with the int four bytes into each chunk header.
     */
    private static final int CHUNK_JSON = 0x4E4F534A;
    private static final int CHUNK_BIN = 0x004E4942;

    /**
     * Set by parse before any helper runs; every accessor, texture and node lookup reads from it.
     */
    private JsonObject json;
    /**
     * Little-endian slice of the first BIN chunk, whose index 0 is the chunk's first byte, so
     * bufferView offsets index it directly; stays null when the file has no BIN chunk.
     */
    private ByteBuffer bin;

    /**
     * Instances come only from load, one per stream, so the json and bin fields belong to a single
     * file.
     */
    private GltfLoader() {
    }

    /**
     * Reads the stream to its end but does not close it, so the caller keeps ownership of the
     * stream.
     */
    public static GltfModel load(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        // The little-endian order governs every getInt and getFloat on buf, matching the GLB
        // header and chunk layout.
        ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        return new GltfLoader().parse(buf);
    }

    private GltfModel parse(ByteBuffer buf) throws IOException {
        if (buf.getInt(0) != GLB_MAGIC) {
            throw new IOException("Not a .glb file (bad magic)");
        }
        int version = buf.getInt(4);
        if (version != 2) {
            throw new IOException("Unsupported glTF version " + version);
        }
        int length = buf.getInt(8);
        // The declared length must cover the 12-byte header and fit inside the bytes read; any
        // bytes past it are never looked at.
        if (length < 12 || length > buf.capacity()) {
            throw new IOException("GLB length " + length + " does not match file size " + buf.capacity());
        }
        int off = 12;
        while (off < length) {
            if (length - off < 8) {
                throw new IOException("Truncated GLB chunk header");
            }
            int chunkLen = buf.getInt(off);
            int chunkType = buf.getInt(off + 4);
            // The chunk body must fit before the declared end; for example, with length 100 and
            // off 12, chunkLen may be at most 80.
            if (chunkLen < 0 || chunkLen > length - off - 8) {
                throw new IOException("GLB chunk length " + chunkLen + " exceeds file length");
            }
            // slice returns a big-endian view, so the order is set again; a chunk's offsets then
            // start at its own first byte.
            ByteBuffer chunk = buf.slice(off + 8, chunkLen).order(ByteOrder.LITTLE_ENDIAN);
            if (chunkType == CHUNK_JSON) {
                byte[] jb = new byte[chunkLen];
                chunk.get(jb);
                // If several JSON chunks appear, each replaces the one parsed before it.
                json = JsonParser.parseString(new String(jb, StandardCharsets.UTF_8)).getAsJsonObject();
            } else if (chunkType == CHUNK_BIN && bin == null) {
                bin = chunk;
            }
            // Chunk bodies are padded to a multiple of 4 bytes: chunkLen 5 rounds to 8, so the
            // next header is at off + 16.
            off += 8 + ((chunkLen + 3) & ~3);
        }
        if (json == null) {
            throw new IOException("GLB has no JSON chunk");
        }

        // Nodes come first because their names set each mesh's LOD level and mesh name below.
        GltfModel.Node[] nodes = parseNodes();

        // ── skin ──
        JsonArray skins = arr(json, "skins");
        // A missing skins key also lands here, because arr returns an empty array.
        if (skins.isEmpty()) {
            throw new IOException("Model has no skin (export the armature with the mesh)");
        }
        JsonObject skin = skins.get(0).getAsJsonObject();
        JsonArray jointArr = skin.getAsJsonArray("joints");
        int[] joints = new int[jointArr.size()];
        for (int i = 0; i < joints.length; i++) {
            joints[i] = jointArr.get(i).getAsInt();
        }
        Matrix4f[] ibm = new Matrix4f[joints.length];
        if (skin.has("inverseBindMatrices")) {
            // Joint i takes the 16 column-major floats starting at index i * 16 of the accessor's
            // flat array.
            float[] m = readFloats(skin.get("inverseBindMatrices").getAsInt());
            for (int i = 0; i < joints.length; i++) {
                ibm[i] = new Matrix4f().set(m, i * 16);
            }
        } else {
            // Without inverse bind matrices, every joint gets the identity.
            for (int i = 0; i < joints.length; i++) {
                ibm[i] = new Matrix4f();
            }
        }

        // ── skinned triangle meshes, grouped by the LOD digit in the node name (e.g. "_LOD1") ──
        TreeMap<Integer, List<GltfModel.Mesh>> byLod = new TreeMap<>();
        // Set by the first skinned triangle primitive that names a material; that single material
        // supplies the model's textures.
        int materialIndex = -1;
        JsonArray nodeArr = arr(json, "nodes");
        // The index i here matches nodes[i], since parseNodes filled that array from the same JSON
        // array in the same order.
        for (int i = 0; i < nodeArr.size(); i++) {
            JsonObject n = nodeArr.get(i).getAsJsonObject();
            if (!n.has("mesh")) {
                continue;
            }
            String name = nodes[i].name;
            int lod = lodOf(name);
            JsonObject mesh = arr(json, "meshes").get(n.get("mesh").getAsInt()).getAsJsonObject();
            for (JsonElement pe : mesh.getAsJsonArray("primitives")) {
                JsonObject prim = pe.getAsJsonObject();
                // A primitive with no mode counts as triangles, matching the mode value 4 tested
                // next.
                int mode = prim.has("mode") ? prim.get("mode").getAsInt() : 4;
                if (mode != 4) {
                    continue; // TRIANGLES only
                }
                JsonObject attrs = prim.getAsJsonObject("attributes");
                if (!attrs.has("JOINTS_0") || !attrs.has("WEIGHTS_0")) {
                    continue; // unskinned helper geometry
                }
                if (materialIndex < 0 && prim.has("material")) {
                    materialIndex = prim.get("material").getAsInt();
                }
                // TreeMap keeps LOD keys ascending, so lods below starts at the lowest level; with
                // levels 0 and 2 only, index 1 holds LOD2.
                byLod.computeIfAbsent(lod, k -> new ArrayList<>()).add(readPrimitive(name, prim));
            }
        }
        // Reached when no node carries a triangle primitive that has both JOINTS_0 and WEIGHTS_0.
        if (byLod.isEmpty()) {
            throw new IOException("No skinned triangle meshes found");
        }
        List<GltfModel.Mesh> lods = new ArrayList<>();
        for (List<GltfModel.Mesh> parts : byLod.values()) {
            lods.add(merge(parts));
        }

        // ── animations ──
        Map<String, GltfModel.Animation> anims = new HashMap<>();
        JsonArray animArr = arr(json, "animations");
        for (int a = 0; a < animArr.size(); a++) {
            JsonObject an = animArr.get(a).getAsJsonObject();
            // Unnamed animations get their array position as a suffix, e.g. anim0.
            String name = an.has("name") ? an.get("name").getAsString() : "anim" + a;
            JsonArray samplers = an.getAsJsonArray("samplers");
            List<GltfModel.Channel> channels = new ArrayList<>();
            float duration = 0f;
            for (JsonElement ce : an.getAsJsonArray("channels")) {
                JsonObject ch = ce.getAsJsonObject();
                JsonObject target = ch.getAsJsonObject("target");
                // Channels without a target node cannot be applied to the skeleton and are
                // skipped.
                if (!target.has("node")) {
                    continue;
                }
                String path = target.get("path").getAsString();
                // These codes are the Channel.path values: 0 translation, 1 rotation, 2 scale.
                int p = switch (path) {
                    case "translation" -> 0;
                    case "rotation" -> 1;
                    case "scale" -> 2;
                    default -> -1;
                };
                if (p < 0) {
                    continue; // morph weights etc.
                }
                // The sampler index refers to this animation's own samplers array.
                JsonObject sampler = samplers.get(ch.get("sampler").getAsInt()).getAsJsonObject();
                String interp = sampler.has("interpolation") ? sampler.get("interpolation").getAsString() : "LINEAR";
                float[] times = readFloats(sampler.get("input").getAsInt());
                float[] values = readFloats(sampler.get("output").getAsInt());
                // Rotation keys are xyzw quaternions; translation and scale keys are xyz.
                int comps = p == 1 ? 4 : 3;
                if ("CUBICSPLINE".equals(interp)) {
                    // per key: [in-tangent][value][out-tangent] → keep the values only
                    values = stripTangents(values, comps);
                }
                // Only STEP sets the flag; LINEAR and stripped CUBICSPLINE channels both store
                // false.
                channels.add(new GltfModel.Channel(target.get("node").getAsInt(), p, times, values,
                        "STEP".equals(interp)));
                // Duration is the largest final key time across channels; an animation with no
                // usable keyed channel ends up with 0.
                if (times.length > 0) {
                    duration = Math.max(duration, times[times.length - 1]);
                }
            }
            // "Armature|Idle" → "idle"
            String key = name.contains("|") ? name.substring(name.lastIndexOf('|') + 1) : name;
            // The map key is lowercased but the Animation keeps its original case; two names that
            // give the same key leave only the later one.
            anims.put(key.toLowerCase(Locale.ROOT), new GltfModel.Animation(key, duration, channels));
        }

        // ── material textures (optional) ──
        NativeImage albedo = null;
        NativeImage normal = null;
        NativeImage mr = null;
        NativeImage emissive = null;
        // With no material index found, all four textures stay null.
        if (materialIndex >= 0) {
            JsonObject mat = arr(json, "materials").get(materialIndex).getAsJsonObject();
            // A missing pbrMetallicRoughness block becomes an empty object, so both lookups from
            // it return null.
            JsonObject pbr = mat.has("pbrMetallicRoughness") ? mat.getAsJsonObject("pbrMetallicRoughness") : new JsonObject();
            albedo = textureOf(pbr, "baseColorTexture");
            mr = textureOf(pbr, "metallicRoughnessTexture");
            normal = textureOf(mat, "normalTexture");
            emissive = textureOf(mat, "emissiveTexture");
        }

        // The loop does not stop early, so if several nodes match, the last one wins.
        int anchor = -1;
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i].name.equalsIgnoreCase("palm_anchor")) {
                anchor = i;
            }
        }

        return new GltfModel(nodes, joints, ibm, lods, anims, anchor, albedo, normal, mr, emissive);
    }

    /**
     * Uses the last "LOD" in the name, in any case, followed by a single digit: "Hand_lod1" gives
     * 1, "Hand_LOD12" gives 1, and "Hand" gives 0.
     */
    private static int lodOf(String name) {
        int i = name.toUpperCase(Locale.ROOT).lastIndexOf("LOD");
        if (i >= 0 && i + 3 < name.length() && Character.isDigit(name.charAt(i + 3))) {
            return name.charAt(i + 3) - '0';
        }
        return 0;
    }

    /**
     * Builds one Node per JSON node, in JSON order, so node indices used elsewhere in the file map
     * straight onto this array.
     */
    private GltfModel.Node[] parseNodes() {
        JsonArray arr = arr(json, "nodes");
        GltfModel.Node[] nodes = new GltfModel.Node[arr.size()];
        for (int i = 0; i < nodes.length; i++) {
            JsonObject n = arr.get(i).getAsJsonObject();
            GltfModel.Node node = new GltfModel.Node(n.has("name") ? n.get("name").getAsString() : "node" + i);
            if (n.has("matrix")) {
                // Decompose the column-major 4x4 matrix into TRS.
                float[] m = new float[16];
                JsonArray ma = n.getAsJsonArray("matrix");
                for (int k = 0; k < 16; k++) m[k] = ma.get(k).getAsFloat();
                // The 16 values are column-major, which is the order Matrix4f.set(float[]) reads.
                Matrix4f mat = new Matrix4f().set(m);
                Vector3f t = mat.getTranslation(new Vector3f());
                Vector3f s = mat.getScale(new Vector3f());
                // Normalizing the rotation removes any scale folded into the matrix's basis, so r
                // holds a unit quaternion.
                Quaternionf q = mat.getUnnormalizedRotation(new Quaternionf()).normalize();
                node.t[0] = t.x; node.t[1] = t.y; node.t[2] = t.z;
                node.s[0] = s.x; node.s[1] = s.y; node.s[2] = s.z;
                node.r[0] = q.x; node.r[1] = q.y; node.r[2] = q.z; node.r[3] = q.w;
            } else {
                // Missing keys leave the Node's identity defaults of zero translation, unit
                // rotation and unit scale.
                copy(n, "translation", node.t);
                copy(n, "rotation", node.r);
                copy(n, "scale", node.s);
            }
            if (n.has("children")) {
                JsonArray c = n.getAsJsonArray("children");
                node.children = new int[c.size()];
                for (int k = 0; k < c.size(); k++) node.children[k] = c.get(k).getAsInt();
            }
            nodes[i] = node;
        }
        // A second pass is needed because a child can have a lower index than its parent; a node
        // listed under two parents keeps the later one.
        for (int i = 0; i < nodes.length; i++) {
            for (int c : nodes[i].children) nodes[c].parent = i;
        }
        return nodes;
    }

    /**
     * Copies up to the shorter of the two lengths, so short JSON arrays keep the remaining
     * defaults.
     */
    private static void copy(JsonObject o, String key, float[] out) {
        if (!o.has(key)) return;
        JsonArray a = o.getAsJsonArray(key);
        for (int i = 0; i < out.length && i < a.size(); i++) out[i] = a.get(i).getAsFloat();
    }

    private GltfModel.Mesh readPrimitive(String name, JsonObject prim) throws IOException {
        JsonObject attrs = prim.getAsJsonObject("attributes");
        float[] pos = readFloats(attrs.get("POSITION").getAsInt());
        // The vertex count comes from POSITION, and it sizes the zero-filled normal and UV arrays
        // used when those attributes are missing.
        int n = pos.length / 3;
        float[] nrm = attrs.has("NORMAL") ? readFloats(attrs.get("NORMAL").getAsInt()) : new float[n * 3];
        float[] uv = attrs.has("TEXCOORD_0") ? readFloats(attrs.get("TEXCOORD_0").getAsInt()) : new float[n * 2];
        // Joints and weights are read four per vertex, which the weight loop below relies on.
        int[] joints = readInts(attrs.get("JOINTS_0").getAsInt());
        float[] weights = readFloats(attrs.get("WEIGHTS_0").getAsInt());
        int[] idx;
        if (prim.has("indices")) {
            idx = readInts(prim.get("indices").getAsInt());
        } else {
            // Without indices, every three consecutive vertices form one triangle.
            idx = new int[n];
            for (int i = 0; i < n; i++) idx[i] = i;
        }
        // normalize skin weights; a vertex with no weight binds fully to its first influence
        for (int v = 0; v < n; v++) {
            // Example: weights 0.5, 0.3, 0, 0 sum to 0.8 and become 0.625, 0.375, 0, 0.
            float sum = weights[v * 4] + weights[v * 4 + 1] + weights[v * 4 + 2] + weights[v * 4 + 3];
            if (sum > 1e-6f) {
                for (int k = 0; k < 4; k++) weights[v * 4 + k] /= sum;
            } else {
                // Only the first slot is set; the other three keep their read values.
                weights[v * 4] = 1f;
            }
        }
        return new GltfModel.Mesh(name, pos, nrm, uv, joints, weights, idx);
    }

    /**
     * A single part is returned unchanged; otherwise parts are joined in list order, and each
     * index is shifted by the vertices before it, so with parts of 10 and 6 vertices the second
     * part's index 0 becomes 10.
     */
    private static GltfModel.Mesh merge(List<GltfModel.Mesh> parts) {
        if (parts.size() == 1) return parts.get(0);
        int vc = 0, ic = 0;
        for (GltfModel.Mesh m : parts) {
            // vertexCount comes from positions, so each part's other arrays are copied using the
            // same per-vertex sizes.
            vc += m.vertexCount();
            ic += m.indices.length;
        }
        float[] p = new float[vc * 3];
        float[] n = new float[vc * 3];
        float[] uv = new float[vc * 2];
        float[] w = new float[vc * 4];
        int[] j = new int[vc * 4];
        int[] idx = new int[ic];
        int vo = 0, io = 0;
        for (GltfModel.Mesh m : parts) {
            int c = m.vertexCount();
            System.arraycopy(m.positions, 0, p, vo * 3, c * 3);
            System.arraycopy(m.normals, 0, n, vo * 3, c * 3);
            System.arraycopy(m.uvs, 0, uv, vo * 2, c * 2);
            System.arraycopy(m.joints, 0, j, vo * 4, c * 4);
            System.arraycopy(m.weights, 0, w, vo * 4, c * 4);
            for (int i = 0; i < m.indices.length; i++) idx[io + i] = m.indices[i] + vo;
            vo += c;
            io += m.indices.length;
        }
        // The merged mesh takes the name of the first part.
        return new GltfModel.Mesh(parts.get(0).name, p, n, uv, j, w, idx);
    }

    // ── accessor decoding ──────────────────────────────────────────────

    private static int components(String type) {
        // Scalars per element for an accessor type; any other type name throws
        // IllegalArgumentException, not IOException.
        return switch (type) {
            case "SCALAR" -> 1;
            case "VEC2" -> 2;
            case "VEC3" -> 3;
            case "VEC4" -> 4;
            case "MAT4" -> 16;
            case "MAT3" -> 9;
            default -> throw new IllegalArgumentException("Unsupported accessor type " + type);
        };
    }

    /**
     * Byte size of one component for each numeric component type listed in the cases.
     */
    private static int componentSize(int ct) {
        return switch (ct) {
            case 5120, 5121 -> 1; // BYTE, UNSIGNED_BYTE
            case 5122, 5123 -> 2; // SHORT, UNSIGNED_SHORT
            case 5125, 5126 -> 4; // UNSIGNED_INT, FLOAT
            default -> throw new IllegalArgumentException("Unsupported component type " + ct);
        };
    }

    /**
     * The index argument is the flat scalar position e * comps + c in the caller's output array.
     */
    private interface ElementReader {
        /** Called per scalar with the buffer + absolute offset of that single component. */
        void read(ByteBuffer b, int offset, int componentType, int index);
    }

    /** Iterates an accessor's scalars through {@code reader}, base-offset-resolved. */
    private void forEachElement(int accessorIndex, ElementReader reader, int[] outCount) throws IOException {
        // Sets outCount to count * comps, then calls reader once per scalar; with no bufferView it
        // calls nothing, leaving the caller's zero-filled array.
        JsonObject acc = arr(json, "accessors").get(accessorIndex).getAsJsonObject();
        int count = acc.get("count").getAsInt();
        int comps = components(acc.get("type").getAsString());
        int ct = acc.get("componentType").getAsInt();
        outCount[0] = count * comps;
        if (!acc.has("bufferView")) {
            return; // sparse/absent — treat as zeros (already zero-inited by the caller)
        }
        JsonObject view = arr(json, "bufferViews").get(acc.get("bufferView").getAsInt()).getAsJsonObject();
        // Only buffer 0, the embedded BIN chunk, can be addressed.
        if (view.get("buffer").getAsInt() != 0 || bin == null) {
            throw new IOException("Only embedded GLB buffers are supported");
        }
        int base = (view.has("byteOffset") ? view.get("byteOffset").getAsInt() : 0)
                + (acc.has("byteOffset") ? acc.get("byteOffset").getAsInt() : 0);
        int csize = componentSize(ct);
        // With no byteStride, elements are packed tightly: a float VEC3 takes 12 bytes, while with
        // byteStride 32 element 2's y is at base + 64 + 4.
        int stride = view.has("byteStride") ? view.get("byteStride").getAsInt() : comps * csize;
        for (int e = 0; e < count; e++) {
            for (int c = 0; c < comps; c++) {
                reader.read(bin, base + e * stride + c * csize, ct, e * comps + c);
            }
        }
    }

    /**
     * scalarCount runs before any read, so out-of-range accessors fail before the lambda touches
     * bin.
     */
    private float[] readFloats(int accessorIndex) throws IOException {
        JsonObject acc = arr(json, "accessors").get(accessorIndex).getAsJsonObject();
        boolean normalized = acc.has("normalized") && acc.get("normalized").getAsBoolean();
        int count = scalarCount(acc);
        float[] out = new float[count];
        forEachElement(accessorIndex, (b, off, ct, i) -> {
            float v = switch (ct) {
                case 5126 -> b.getFloat(off);
                // Normalized unsigned bytes map 0..255 to 0..1; without the flag, the raw integer
                // becomes the float value.
                case 5121 -> normalized ? (b.get(off) & 0xFF) / 255f : (b.get(off) & 0xFF);
                case 5123 -> normalized ? (b.getShort(off) & 0xFFFF) / 65535f : (b.getShort(off) & 0xFFFF);
                // Signed normalized values are clamped at -1, so byte -128 gives max(-1.0079, -1)
                // = -1.
                case 5120 -> normalized ? Math.max(b.get(off) / 127f, -1f) : b.get(off);
                case 5122 -> normalized ? Math.max(b.getShort(off) / 32767f, -1f) : b.getShort(off);
                // The mask through long keeps UNSIGNED_INT values above 2^31 positive before
                // conversion to float.
                case 5125 -> b.getInt(off) & 0xFFFFFFFFL;
                default -> 0f;
            };
            out[i] = v;
        }, new int[1]);
        return out;
    }

    /**
     * Reads joint and index data; UNSIGNED_INT values are taken as they are by getInt, and float
     * components are truncated toward zero.
     */
    private int[] readInts(int accessorIndex) throws IOException {
        JsonObject acc = arr(json, "accessors").get(accessorIndex).getAsJsonObject();
        int count = scalarCount(acc);
        int[] out = new int[count];
        forEachElement(accessorIndex, (b, off, ct, i) -> {
            out[i] = switch (ct) {
                case 5121 -> b.get(off) & 0xFF;
                case 5123 -> b.getShort(off) & 0xFFFF;
                case 5125 -> b.getInt(off);
                case 5126 -> (int) b.getFloat(off);
                default -> 0;
            };
        }, new int[1]);
        return out;
    }

    /** Number of scalars in an accessor, checked against the bytes its buffer view can supply. */
    private int scalarCount(JsonObject acc) throws IOException {
        int count = acc.get("count").getAsInt();
        int comps = components(acc.get("type").getAsString());
        if (count < 0) {
            throw new IOException("Invalid accessor count " + count);
        }
        if (acc.has("bufferView")) {
            if (bin == null) {
                throw new IOException("Only embedded GLB buffers are supported");
            }
            JsonObject view = arr(json, "bufferViews").get(acc.get("bufferView").getAsInt()).getAsJsonObject();
            long base = (long) (view.has("byteOffset") ? view.get("byteOffset").getAsInt() : 0)
                    + (acc.has("byteOffset") ? acc.get("byteOffset").getAsInt() : 0);
            int csize = componentSize(acc.get("componentType").getAsInt());
            long stride = view.has("byteStride") ? view.get("byteStride").getAsInt() : (long) comps * csize;
            // An empty accessor needs no bytes, so its end is its base.
            long end = count == 0 ? base : base + (count - 1L) * stride + (long) comps * csize;
            if (base < 0 || stride < 0 || end > bin.limit()) {
                throw new IOException("Accessor range exceeds the binary chunk");
            }
        }
        return Math.multiplyExact(count, comps);
    }

    /** CUBICSPLINE outputs are [in][value][out] per key — keep the value, drop tangents. */
    private static float[] stripTangents(float[] v, int comps) {
        // Example with comps 3: each key holds 9 floats, and key 1's value starts at (1 * 3 + 1) *
        // 3 = 12.
        int keys = v.length / (comps * 3);
        float[] out = new float[keys * comps];
        for (int k = 0; k < keys; k++) {
            System.arraycopy(v, (k * 3 + 1) * comps, out, k * comps, comps);
        }
        return out;
    }

    /** Decodes a referenced image out of the GLB bufferViews; null when absent or unreadable. */
    @Nullable
    private NativeImage textureOf(JsonObject holder, String key) {
        if (!holder.has(key)) {
            return null;
        }
        try {
            int texIndex = holder.getAsJsonObject(key).get("index").getAsInt();
            JsonObject tex = arr(json, "textures").get(texIndex).getAsJsonObject();
            if (!tex.has("source")) {
                return null;
            }
            JsonObject img = arr(json, "images").get(tex.get("source").getAsInt()).getAsJsonObject();
            if (!img.has("bufferView")) {
                return null;
            }
            JsonObject view = arr(json, "bufferViews").get(img.get("bufferView").getAsInt()).getAsJsonObject();
            int off = view.has("byteOffset") ? view.get("byteOffset").getAsInt() : 0;
            int len = view.get("byteLength").getAsInt();
            if (bin == null || off < 0 || len < 0 || (long) off + len > bin.limit()) {
                throw new IOException("Image buffer view exceeds the binary chunk");
            }
            // Copy out of the shared chunk buffer into our own native region for decoding.
            ByteBuffer direct = MemoryUtil.memAlloc(len);
            try {
                for (int i = 0; i < len; i++) {
                    // Absolute get and put leave the positions of both bin and direct unchanged.
                    direct.put(i, bin.get(off + i));
                }
                return NativeImage.read(direct);
            } finally {
                MemoryUtil.memFree(direct);
            }
        } catch (Exception e) {
            BrilaLio.LOGGER.warn("Could not read {} from hand model (use PNG textures): {}", key, e.getMessage());
            return null;
        }
    }

    /**
     * A missing key gives an empty array, so loops over it run zero times and index lookups into
     * it throw.
     */
    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }
}

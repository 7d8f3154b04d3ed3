/*
 * Checks the cutscene's hand model path. A GLB named by the client config override is loaded into
 * HandModelManager's animator, and its clips re-pose the skin as the cutscene clock moves. A
 * missing override falls back to the copy in the config directory, and a broken copy leaves no
 * animator while the cutscene still plays. GltfLoader is also fed copies of a generated GLB, each
 * with one field corrupted, to check each rejection message. All three tests share glb(), which
 * writes one skinned triangle on three chained joints and five single-channel rotation clips into
 * a 300-byte binary chunk.
 */
package com.brilalio.client;

import com.brilalio.Launch;
import com.brilalio.client.cutscene.CutsceneDirector;
import com.brilalio.client.render.SafeRender;
import com.brilalio.client.render.hand.GltfLoader;
import com.brilalio.client.render.hand.HandAnimator;
import com.brilalio.client.render.hand.HandModelManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** J22: the cutscene loads the GLB hand named by handModelOverride and animates it; without a file it falls back. */
class HandModelTest {

    @Test
    void cutsceneLoadsAndAnimatesTheOverrideHand(@TempDir Path dir) throws IOException {
        Files.write(dir.resolve("hand.glb"), glb());
        // The override is a bare file name and the GLB sits in the game directory, so this relies
        // on the name being resolved against that directory.
        Main game = Launch.world(dir, "brilalio-client.toml", "[hand]\nhandModelOverride = \"hand.glb\"\n");
        game.exec("/celestialpreview moon 0.5");
        game.exec("tick 2");
        assertTrue(game.log.toString().contains("[screen] opened CutsceneScreen"), game.log.toString());
        HandAnimator anim = HandModelManager.INSTANCE.animator();
        assertNotNull(anim);
        // The GLB names its clips Armature|Reach and so on, so this set expects the loader to drop
        // the prefix and lower-case the rest; the three joints come from the skin's joint list.
        assertEquals(Set.of("reach", "grab", "windup", "throw", "idle_after"), anim.model().animations.keySet());
        assertEquals(3, anim.model().joints.length);
        // The cutscene clock runs on wall time; jump it into the reach and then the windup window.
        var c = CutsceneDirector.current();
        c.clock = 4.65;
        game.exec("tick 1");
        // Copied so the reach pose can still be compared after the next tick re-poses the hand.
        Matrix4f reach = new Matrix4f(anim.skinMatrices()[0]);
        assertTrue(c.handVisible);
        c.clock = 7.2;
        game.exec("tick 1");
        // The clips differ only in their second wrist key, so the reach and windup poses of joint
        // 0 differ by more than the tolerance.
        assertFalse(reach.equals(anim.skinMatrices()[0], 1e-4f), "the windup clip poses the wrist differently");
        assertTrue(c.bodyPos.distance(c.bodyHome) > 1, "the body follows the palm anchor during the windup");
        assertFalse(SafeRender.disabled("space_scene"));
        game.quit();
    }

    @Test
    void missingOrBrokenFilesFallBack(@TempDir Path dir) throws IOException {
        // Nothing is written under the override name, so only this config copy can supply the
        // hand.
        Path configHand = dir.resolve("config/brilalio/celestial_hand.glb");
        Files.createDirectories(configHand.getParent());
        Files.write(configHand, glb());
        Main game = Launch.world(dir, "brilalio-client.toml", "[hand]\nhandModelOverride = \"missing.glb\"\n");
        // A missing override falls back to config/brilalio/celestial_hand.glb.
        assertNotNull(HandModelManager.INSTANCE.animator());
        // A broken file there fails the load (bad magic); nothing is bundled, so no hand at all.
        Files.write(configHand, new byte[]{'n', 'o', 'p', 'e', 2, 0, 0, 0, 12, 0, 0, 0});
        // Calling the reload listener directly re-reads the file and picks up the broken bytes
        // without restarting the game.
        HandModelManager.INSTANCE.onResourceManagerReload(Minecraft.getInstance().getResourceManager());
        assertNull(HandModelManager.INSTANCE.animator());
        // The cutscene still plays: the body stays at its home and no hand is shown.
        game.exec("/celestialpreview moon 0.5");
        game.exec("tick 1");
        var c = CutsceneDirector.current();
        c.clock = 7.2;
        game.exec("tick 1");
        // With no animator there is no palm anchor to follow, so the body must stay exactly at
        // home even inside the windup window.
        assertEquals(new Vector3f(c.bodyHome), c.bodyPos);
        assertFalse(c.handVisible);
    }

    @Test
    void loaderRefusesMalformedFiles() {
        byte[] good = glb();
        // Each case swaps in one token of the same length. With 298, the last accessor (two VEC4
        // floats, 32 bytes) ends at 330, past the 300-byte chunk. skinz removes the top-level
        // skins key while the node's skin reference stays. JOINTS_9 leaves the primitive without
        // JOINTS_0.
        String[][] cases = {{"\"byteOffset\":268", "\"byteOffset\":298", "Accessor range exceeds the binary chunk"},
                {"\"skins\"", "\"skinz\"", "Model has no skin"}, {"JOINTS_0", "JOINTS_9", "No skinned triangle meshes"}};
        for (String[] c : cases) {
            // ISO-8859-1 maps each byte to one char and back, so the binary chunk survives the
            // round trip, and the equal-length swaps keep the JSON chunk length and padding valid.
            byte[] bad = new String(good, StandardCharsets.ISO_8859_1).replace(c[0], c[1]).getBytes(StandardCharsets.ISO_8859_1);
            assertTrue(assertThrows(IOException.class, () -> GltfLoader.load(new ByteArrayInputStream(bad))).getMessage().startsWith(c[2]), c[2]);
        }
        // Offset 12 is the JSON chunk's length field, just after the 12-byte header.
        ByteBuffer.wrap(good).order(ByteOrder.LITTLE_ENDIAN).putInt(12, good.length); // JSON chunk longer than the file
        assertTrue(assertThrows(IOException.class, () -> GltfLoader.load(new ByteArrayInputStream(good))).getMessage().contains("exceeds file length"));
        // good was changed in place, so its JSON length is still wrong; the expected message shows
        // the header's total length at offset 8 is checked before the chunks.
        ByteBuffer.wrap(good).order(ByteOrder.LITTLE_ENDIAN).putInt(8, good.length + 4);
        assertTrue(assertThrows(IOException.class, () -> GltfLoader.load(new ByteArrayInputStream(good))).getMessage().startsWith("GLB length"));
    }

    /** A GLB of one skinned triangle on three joints (wrist > finger > palm_anchor), one wrist rotation per clip. */
    private static byte[] glb() {
        String[] clips = {"Reach", "Grab", "Windup", "Throw", "Idle_After"};
        // 140 bytes for positions, joints, weights and two key times, then 32 bytes per clip for
        // five clips, filling all 300.
        ByteBuffer bin = ByteBuffer.allocate(300).order(ByteOrder.LITTLE_ENDIAN);
        for (float f : new float[]{0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0,
                1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 1}) bin.putFloat(f);
        StringBuilder acc = new StringBuilder(), anims = new StringBuilder();
        // Pairs of byte offset and component count. Counts come out as 3 for the three vertex
        // attributes, 2 for the key times at 132, and 2 keys for each clip output from 140 in
        // steps of 32.
        int[][] layout = {{0, 3}, {36, 4}, {84, 4}, {132, 1}, {140, 4}, {172, 4}, {204, 4}, {236, 4}, {268, 4}};
        for (int i = 0; i < layout.length; i++) {
            acc.append(i > 0 ? "," : "").append("{\"bufferView\":0,\"byteOffset\":").append(layout[i][0])
                    .append(",\"componentType\":5126,\"count\":").append(i == 3 ? 2 : 3 - (i > 3 ? 1 : 0))
                    .append(",\"type\":\"").append(layout[i][1] == 1 ? "SCALAR" : "VEC" + layout[i][1]).append("\"}");
        }
        for (int i = 0; i < clips.length; i++) {
            // A different angle per clip keeps every clip's pose distinct; for example, Windup has
            // i 2, so h is 0.9.
            float h = (i + 1) * 0.3f;
            // Two rotation keys per clip: the identity, then a quaternion about z.
            for (float f : new float[]{0, 0, 0, 1, 0, 0, (float) Math.sin(h), (float) Math.cos(h)}) bin.putFloat(f);
            // Each clip samples the shared key times (accessor 3) into its own output accessor
            // 4+i, and it drives node 0, the wrist.
            anims.append(i > 0 ? "," : "").append("{\"name\":\"Armature|").append(clips[i]).append("\",\"samplers\":[{\"input\":3,\"output\":")
                    .append(4 + i).append("}],\"channels\":[{\"sampler\":0,\"target\":{\"node\":0,\"path\":\"rotation\"}}]}");
        }
        String json = "{\"asset\":{\"version\":\"2.0\"},\"nodes\":[{\"name\":\"wrist\",\"children\":[1]},"
                + "{\"name\":\"finger\",\"translation\":[0,1,0],\"children\":[2]},{\"name\":\"palm_anchor\",\"translation\":[0,1,0]},"
                + "{\"name\":\"hand_LOD0\",\"mesh\":0,\"skin\":0}],\"skins\":[{\"joints\":[0,1,2]}],"
                + "\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0,\"JOINTS_0\":1,\"WEIGHTS_0\":2}}]}],"
                + "\"buffers\":[{\"byteLength\":300}],\"bufferViews\":[{\"buffer\":0,\"byteLength\":300}],"
                + "\"accessors\":[" + acc + "],\"animations\":[" + anims + "]}";
        // GLB chunks are 4-byte aligned, so a 1001-char JSON gets 3 spaces and a 1000-char one
        // gets none. The JSON is ASCII, so its char count equals its byte count.
        byte[] j = (json + "   ".substring(0, (4 - json.length() % 4) % 4)).getBytes(StandardCharsets.UTF_8);
        // 28 is the 12-byte header plus an 8-byte header for each of the two chunks.
        ByteBuffer out = ByteBuffer.allocate(28 + j.length + 300).order(ByteOrder.LITTLE_ENDIAN);
        // The header holds the magic, version 2 and the total length; then each chunk is written
        // as length, type and data.
        out.putInt(0x46546C67).putInt(2).putInt(out.capacity()).putInt(j.length).putInt(0x4E4F534A).put(j)
                .putInt(300).putInt(0x004E4942).put(bin.array());
        return out.array();
    }
}

/*
 * Checks that a moon strike leaves cracked blocks with a damage stage stored in the chunk's
 * cataclysm data, and follows that stage through four situations. It is sent to the client with
 * the chunk, sent again when the player leaves and returns, restored from disk after a restart,
 * and cleared when the block is broken. Breaking a cracked block is also faster in proportion to
 * its stage. One game is driven through commands and checked through the server level and the game
 * log. The positions gathered before the restart are reused afterwards so their stages can be
 * compared one by one.
 */
package com.brilalio.destruction;

import com.brilalio.Launch;
import com.brilalio.destruction.core.ChunkCataclysmData;
import com.brilalio.destruction.effects.BlockDamageManager;
import com.brilalio.registry.ModAttachments;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J17: blocks cracked by a blast keep a stage per chunk, sent with the chunk; they break faster and breaking clears it. */
class DamageOverlayTest {

    @Test
    void crackedBlocksBreakFasterAndTheirStageTravelsWithTheChunk(@TempDir Path dir) throws Exception {
        // Real meteors are off so none of them can land on, or fill, the area being searched.
        Main game = Launch.world(dir, "brilalio-common.toml", "[debris]\nrealMeteors = 0\n");
        game.exec("/tp 0 64 -30");
        game.exec("/cataclysm strike moon 0 63 30 0.05");
        // Runs past the impact so the fracture band has been written before the chunks are
        // searched.
        game.exec("tick 115");
        ServerLevel level = game.server.overworld();
        BlockPos cracked = null;
        int stage = 0;
        // Scans chunks x -2..1 and z 0..3, which is blocks x -32..31 and z 0..63 around the impact
        // at 0 63 30. Both loop conditions test cracked == null, so the outer loops stop once a
        // block is found. The inner break only ends the position loop.
        for (int cx = -2; cx <= 1 && cracked == null; cx++)
            for (int cz = 0; cz <= 3 && cracked == null; cz++) {
                // Positions whose block is now air are skipped, because the later break needs a
                // solid block.
                ChunkCataclysmData data = level.getChunk(cx, cz).getData(ModAttachments.CHUNK_CATACLYSM);
                for (long p : data.damagePositions())
                    if (!level.getBlockState(BlockPos.of(p)).isAir()) { cracked = BlockPos.of(p); stage = data.getDamage(p); break; }
            }
        assertNotNull(cracked, "the fracture band leaves cracked blocks");
        // Stages run from 1 to 3, so each one adds a single digit to the strings built below.
        assertTrue(stage >= 1 && stage <= 3);
        // The positions of the whole chunk are kept so that every stage, not just one, can be
        // compared after the restart.
        long[] all = level.getChunkAt(cracked).getData(ModAttachments.CHUNK_CATACLYSM).damagePositions();
        StringBuilder stages = new StringBuilder();
        for (long p : all) stages.append(BlockDamageManager.stageAt(level, BlockPos.of(p)));
        assertTrue(game.log.toString().contains("[payload] brilalio:block_damage"));

        // Leaving and coming back: the chunk is sent again, and its stages with it.
        game.exec("/tp 0 64 1000");
        game.exec("tick 2");
        // The log length is marked so that only output written after the return trip is searched.
        int before = game.log.length();
        game.exec("/tp 0 64 -30");
        game.exec("tick 2");
        assertTrue(game.log.substring(before).contains("[payload] brilalio:block_damage"), game.log.substring(before));
        // The server's stage is unchanged by the client losing and then regaining the chunk.
        assertEquals(stage, BlockDamageManager.stageAt(level, cracked));

        // Kept with the chunk on disk: after quit and a new start the stage is back and sent on join.
        game.exec("quit");
        // Started directly on the same game directory, so the saved world is loaded again.
        game = new Main("--quickPlaySingleplayer", "world", "--gameDir", dir.toString());
        level = game.server.overworld();
        game.exec("tick 1");
        assertTrue(game.log.toString().contains("[payload] brilalio:block_damage"), game.log.toString());
        StringBuilder reloaded = new StringBuilder();
        for (long p : all) reloaded.append(BlockDamageManager.stageAt(level, BlockPos.of(p)));
        assertEquals(stages.toString(), reloaded.toString(), "each position keeps its own stage");

        BlockState state = level.getBlockState(cracked);
        // Given the block's destroy speed, the expected client speed is base times (1 + stage).
        // For a destroy speed of 1.5, base is 0.667, and stage 2 gives 2.0.
        float base = 1f / state.getDestroySpeed(level, cracked);
        before = game.log.length();
        game.exec("break " + cracked.getX() + " " + cracked.getY() + " " + cracked.getZ());
        game.exec("tick 1");
        String out = game.log.substring(before);
        // The speed printed is the client's, which times the break from the stage sent to it.
        assertTrue(out.startsWith("Break speed " + base * (1 + stage) + " for "), out);
        assertTrue(out.contains("[payload] brilalio:block_damage"), out);
        assertTrue(level.getBlockState(cracked).isAir());
        // Breaking resets the stored stage to 0 and sends the cleared state, as the payload check
        // above shows.
        assertEquals(0, BlockDamageManager.stageAt(level, cracked));
        game.quit();
    }
}

// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket: only the members BrilaLio calls.
// The client reads chunks straight from the server's level here, so the packet only names the chunk.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import java.util.BitSet;

public class ClientboundLevelChunkWithLightPacket implements Packet<Object> {
    private final ChunkPos pos;

    /**
     * The light arguments are ignored here.
     */
    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, Object light, BitSet skyLight, BitSet blockLight) { this.pos = chunk.getPos(); }

    public ChunkPos pos() { return pos; }
}

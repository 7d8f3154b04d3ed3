// Stand-in for Minecraft's ChunkAccess: the chunk type NeoForge's chunk events carry; holds data attachments.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.attachment.AttachmentHolder;

/**
 * Unlike Minecraft's ChunkAccess, this stub keeps no section array or heightmaps of its own, so
 * subclasses supply getSections.
 */
public abstract class ChunkAccess extends AttachmentHolder implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected volatile boolean unsaved;

    protected ChunkAccess(ChunkPos pos) { this.chunkPos = pos; }

    public ChunkPos getPos() { return chunkPos; }
    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }
    public boolean isUnsaved() { return unsaved; }
    public abstract LevelChunkSection[] getSections();
    public int getSectionsCount() { return getSections().length; }
    public int getSectionIndex(int y) { return (y >> 4) - (getMinBuildHeight() >> 4); }
    public int getSectionYFromSectionIndex(int index) { return index + (getMinBuildHeight() >> 4); }
    public LevelChunkSection getSection(int index) { return getSections()[index]; }
}

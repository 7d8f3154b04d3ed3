// Stand-in for Minecraft's ChunkSerializer: a chunk as NBT (non-air sections through PalettedContainer.codecRW,
// block entities, saved attachments), so a world's chunks survive a restart.
package net.minecraft.world.level.chunk.storage;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import java.util.Map;

public final class ChunkSerializer {
    private ChunkSerializer() {}

    private static final Codec<PalettedContainer<BlockState>> STATES = PalettedContainer.codecRW(Block.BLOCK_STATE_REGISTRY,
            BlockState.CODEC, PalettedContainer.Strategy.SECTION_STATES, Blocks.AIR.defaultBlockState());

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CompoundTag write(Level level, LevelChunk chunk) {
        // Writes no DataVersion, status, heightmaps, biomes, light or tick lists, all of which
        // Minecraft's chunk tag carries.
        CompoundTag tag = new CompoundTag();
        tag.putInt("xPos", chunk.getPos().x);
        tag.putInt("zPos", chunk.getPos().z);
        ListTag sections = new ListTag();
        LevelChunkSection[] secs = chunk.getSections();
        for (int i = 0; i < secs.length; i++) {
            if (secs[i].hasOnlyAir()) continue;
            CompoundTag s = new CompoundTag();
            s.putByte("Y", (byte) chunk.getSectionYFromSectionIndex(i));
            s.put("block_states", STATES.encodeStart(NbtOps.INSTANCE, secs[i].getStates()).getOrThrow());
            sections.add(s);
        }
        tag.put("sections", sections);
        ListTag bes = new ListTag();
        for (BlockPos pos : chunk.getBlockEntitiesPos()) {
            CompoundTag be = chunk.getBlockEntityNbtForSaving(pos, level.registryAccess());
            if (be != null) bes.add(be);
        }
        tag.put("block_entities", bes);
        CompoundTag att = new CompoundTag();
        for (Map.Entry<AttachmentType<?>, Object> e : chunk.getAttachments().entrySet()) {
            AttachmentType type = e.getKey();
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (id == null || !type.shouldSerialize(e.getValue())) continue;
            att.put(id.toString(), (Tag) type.codec().encodeStart(NbtOps.INSTANCE, e.getValue()).getOrThrow());
        }
        tag.put("neoforge:attachments", att);
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static LevelChunk read(Level level, ChunkPos pos, CompoundTag tag) {
        // Builds a finished LevelChunk directly, where Minecraft's read returns a ProtoChunk that
        // is later promoted.
        LevelChunkSection[] secs = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < secs.length; i++) secs[i] = LevelChunkSection.empty();
        int minSection = level.getMinBuildHeight() >> 4;
        ListTag sections = tag.getList("sections", Tag.TAG_COMPOUND);
        for (int i = 0; i < sections.size(); i++) {
            CompoundTag s = sections.getCompound(i);
            int idx = s.getByte("Y") - minSection;
            if (idx < 0 || idx >= secs.length) continue;
            // Biomes are not read: each section gets the fixed value "minecraft:plains", whereas
            // Minecraft parses a biome container for each section.
            secs[idx] = new LevelChunkSection(STATES.parse(NbtOps.INSTANCE, s.get("block_states")).getOrThrow(), "minecraft:plains");
        }
        LevelChunk chunk = new LevelChunk(level, pos, secs);
        ListTag bes = tag.getList("block_entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < bes.size(); i++) {
            CompoundTag be = bes.getCompound(i);
            BlockPos p = BlockEntity.getPosFromTag(be);
            BlockEntity loaded = BlockEntity.loadStatic(p, chunk.getBlockState(p), be, level.registryAccess());
            if (loaded != null) chunk.addAndRegisterBlockEntity(loaded);
        }
        CompoundTag att = tag.getCompound("neoforge:attachments");
        for (String key : att.getAllKeys()) {
            AttachmentType type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type == null || type.codec() == null) continue;
            chunk.setData(type, type.codec().parse(NbtOps.INSTANCE, att.get(key)).getOrThrow());
        }
        chunk.setUnsaved(false);
        return chunk;
    }
}

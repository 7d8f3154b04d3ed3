/*
 * Registers the mod's one attachment type under the "brilalio" namespace. It gives each chunk a
 * ChunkCataclysmData, created with the no-argument constructor the first time the chunk is asked
 * for it. The data is written through its codec only when it is not empty. ATTACHMENTS has to be
 * registered on the mod event bus before CHUNK_CATACLYSM can resolve.
 */
package com.brilalio.registry;

import com.brilalio.destruction.core.ChunkCataclysmData;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Attachment types owned by the mod. */
public final class ModAttachments {
    private ModAttachments() {}

    /**
     * Reading this field loads the class, and its static initializers add CHUNK_CATACLYSM to the
     * register before it is handed to the event bus.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "brilalio");

    /** Per-chunk {@link ChunkCataclysmData}; serialized only while it still holds data. */
    public static final Supplier<AttachmentType<ChunkCataclysmData>> CHUNK_CATACLYSM =
            ATTACHMENTS.register("chunk_cataclysm", () -> AttachmentType
                    .builder(ChunkCataclysmData::new)
                    .serialize(ChunkCataclysmData.CODEC, d -> !d.isEmpty())
                    .build());
}

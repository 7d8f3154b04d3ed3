/*
 * Keeps one shared hand model, its animator and four registered textures, loading them lazily on
 * the first animator() request and again after every resource reload. load() reads from the first
 * source open() finds, parses it, builds the animator, then registers one texture per slot,
 * putting a one-pixel fallback colour in any slot where the model has no image. Any exception
 * during loading sets failed, so animator() stops retrying until release() clears the flag on the
 * next reload.
 */
package com.brilalio.client.render.hand;

import com.brilalio.BrilaLio;
import com.brilalio.config.CelestialClientConfig;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/**
 * Loads the hand GLB once and owns its GPU resources/animator. Load order for the model file:
 * the {@code handModelOverride} client config path, {@code config/brilalio/celestial_hand.glb}, then the
 * bundled resource {@code brilalio:models/hand/celestial_hand.glb}. Registered as a
 * resource-reload listener so resource reloads re-read the file.
 */
public final class HandModelManager implements ResourceManagerReloadListener {
    public static final HandModelManager INSTANCE = new HandModelManager();
    public static final ResourceLocation BUNDLED = BrilaLio.id("models/hand/celestial_hand.glb");

    private GltfModel model;
    private HandAnimator animator;
    /**
     * Slot order matches texture(int); entries stay null until upload() fills them.
     */
    private final ResourceLocation[] textureIds = new ResourceLocation[4]; // albedo, normal, mr, emissive
    /**
     * Set by a failed load; it blocks lazy retries in animator() until release() resets it.
     */
    private boolean failed;

    private HandModelManager() {
    }

    @Override
    public void onResourceManagerReload(ResourceManager manager) {
        // Releasing first drops the old texture registrations and resets failed, so the reload
        // always tries again.
        release();
        load();
    }

    @Nullable
    public HandAnimator animator() {
        // Lazy first load; after a failure this returns null without touching the file system
        // again.
        if (animator == null && !failed) load();
        return animator;
    }

    /** Bound texture ids: 0 albedo, 1 normal, 2 metallic-roughness, 3 emissive. */
    public ResourceLocation texture(int slot) {
        // Null for a slot not yet uploaded, for example before the first load; a slot outside 0 to
        // 3 throws ArrayIndexOutOfBoundsException.
        return textureIds[slot];
    }

    private void load() {
        try (InputStream in = open()) {
            // A null stream means no source was found; throwing sends this into the catch below,
            // which marks the load as failed.
            if (in == null) throw new IllegalStateException("hand model not found");
            model = GltfLoader.load(in);
            animator = new HandAnimator(model);
            upload(0, model.albedo, 0xFFC8A890);
            upload(1, model.normal, 0xFFFF8080);
            upload(2, model.metallicRoughness, 0xFF0099FF);
            upload(3, model.emissive, 0xFF000000);
            BrilaLio.LOGGER.info("Loaded hand model: {} LODs ({} tris at LOD0), {} joints, clips {}",
                    model.lods.size(), model.lods.get(0).triangleCount(), model.joints.length, model.animations.keySet());
        } catch (Exception e) {
            failed = true;
            BrilaLio.LOGGER.error("Could not load the Celestial Hand model: {}", e.toString());
        }
    }

    @Nullable
    private InputStream open() throws Exception {
        String override = CelestialClientConfig.HAND_MODEL_OVERRIDE.get();
        if (override != null && !override.isBlank()) {
            Path path = Path.of(override);
            // A relative override resolves against the game directory, so "hands/x.glb" becomes
            // gamedir/hands/x.glb.
            if (!path.isAbsolute()) path = FMLPaths.GAMEDIR.get().resolve(path);
            if (Files.isRegularFile(path)) return Files.newInputStream(path);
            // A blank or missing override does not fail the load; the search goes on to the config
            // folder and then the bundled resource.
            BrilaLio.LOGGER.warn("handModelOverride {} not found, falling back", path);
        }
        Path configHand = FMLPaths.CONFIGDIR.get().resolve("brilalio").resolve("celestial_hand.glb");
        if (Files.isRegularFile(configHand)) return Files.newInputStream(configHand);
        Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(BUNDLED);
        // Null when even the bundled resource is absent, which load() reports as not found.
        return res.isPresent() ? res.get().open() : null;
    }

    private void upload(int slot, @Nullable NativeImage image, int fallbackAbgr) {
        NativeImage img = image;
        if (img == null) {
            // A missing image is replaced by a 1×1 texture holding the caller's fallback colour.
            img = new NativeImage(1, 1, false);
            img.setPixelRGBA(0, 0, fallbackAbgr);
        }
        // Ids depend only on the slot, so a reload registers under the same names that release()
        // freed.
        ResourceLocation id = BrilaLio.id("dynamic/hand_" + slot);
        DynamicTexture tex = new DynamicTexture(img);
        Minecraft.getInstance().getTextureManager().register(id, tex);
        // generate a mip chain (max level 12) and use trilinear filtering
        RenderSystem.bindTexture(tex.getId());
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 12);
        GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        textureIds[slot] = id;
    }

    private void release() {
        for (int i = 0; i < textureIds.length; i++) {
            // Every slot is cleared, including ones never registered, so texture() returns null
            // until the next load.
            if (textureIds[i] != null) Minecraft.getInstance().getTextureManager().release(textureIds[i]);
            textureIds[i] = null;
        }
        model = null;
        animator = null;
        failed = false;
    }
}

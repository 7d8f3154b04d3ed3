/*
 * Overrides the vanilla camera with the cinematic camera's pose whenever CinematicCamera.active is
 * set. The hook runs after Camera.setup has finished, so vanilla placement happens first and is
 * then replaced.
 */
package com.brilalio.mixin;

import com.brilalio.client.cutscene.CinematicCamera;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the {@link CinematicCamera} transform on top of vanilla camera setup.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {

    /**
     * Shadowed so the hook can force third-person rendering during a cinematic.
     */
    @Shadow
    private boolean detached;

    @Shadow
    protected abstract void setPosition(Vec3 position);

    @Shadow
    protected abstract void setRotation(float yaw, float pitch, float roll);

    /**
     * Injecting at TAIL overwrites whatever pose vanilla setup computed for this frame.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void brilalio$cinematic(BlockGetter level, Entity entity, boolean detached,
            boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
        // When no cinematic is running, the vanilla camera is left exactly as setup produced it.
        if (!CinematicCamera.active) {
            return;
        }
        // Force a detached camera, then apply the cinematic's position and orientation.
        this.detached = true;
        this.setRotation(CinematicCamera.yaw, CinematicCamera.pitch, CinematicCamera.roll);
        this.setPosition(CinematicCamera.position);
    }
}

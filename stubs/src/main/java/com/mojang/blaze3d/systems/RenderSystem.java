// Stand-in for Mojang's RenderSystem: a real model-view stack (JOML); shader, texture, matrix and GL state calls do nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);

    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW; }
    /**
     * In Minecraft this copies the model-view stack into the matrix that shaders use; here nothing
     * is copied.
     */
    public static void applyModelViewMatrix() {}
    public static void setProjectionMatrix(Matrix4f m, VertexSorting sorting) {}
    public static void backupProjectionMatrix() {}
    public static void restoreProjectionMatrix() {}

    public static void setShader(Supplier<ShaderInstance> s) {}
    public static void setShaderTexture(int unit, ResourceLocation id) {}
    public static void setShaderTexture(int unit, int id) {}
    public static void bindTexture(int id) {}

    public static void depthMask(boolean flag) {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void enableCull() {}
    public static void disableCull() {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {}
    public static void enablePolygonOffset() {}
    public static void disablePolygonOffset() {}
    public static void polygonOffset(float factor, float units) {}
    public static void clearColor(float r, float g, float b, float a) {}
    public static void clear(int mask, boolean onOsx) {}
}

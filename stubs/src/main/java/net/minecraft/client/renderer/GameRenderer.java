// Stand-in for Minecraft's GameRenderer: the main camera and a perspective projection; drawing is plain.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public Camera getMainCamera() { return mainCamera; }

    /** Projection for a vertical field of view in degrees at the window's aspect ratio. */
    public Matrix4f getProjectionMatrix(double fov) {
        var w = minecraft.getWindow();
        return new Matrix4f().setPerspective((float) Math.toRadians(fov), (float) w.getWidth() / Math.max(1, w.getHeight()), 0.05F,
                minecraft.options.getEffectiveRenderDistance() * 64F);
    }

    /** World-to-view rotation of the main camera (the level pass's model-view, camera-relative). */
    public Matrix4f getViewRotationMatrix() { return new Matrix4f().rotation(mainCamera.rotation().conjugate(new Quaternionf())); }

    /** The vanilla core shaders are not loaded (no device); setShader accepts the null. */
    public static ShaderInstance getPositionColorShader() { return null; }
    public static ShaderInstance getPositionTexColorShader() { return null; }
}

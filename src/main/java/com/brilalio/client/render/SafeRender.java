package com.brilalio.client.render;

import com.brilalio.BrilaLio;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashSet;
import java.util.Set;

/**
 * Guards the rendering of an effect against crashes.
 */
public final class SafeRender {
    /**
     * Effect names that threw once; checked before every run and never emptied, so a disabled
     * effect stays off for the rest of the session.
     */
    private static final Set<String> DISABLED = new HashSet<>();

    private SafeRender() {}

    /**
     * Runs the effect's render call. If it throws:
     * <ul>
     *   <li>logs the error once, with the effect name,</li>
     *   <li>disables that effect from now on in the session,</li>
     *   <li>resets the GL state back to the vanilla defaults,</li>
     *   <li>the game moves on — the next effect runs as normal.</li>
     * </ul>
     */
    public static void run(String name, Runnable body) {
        // A disabled effect is skipped without calling its body, so the error is logged only the
        // first time.
        if (DISABLED.contains(name)) return;
        try {
            body.run();
        } catch (Throwable t) {
            // Marked before logging and restoring so a failure inside either still leaves the
            // effect disabled.
            DISABLED.add(name);
            BrilaLio.LOGGER.error(
                    "Celestial Hand: disabled the '{}' effect after a rendering error (the game continues)",
                    name, t);
            restoreState();
        }
    }

    /** Sets the GL state back to the normal in-game defaults. */
    public static void restoreState() {
        // Each reset call runs inside this guard; if one throws, the later ones are skipped.
        try {
            RenderUtil.depthClamp(false);
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.enableCull();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disablePolygonOffset();
        } catch (Throwable ignored) {
            // even this must never crash the game
        }
    }

    public static boolean disabled(String name) {
        return DISABLED.contains(name);
    }
}

// Stand-in for NeoForge's RegisterGuiLayersEvent (mod bus): collects HUD layers, drawn in order each frame.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    /** A HUD layer (the game's LayeredDraw.Layer). */
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }

    private final Map<ResourceLocation, Layer> layers;

    public RegisterGuiLayersEvent(Map<ResourceLocation, Layer> layers) { this.layers = layers; }

    /** Layers registered with this are drawn last, over every other layer. */
    public void registerAboveAll(ResourceLocation id, Layer layer) {
        if (layers.putIfAbsent(id, layer) != null) throw new IllegalArgumentException("Layer already registered: " + id);
    }
}

// Stand-in for Minecraft's Options: the key mappings and settings BrilaLio reads.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 340, "key.categories.movement");
    public boolean hideGui;
    public int renderDistance = 12;

    /**
     * Ignores any server view distance, unlike Minecraft.
     */
    public int getEffectiveRenderDistance() { return renderDistance; }
}

// Stand-in for Minecraft's EntityModelSet: a plain holder.
package net.minecraft.client.model.geom;

/**
 * Holds no model layers, unlike the game's, which bakes them.
 */
public class EntityModelSet {}

// Stand-in for Minecraft's BlockModelShaper: a particle sprite per block state (plain textures).
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    public TextureAtlasSprite getParticleIcon(BlockState state) { return new TextureAtlasSprite(); }
}

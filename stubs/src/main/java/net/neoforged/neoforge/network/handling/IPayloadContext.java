// Stand-in for NeoForge's IPayloadContext: only the members BrilaLio calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending ServerPlayer on the server, the LocalPlayer on the client. */
    Player player();
}

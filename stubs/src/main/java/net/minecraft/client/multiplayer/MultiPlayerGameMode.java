// Stand-in for Minecraft's MultiPlayerGameMode: the client's game mode and item use (client side, then the server's).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class MultiPlayerGameMode {
    /** The server's half of a use (the host sends it, as the game's use-item packet would). */
    public interface ServerUse { void use(InteractionHand hand); }

    private final Minecraft minecraft;
    public ServerUse serverUse;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    public GameType getPlayerMode() { return minecraft.player == null ? GameType.SURVIVAL : minecraft.player.serverPlayer().getGameMode(); }

    /** Right-click with the item in hand: Item.use on the client level, then the server's use. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        // There is no spectator check here; the game's client returns PASS for a spectator.
        InteractionResult result = use(minecraft.level, player, hand);
        if (serverUse != null) serverUse.use(hand);
        return result;
    }

    /** One side's use: Item.use unless the hand is empty or the item cools down (then PASS). */
    public static InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        return stack.getItem().use(level, player, hand).getResult();
    }
}

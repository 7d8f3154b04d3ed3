// Stand-in for Minecraft's Player: inventory and hands, item cooldowns by game time, permission level,
// game mode, and messages (shown through Player.messageSink, which the launcher can set).
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /** Where chat (actionBar false) and action-bar (true) lines go; the launcher may replace it. */
    public static MessageSink messageSink = (p, m, bar) -> System.out.println((bar ? "[action bar] " : "[chat] ") + m.getString());
    /** Where sounds played to this player alone go (the client's sound manager may listen); none by default. */
    public static NotifySoundSink notifySoundSink = (p, s, src, v, pitch) -> {};

    private final String name;
    private final Inventory inventory;
    /**
     * The game's cooldowns count their own ticks; these read the level's game time, and 0 while
     * the player has no level.
     */
    private final ItemCooldowns cooldowns = new ItemCooldowns(() -> level() == null ? 0L : level().getGameTime());
    private int permissionLevel;
    private GameType gameMode = GameType.SURVIVAL;

    protected Player(Level level, String name) { this(level, name, null); }

    /** Built over a given inventory (the client's player shares the server player's); null makes a new one. */
    protected Player(Level level, String name, Inventory inventory) {
        super(EntityType.PLAYER, level, 20.0F);
        this.name = name;
        this.inventory = inventory != null ? inventory : new Inventory(this);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public Component getName() { return Component.literal(name); }
    @Override public String getScoreboardName() { return name; }
    public Inventory getInventory() { return inventory; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.getItem(Inventory.SLOT_OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack); else inventory.setItem(Inventory.SLOT_OFFHAND, stack);
    }

    public int getPermissionLevel() { return permissionLevel; }
    public void setPermissionLevel(int level) { permissionLevel = level; }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }
    public GameType getGameMode() { return gameMode; }
    public void setGameMode(GameType mode) { gameMode = mode; }
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    public void sendSystemMessage(Component message) { messageSink.show(this, message, false); }
    public void displayClientMessage(Component message, boolean actionBar) { messageSink.show(this, message, actionBar); }
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) { notifySoundSink.play(this, sound, source, volume, pitch); }

    /**
     * Only standing and crouching here; the game's swimming and gliding poses (0.6 high, eyes at
     * 0.4) are not modelled.
     */
    @Override public float getEyeHeight() { return isCrouching() ? 1.27F : 1.62F; }
    @Override public float getBbHeight() { return isCrouching() ? 1.5F : 1.8F; }

    /** Creative and spectator players take only damage of the bypasses_invulnerability tag, as in the game. */
    @Override public boolean isInvulnerableTo(DamageSource src) {
        return super.isInvulnerableTo(src) || (isCreative() || isSpectator()) && !src.bypassesInvulnerability();
    }

    /** Players are not removed on death; respawn() brings them back at full health. */
    @Override protected void tickDeath() { deathTime++; }
    public void respawn() { setHealth(getMaxHealth()); dead = false; deathTime = 0; clearFire(); setDeltaMovement(0, 0, 0); fallDistance = 0; }

    public interface MessageSink { void show(Player player, Component message, boolean actionBar); }
    public interface NotifySoundSink { void play(Player player, SoundEvent sound, SoundSource source, float volume, float pitch); }
}

/*
 * Checks what an impact does to entities. Both impact tests use a strike that lands in the crater
 * or the shockwave ring, and a third test covers molten rock. A static listener registered on the
 * event bus records every living entity's incoming damage as "Class:msgId" in one shared set, and
 * each test clears that set first. The tests check kills inside the crater, falloff damage with
 * fire and outward push in the ring, the Survivor advancement, a cutscene-locked shooter who is
 * unharmed in its own crater, and molten rock that burns unless the player sneaks.
 */
package com.brilalio.destruction;

import com.brilalio.Launch;

import net.minecraft.client.main.Main;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J13: the shockwave of an impact on mobs made with /summon and on the player. */
class ShockwaveTest {

    /**
     * Shared by all tests in the class, so each test clears it before starting its game.
     */
    private static final Set<String> DAMAGE = new HashSet<>();

    static {
        // Registered once, when the class loads. A set keeps a single entry however many times the
        // same entity class takes the same damage type.
        NeoForge.EVENT_BUS.addListener(LivingIncomingDamageEvent.class, e -> DAMAGE.add(e.getEntity().getClass().getSimpleName() + ":" + e.getSource().getMsgId()));
    }

    /**
     * Returns the first overworld entity of the given type. If there is none, it throws an
     * AssertionError that names the type, so the test fails clearly.
     */
    private static <T> T only(Main game, Class<T> type) {
        for (var e : game.server.overworld().getAllEntities()) if (type.isInstance(e)) return type.cast(e);
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    void impactKillsInTheCraterAndBlastsTheRing(@TempDir Path dir) throws Exception {
        DAMAGE.clear();
        Main game = Launch.world(dir, "brilalio-common.toml", "[debris]\nrealMeteors = 0\n");
        // Moon at 5%: crater radius 7.5, shockwave 25, centre 0 63 30.
        for (String l : new String[]{"/tp 0 64 9", "/summon zombie 0 64 34", "/summon pig 0 64 51", "/cataclysm strike moon 0 63 30 0.05", "tick 109"}) game.exec(l);
        Zombie zombie = only(game, Zombie.class);
        Pig pig = only(game, Pig.class);
        // Before impact nothing has been hit: the zombie is alive, the pig has its full 10 health
        // and the player has 20.
        assertTrue(zombie.isAlive() && pig.getHealth() == 10 && game.player.getHealth() == 20, game.log.toString());
        // These three extra ticks let the impact land.
        game.exec("tick 3");
        // Inside the crater: gone, with the absolute type; in the ring (21 blocks out): hurt by the falloff, set on fire, thrown outward.
        assertFalse(zombie.isAlive());
        assertTrue(DAMAGE.contains("Zombie:brilalio.cataclysm_absolute") && DAMAGE.contains("Pig:brilalio.cataclysm"), DAMAGE.toString());
        assertTrue(pig.isAlive() && pig.getHealth() < 10 && pig.isOnFire(), "pig " + pig.getHealth());
        // The pig started at z 51, which is 21 blocks beyond the centre at z 30, so a larger z
        // means it moved outward.
        assertTrue(pig.getZ() > 51.3, "pig pushed away from the centre: " + pig);
        float hp = game.player.getHealth();
        // The player started at z 9, on the other side of the centre, so being pushed outward
        // means z falls below 9.
        assertTrue(hp < 20 && hp > 0 && game.player.isOnFire() && game.player.getZ() < 9, "player " + hp + " " + game.player);
        assertTrue(DAMAGE.contains("ServerPlayer:brilalio.cataclysm"), DAMAGE.toString());
        game.exec("tick 200");
        // "Dev was" would begin a death message, so its absence shows the player survived.
        assertTrue(game.log.toString().contains("Dev has made the advancement [Survivor]"), game.log.toString());
        assertFalse(game.log.toString().contains("Dev was"));
        game.quit();
    }

    @Test
    void cutsceneLockedShooterIsUnharmedInsideItsOwnCrater(@TempDir Path dir) throws Exception {
        DAMAGE.clear();
        // The multipliers scale the moon's crater down to 15 blocks at full yield, and the impact
        // lands 20 ticks after use.
        Main game = Launch.world(dir, "brilalio-common.toml",
                "[usage]\nwarnBeforeFirstBlast = false\nimpactDelayTicks = 20\n[scale]\ncraterMultiplier = 0.1\nshockwaveMultiplier = 0.1\n[debris]\nrealMeteors = 0\n");
        // Aimed 4 blocks ahead: the shooter stands inside the 15-block crater of the moon at full yield.
        for (String l : new String[]{"/give @s brilalio:celestial_gauntlet", "/summon zombie 1 64 1", "look 0 20", "sneak on", "tick 1", "use", "tick 22"}) game.exec(l);
        Zombie zombie = only(game, Zombie.class);
        // The cutscene has started, but the impact has not yet landed, since the zombie is still
        // alive.
        assertTrue(game.log.toString().contains("brilalio:start_cutscene") && zombie.isAlive(), game.log.toString());
        // These 22 ticks carry the game past the 20-tick impact delay.
        game.exec("tick 22");
        assertTrue(game.log.toString().contains("brilalio:impact"), game.log.toString());
        assertFalse(zombie.isAlive());
        assertEquals(20, game.player.getHealth());
        assertFalse(game.player.isOnFire());
        // No damage event of any kind reached the player, not merely damage that was absorbed.
        assertFalse(DAMAGE.stream().anyMatch(s -> s.startsWith("ServerPlayer")), DAMAGE.toString());
        // The aimed point was carved, so the crater did form around the shooter.
        assertTrue(game.server.overworld().getBlockState(new net.minecraft.core.BlockPos(0, 63, 4)).isAir());
        game.exec("tick 200");
        // Unlike the unlocked case, no Survivor advancement is logged.
        assertFalse(game.log.toString().contains("[Survivor]"));
        game.quit();
    }

    @Test
    void moltenRockBurnsWhoStandsOnItUnlessSneaking(@TempDir Path dir) {
        DAMAGE.clear();
        // Started without Launch, so the game runs on default config.
        Main game = new Main("--quickPlaySingleplayer", "world", "--gameDir", dir.toString());
        // Sneaking on the molten rock for 30 ticks leaves health untouched.
        for (String l : new String[]{"/setblock 0 63 0 brilalio:molten_rock", "sneak on", "tick 30"}) game.exec(l);
        assertEquals(20, game.player.getHealth());
        game.exec("sneak off");
        game.exec("tick 2");
        // The damage id matches vanilla's hot floor source, the one the magma block uses.
        assertTrue(game.player.getHealth() < 20 && DAMAGE.contains("ServerPlayer:hotFloor"), DAMAGE + " " + game.player.getHealth());
        game.quit();
    }
}

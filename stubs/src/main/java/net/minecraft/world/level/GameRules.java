// Stand-in for Minecraft's GameRules: only the constructor is called by BrilaLio, and no rule is read here.
package net.minecraft.world.level;

public class GameRules {
}

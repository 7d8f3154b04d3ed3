// Stand-in for Minecraft's ChatFormatting: only the formats BrilaLio names (text is plain here: no colour is drawn).
package net.minecraft;

public enum ChatFormatting {
    DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, GREEN, AQUA, RED, YELLOW, BOLD
}

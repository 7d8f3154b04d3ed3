// Stand-in for Minecraft's KeyMapping: a key with down state and click counting.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final int keyCode;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.keyCode = keyCode;
        ALL.add(this);
    }

    /** A press of the key: every mapping bound to it counts one click. */
    public static void click(int keyCode) { for (KeyMapping k : ALL) if (k.keyCode == keyCode) k.clickCount++; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() { return down; }
    public void setDown(boolean down) { this.down = down; }
}

// Stand-in for Minecraft's ToastComponent: toasts are plain, only clear() is called.
package net.minecraft.client.gui.components.toasts;

public class ToastComponent {
    public void clear() {}
}

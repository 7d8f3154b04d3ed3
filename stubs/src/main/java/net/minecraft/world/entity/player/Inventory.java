// Stand-in for Minecraft's Inventory: 36 main slots (0-8 the hotbar), 4 armour (36-39), offhand (40); selected slot.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36, SLOT_OFFHAND = 40;
    public final Player player;
    private final ItemStack[] slots = new ItemStack[41];
    public int selected;

    public Inventory(Player player) { this.player = player; java.util.Arrays.fill(slots, ItemStack.EMPTY); }

    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < 9; }
    public ItemStack getSelected() { return isHotbarSlot(selected) ? slots[selected] : ItemStack.EMPTY; }
    public ItemStack getItem(int slot) { return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.EMPTY; }
    public void setItem(int slot, ItemStack stack) { if (slot >= 0 && slot < slots.length) slots[slot] = stack == null ? ItemStack.EMPTY : stack; }
    public boolean isEmpty() { for (ItemStack s : slots) if (!s.isEmpty()) return false; return true; }

    /** Adds as the game does: first onto matching stacks (selected slot, offhand, then 0..35), then into free slots;
     *  the stack keeps what did not fit. Returns true when everything went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int[] order = new int[INVENTORY_SIZE + 2];
        order[0] = selected; order[1] = SLOT_OFFHAND;
        for (int i = 0; i < INVENTORY_SIZE; i++) order[i + 2] = i;
        for (int i : order) {
            ItemStack s = slots[i];
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack) && s.getCount() < s.getMaxStackSize()) {
                int n = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(n); stack.shrink(n);
                if (stack.isEmpty()) return true;
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (slots[i].isEmpty()) { int n = Math.min(stack.getCount(), stack.getMaxStackSize()); slots[i] = stack.copyWithCount(n); stack.shrink(n); }
        }
        return stack.isEmpty();
    }
}

// Stand-in of the server API for this project: a row of slots that hold item stacks.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {

    final String title;
    private final ItemStack[] slots;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return slots.length; }

    /** The stored stack itself, so a change to it changes the slot; null when empty. */
    public ItemStack getItem(int index) { return slots[index]; }

    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    /** The slots addItem may fill. */
    protected int addableSlots() { return slots.length; }

    /**
     * Puts copies onto similar stacks up to the stack size, then into empty slots. Returns what did
     * not fit, keyed by the index of the argument.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            int max  = items[i].getType().getMaxStackSize();
            for (int s = 0; s < addableSlots() && left > 0; s++) {
                if (slots[s] == null || !slots[s].isSimilar(items[i])) continue;
                int moved = Math.min(left, max - slots[s].getAmount());
                if (moved <= 0) continue;
                slots[s].setAmount(slots[s].getAmount() + moved);
                left -= moved;
            }
            for (int s = 0; s < addableSlots() && left > 0; s++) {
                if (slots[s] != null) continue;
                slots[s] = items[i].clone();
                slots[s].setAmount(Math.min(left, max));
                left -= slots[s].getAmount();
            }
            if (left > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}

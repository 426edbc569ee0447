// Stand-in of the server API for this project: a player's 41 slots. 0..35 are storage (0..8 the
// hotbar, the main hand in slot 0), 36..39 the armor (boots, leggings, chestplate, helmet), 40 the
// off hand.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {

    private static final int ARMOR    = 36;
    private static final int OFF_HAND = 40;

    public PlayerInventory() {
        super(41, "Inventory");
    }

    @Override
    protected int addableSlots() { return ARMOR; }

    public ItemStack[] getStorageContents() { return contents(0, ARMOR);            }
    public ItemStack[] getArmorContents()   { return contents(ARMOR, OFF_HAND);     }
    public ItemStack getItemInMainHand()    { return orAir(getItem(0));             }
    public ItemStack getItemInOffHand()     { return orAir(getItem(OFF_HAND));      }
    public void setItemInMainHand(ItemStack item) { setItem(0, item);               }
    public void setItemInOffHand(ItemStack item)  { setItem(OFF_HAND, item);        }

    public void setArmorContents(ItemStack[] armor) {
        for (int i = 0; i < OFF_HAND - ARMOR; i++) setItem(ARMOR + i, i < armor.length ? armor[i] : null);
    }

    private ItemStack[] contents(int from, int to) {
        ItemStack[] items = new ItemStack[to - from];
        Arrays.setAll(items, i -> getItem(from + i));
        return items;
    }

    private static ItemStack orAir(ItemStack item) {
        return item != null ? item : new ItemStack(Material.AIR);
    }
}

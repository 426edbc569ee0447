// Stand-in of the server API for this project: the screen a player has open, with its cursor.
package org.bukkit.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class InventoryView {

    private final Player player;
    private final Inventory top;
    private ItemStack cursor;

    public InventoryView(Player player, Inventory top) {
        this.player = player;
        this.top    = top;
    }

    public String getTitle()                { return top.title;             }
    public Inventory getTopInventory()      { return top;                   }
    public Inventory getBottomInventory()   { return player.getInventory(); }
    public Entity getPlayer()               { return player;                }
    public ItemStack getCursor()            { return cursor;                }
    public void setCursor(ItemStack cursor) { this.cursor = cursor;         }

    /** Raw slots past the top inventory are the player's storage slots 9..35, then the hotbar 0..8. */
    public ItemStack getItem(int rawSlot) {
        int slot = rawSlot - top.getSize();
        if (slot < 0) return top.getItem(rawSlot);
        return player.getInventory().getItem(slot < 27 ? slot + 9 : slot - 27);
    }
}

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
}

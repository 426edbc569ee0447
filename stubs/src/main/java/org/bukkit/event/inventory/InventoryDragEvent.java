// Stand-in of the server API for this project: the cursor's stack is spread over raw slots of a
// screen. The host applies it when no handler cancels it.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends Event {

    private final InventoryView view;
    private final ItemStack oldCursor;
    private final Map<Integer, ItemStack> newItems;

    public InventoryDragEvent(InventoryView view, ItemStack oldCursor, Map<Integer, ItemStack> newItems) {
        this.view      = view;
        this.oldCursor = oldCursor;
        this.newItems  = newItems;
    }

    public InventoryView getView()               { return view;              }
    public Entity getWhoClicked()                { return view.getPlayer();  }
    public ItemStack getOldCursor()              { return oldCursor;         }
    public Map<Integer, ItemStack> getNewItems() { return newItems;          }
    public Set<Integer> getRawSlots()            { return newItems.keySet(); }
}

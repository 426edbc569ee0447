// Stand-in of the server API for this project: a click made in creative mode.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryCreativeEvent extends InventoryClickEvent {

    public InventoryCreativeEvent(InventoryView view, int rawSlot, boolean rightClick,
                                  InventoryAction action, int hotbarButton) {
        super(view, rawSlot, rightClick, action, hotbarButton);
    }
}

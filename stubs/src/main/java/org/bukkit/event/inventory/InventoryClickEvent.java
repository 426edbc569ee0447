// Stand-in of the server API for this project: a click on a raw slot of a screen. Raw slots below
// the top inventory's size are its own; the next 27 are the player's storage slots 9..35 and the 9
// after them the hotbar 0..8. The host applies the click when no handler cancels it.
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {

    private final InventoryView view;
    private final int rawSlot;
    private final boolean rightClick;
    private final InventoryAction action;
    private final int hotbarButton;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean rightClick,
                               InventoryAction action, int hotbarButton) {
        this.view         = view;
        this.rawSlot      = rawSlot;
        this.rightClick   = rightClick;
        this.action       = action;
        this.hotbarButton = hotbarButton;
    }

    public InventoryView getView()      { return view;              }
    public Entity getWhoClicked()       { return view.getPlayer();  }
    public int getRawSlot()             { return rawSlot;           }
    public boolean isRightClick()       { return rightClick;        }
    public boolean isLeftClick()        { return !rightClick;       }
    public InventoryAction getAction()  { return action;            }
    public int getHotbarButton()        { return hotbarButton;      }
    public ItemStack getCursor()        { return view.getCursor();  }

    public Inventory getClickedInventory() {
        if (rawSlot < 0) return null;
        return rawSlot < topSize() ? view.getTopInventory() : view.getBottomInventory();
    }

    public ItemStack getCurrentItem() {
        return rawSlot < 0 ? null : view.getItem(rawSlot);
    }

    private int topSize() {
        return view.getTopInventory().getSize();
    }
}

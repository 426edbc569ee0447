// Stand-in of the server API for this project: an online player, with no client behind it. What it
// is sent is kept in getMessages(); it holds only the permissions given by addPermission.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender {

    private final UUID uniqueId;
    private final PlayerInventory inventory  = new PlayerInventory();
    private final Set<String> permissions    = new HashSet<>();
    private final List<String> messages      = new ArrayList<>();
    private final InventoryView craftingView = new InventoryView(this, new Inventory(5, "Crafting"));
    private InventoryView chestView;

    public Player(String name, Location location) {
        super(location);
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId()                    { return uniqueId;  }
    public PlayerInventory getInventory()        { return inventory; }
    public void addPermission(String permission) { permissions.add(permission); }
    public boolean hasPermission(String name)    { return permissions.contains(name); }
    public List<String> getMessages()            { return messages;  }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    public InventoryView getOpenInventory() {
        return chestView != null ? chestView : craftingView;
    }

    /** Closes the chest screen already open first, as the server does. */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        chestView = new InventoryView(this, inventory);
        return chestView;
    }

    public void closeInventory() {
        if (chestView == null) return;
        InventoryView closed = chestView;
        chestView = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closed));
    }

    /** There is no client to resync. */
    public void updateInventory() {
    }
}

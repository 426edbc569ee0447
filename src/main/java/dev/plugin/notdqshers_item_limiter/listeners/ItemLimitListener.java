/*
 * Enforces per-item carry limits for players without the itemlimit.bypass permission by watching
 * pickups, inventory clicks and drags. Each handler turns the stack into a key through
 * ItemLimitManager and reads that key's limit, where a value below 1 means no limit. It then
 * counts what the player already holds and either cancels the event, trims the amount or lets it
 * pass, asking the manager to notify the player when it steps in. Handlers run at HIGH priority
 * and skip events that are already cancelled. Clicks are checked only where items enter the
 * player's inventory.
 */
package dev.plugin.notdqshers_item_limiter.listeners;

import dev.plugin.notdqshers_item_limiter.managers.ItemLimitManager;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public class ItemLimitListener implements Listener {

    private final JavaPlugin plugin;
    private final ItemLimitManager manager;

    public ItemLimitListener(JavaPlugin plugin, ItemLimitManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.hasPermission("itemlimit.bypass")) return;

        ItemStack item = event.getItem().getItemStack();
        String key = manager.getItemKey(item);
        if (key == null) return;

        int limit = manager.getLimit(key);
        // getLimit returns -1 for a key with no entry, so unlisted items and entries set to 0 or
        // below are both unrestricted.
        if (limit < 1) return;

        int current = manager.countInInventory(player, key);

        if (current >= limit) {
            event.setCancelled(true);
            manager.notifyPlayer(player, key, limit);
            return;
        }

        // Partial pickup: with limit 16, 12 held and a ground stack of 10, canPickUp is 4. The
        // entity is left holding 4 for this pickup, and the other 6 are dropped as a separate
        // stack at the entity's location.
        int canPickUp = limit - current;
        if (item.getAmount() > canPickUp) {
            Item itemEntity = event.getItem();
            ItemStack remainder = item.clone();
            remainder.setAmount(item.getAmount() - canPickUp);
            item.setAmount(canPickUp);
            // The stack is set back on the entity after its amount changes, so the entity carries
            // the reduced count.
            itemEntity.setItemStack(item);
            player.getWorld().dropItemNaturally(itemEntity.getLocation(), remainder);
            manager.notifyPlayer(player, key, limit);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        // InventoryCreativeEvent is a subclass of InventoryClickEvent, so creative inventory
        // clicks would otherwise reach this handler.
        if (event instanceof InventoryCreativeEvent) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (player.hasPermission("itemlimit.bypass")) return;

        InventoryAction action = event.getAction();

        switch (action) {

            // Placing the cursor stack into a player inventory slot. PLACE_ONE moves a single item
            // and the other actions are checked with the whole cursor amount. The probe is a
            // clone, so setting its count leaves the real cursor untouched.
            case PLACE_ALL, PLACE_SOME, PLACE_ONE, SWAP_WITH_CURSOR -> {
                if (!(event.getClickedInventory() instanceof PlayerInventory)) return;
                ItemStack cursor = event.getCursor();
                if (isBlank(cursor)) return;
                int amount = (action == InventoryAction.PLACE_ONE) ? 1 : cursor.getAmount();
                ItemStack probe = cursor.clone();
                probe.setAmount(amount);
                checkAndCancel(event, player, probe);
            }

            // Shift-click out of a container: handleIncoming may allow it, cancel it, or move only
            // the part that fits.
            case MOVE_TO_OTHER_INVENTORY -> {
                Inventory clicked = event.getClickedInventory();

                // Without a clicked inventory there is no source to check.
                if (clicked == null) {
                    return;
                }

                // Only handle items coming INTO the player's inventory from outside (like a chest)
                if (clicked instanceof PlayerInventory) return;

                ItemStack cur = event.getCurrentItem();
                if (isBlank(cur)) return;

                handleIncoming(event, player, cur);
            }

            // Number-key swap between a container slot and a hotbar slot. The whole container
            // stack is checked, and it is either allowed or cancelled, never split.
            case HOTBAR_SWAP, HOTBAR_MOVE_AND_READD -> {
                Inventory clicked = event.getClickedInventory();

                // Without a clicked inventory there is no source to check.
                if (clicked == null) {
                    return;
                }

                // Only check if swapping INTO player inventory from outside
                if (clicked instanceof PlayerInventory) return;

                int hotbarSlot = event.getHotbarButton();
                // getHotbarButton gives -1 when the click did not come from a number key.
                if (hotbarSlot < 0) return;

                // The clicked chest stack is what comes into the player's inventory.
                ItemStack incoming = event.getCurrentItem();
                if (isBlank(incoming)) return;

                checkAndCancel(event, player, incoming);
            }

            default -> {}
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (player.hasPermission("itemlimit.bypass")) return;

        // The old cursor is the stack that was on the cursor when the drag began, so its key
        // covers every slot the drag fills.
        ItemStack dragged = event.getOldCursor();
        if (isBlank(dragged)) return;

        String key = manager.getItemKey(dragged);
        if (key == null) return;

        int limit = manager.getLimit(key);
        if (limit < 1) return;

        // getNewItems maps each raw slot to the stack it will hold. The raw slots from the top
        // inventory's size on are the player's own, and only what each gains over the stack
        // already in it is summed.
        int topSize = event.getView().getTopInventory().getSize();
        int addedToPlayerInv = 0;
        for (Map.Entry<Integer, ItemStack> entry : event.getNewItems().entrySet()) {
            if (entry.getKey() >= topSize) {
                ItemStack before = event.getView().getItem(entry.getKey());
                // If a player slot held 3 and will hold 7, it adds 4. A previously empty slot adds
                // its full new amount.
                addedToPlayerInv += entry.getValue().getAmount() - (isBlank(before) ? 0 : before.getAmount());
            }
        }
        // A drag that spreads only into the top inventory adds nothing to the player and passes
        // unchecked.
        if (addedToPlayerInv == 0) return;

        int current = manager.countInInventory(player, key);
        // Drags are all-or-nothing: if the total gain would pass the limit, the whole drag is
        // cancelled rather than trimmed.
        if (current + addedToPlayerInv > limit) {
            event.setCancelled(true);
            manager.notifyPlayer(player, key, limit);
        }
    }

    /**
     * Shift-click from another inventory. If the whole stack won't fit, the click is cancelled and
     * the move is done by hand. With limit 16, 10 held and a source stack of 20, 6 are added to
     * the player and 14 stay in the source slot. Any of the 6 that find no room stay there too.
     */
    private void handleIncoming(InventoryClickEvent event, Player player, ItemStack item) {
        String key = manager.getItemKey(item);
        if (key == null) return;

        int limit = manager.getLimit(key);
        if (limit < 1) return;

        int current = manager.countInInventory(player, key);

        // Already at or over the limit, so nothing moves.
        if (current >= limit) {
            event.setCancelled(true);
            manager.notifyPlayer(player, key, limit);
            return;
        }

        int canTake = limit - current;
        if (item.getAmount() > canTake) {
            event.setCancelled(true);

            ItemStack take = item.clone();
            take.setAmount(canTake);

            ItemStack leftOver = item.clone();
            leftOver.setAmount(item.getAmount() - canTake);

            // addItem returns the parts of take it could not place. Their amounts are added back
            // to leftOver so they stay in the source slot instead of vanishing.
            for (ItemStack noRoom : player.getInventory().addItem(take).values())
                leftOver.setAmount(leftOver.getAmount() + noRoom.getAmount());
            event.getCurrentItem().setAmount(leftOver.getAmount());

            manager.notifyPlayer(player, key, limit);
        }
    }

    /**
     * All-or-nothing check for placing and hotbar swaps. With limit 16 and 10 held, placing 8
     * gives 18 and is cancelled, while placing 6 gives exactly 16 and passes.
     */
    private void checkAndCancel(InventoryClickEvent event, Player player, ItemStack item) {
        String key = manager.getItemKey(item);
        if (key == null) return;

        int limit = manager.getLimit(key);
        if (limit < 1) return;

        int current = manager.countInInventory(player, key);
        if (current + item.getAmount() > limit) {
            event.setCancelled(true);
            manager.notifyPlayer(player, key, limit);
        }
    }

    /**
     * Null and AIR are treated alike, since either can stand for an empty slot or cursor.
     */
    private static boolean isBlank(ItemStack stack) {
        return stack == null || stack.getType() == Material.AIR;
    }
}

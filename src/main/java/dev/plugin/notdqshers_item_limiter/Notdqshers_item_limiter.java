/*
 * Enforces per-item quantity limits on online players. On enable it creates the limit manager and
 * a GUI that shares it, registers a listener and the GUI as event handlers, and binds the
 * itemlimit command. It then starts a repeating task that skips players with the bypass permission
 * or an open deposit GUI and calls enforceInventory for everyone else. enforceInventory asks the
 * manager for each key's count and drops the surplus at the player's feet, using removeFromBundle
 * for bundle contents.
 */
package dev.plugin.notdqshers_item_limiter;

import dev.plugin.notdqshers_item_limiter.commands.ItemLimitCommand;
import dev.plugin.notdqshers_item_limiter.gui.LimitGUI;
import dev.plugin.notdqshers_item_limiter.listeners.ItemLimitListener;
import dev.plugin.notdqshers_item_limiter.managers.ItemLimitManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class — wires up managers, listeners, commands and runs the
 * periodic full-inventory enforcement scheduler.
 */
public class Notdqshers_item_limiter extends JavaPlugin {

    private ItemLimitManager limitManager;
    private LimitGUI limitGUI;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml into the data folder only when no file exists there yet,
        // so existing edits are kept.
        saveDefaultConfig();

        // ---- Core systems ----
        limitManager = new ItemLimitManager(this);
        // The GUI gets the same manager instance that the listener, the command and the scheduler
        // use.
        limitGUI     = new LimitGUI(this, limitManager);

        // ---- Listeners ----
        getServer().getPluginManager().registerEvents(
                new ItemLimitListener(this, limitManager), this);
        // LimitGUI is registered as a listener itself, so it handles its own events.
        getServer().getPluginManager().registerEvents(limitGUI, this);

        // ---- Command ----
        ItemLimitCommand cmdExec = new ItemLimitCommand(this, limitManager, limitGUI);
        // Requires itemlimit to be declared in plugin.yml, otherwise getCommand returns null.
        getCommand("itemlimit").setExecutor(cmdExec);
        getCommand("itemlimit").setTabCompleter(cmdExec);

        // ---- Full-inventory enforcement every second ----
        getServer().getScheduler().runTaskTimer(this, () -> {
            // The timer runs on the main server thread after a 20-tick delay and repeats every 20
            // ticks, about once a second, so the inventory edits below run in step with other game
            // logic.
            for (Player player : getServer().getOnlinePlayers()) {
                if (player.hasPermission("itemlimit.bypass")) continue;
                // Players with the deposit GUI open are skipped, so their inventory is not changed
                // while that GUI is in use.
                if (limitGUI.isInDepositGUI(player)) continue;
                enforceInventory(player);
            }
        }, 20L, 20L);

        getLogger().info("sampleuser item limiter v" + getDescription().getVersion() + " enabled!");
        getLogger().info("Active limits: " + limitManager.getLimitCount());
    }

    /**
     * For every active limit the player exceeds, forces the excess units out onto
     * the ground, taking them from the offhand, armor slots, an offhand bundle and
     * then the inventory slots (including the contents of bundles found there).
     */
    private void enforceInventory(Player player) {
        // Set when any limit is exceeded, so updateInventory runs once at the end rather than once
        // per key.
        boolean dropped = false;

        for (Map.Entry<String, Integer> entry : limitManager.getActiveLimits().entrySet()) {
            String key = entry.getKey();
            int limit = entry.getValue();
            // Limits below 1 are skipped, so a stored 0 or negative value never forces every unit
            // out.
            if (limit < 1) continue;

            int total = limitManager.countInInventory(player, key);
            if (total <= limit) continue;

            dropped = true; // we are definitely going to drop something

            // Example: total 70 with limit 64 gives excess 6, which is taken from the offhand,
            // then armor, the offhand bundle and the inventory slots until it reaches 0.
            int excess = total - limit;

            // ---- Offhand ----
            ItemStack offhand = player.getInventory().getItemInOffHand();
            if (excess > 0 && offhand.getType() != Material.AIR
                    && key.equalsIgnoreCase(limitManager.getItemKey(offhand))) {
                // The whole stack is dropped if it fits within the excess; otherwise a clone
                // carries exactly the excess and the offhand keeps the rest, e.g. offhand 10 and
                // excess 6 drops 6 and keeps 4.
                if (offhand.getAmount() <= excess) {
                    excess -= offhand.getAmount();
                    player.getWorld().dropItemNaturally(player.getLocation(), offhand);
                    player.getInventory().setItemInOffHand(null);
                } else {
                    ItemStack toDrop = offhand.clone();
                    toDrop.setAmount(excess);
                    offhand.setAmount(offhand.getAmount() - excess);
                    player.getInventory().setItemInOffHand(offhand);
                    player.getWorld().dropItemNaturally(player.getLocation(), toDrop);
                    excess = 0;
                }
            }

            // ---- Armor ----
            if (excess > 0) {
                // The array is edited in place and written back with a single setArmorContents
                // call after the loop.
                ItemStack[] armor = player.getInventory().getArmorContents();
                for (int i = 0; i < armor.length && excess > 0; i++) {
                    ItemStack piece = armor[i];
                    if (piece == null || piece.getType() == Material.AIR) continue;
                    if (!key.equalsIgnoreCase(limitManager.getItemKey(piece))) continue;
                    if (piece.getAmount() <= excess) {
                        excess -= piece.getAmount();
                        player.getWorld().dropItemNaturally(player.getLocation(), piece);
                        armor[i] = null;
                    } else {
                        ItemStack toDrop = piece.clone();
                        toDrop.setAmount(excess);
                        piece.setAmount(piece.getAmount() - excess);
                        armor[i] = piece;
                        player.getWorld().dropItemNaturally(player.getLocation(), toDrop);
                        excess = 0;
                    }
                }
                player.getInventory().setArmorContents(armor);
            }

            // ---- Offhand bundle ----
            if (excess > 0) {
                // The offhand is read again because the offhand step may have cleared or shrunk
                // it; if it is a bundle, its contents are searched and the edited stack is set
                // back.
                ItemStack offhandBundle = player.getInventory().getItemInOffHand();
                if (offhandBundle.getType() == Material.BUNDLE) {
                    excess = removeFromBundle(player, offhandBundle, key, excess);
                    player.getInventory().setItemInOffHand(offhandBundle);
                }
            }

            // ---- Main inventory ----
            for (int i = 0; i < player.getInventory().getSize() && excess > 0; i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (stack == null || stack.getType() == Material.AIR) continue;

                // Bundles: take the excess from their contents
                if (stack.getType() == Material.BUNDLE) {
                    // The bundle stack itself is never matched against the key: only its contents
                    // are trimmed, and then the slot is rewritten with the changed meta.
                    excess = removeFromBundle(player, stack, key, excess);
                    player.getInventory().setItem(i, stack);
                    // Leaves the slot loop once a bundle has taken all of the remaining excess.
                    if (excess == 0) break;
                    continue;
                }

                if (!key.equalsIgnoreCase(limitManager.getItemKey(stack))) continue;

                if (stack.getAmount() <= excess) {
                    excess -= stack.getAmount();
                    // The slot is emptied before its stack is dropped.
                    player.getInventory().setItem(i, null);
                    player.getWorld().dropItemNaturally(player.getLocation(), stack);
                } else {
                    ItemStack toDrop = stack.clone();
                    toDrop.setAmount(excess);
                    stack.setAmount(stack.getAmount() - excess);
                    player.getInventory().setItem(i, stack);
                    player.getWorld().dropItemNaturally(player.getLocation(), toDrop);
                    excess = 0;
                }
            }

            // Runs once for each key that was over its limit, after all removal passes for that
            // key.
            limitManager.notifyPlayer(player, key, limit);
        }

        if (dropped) {
            // Resends the inventory to the client so it shows the removed items.
            player.updateInventory();
        }
    }

    /**
     * Removes excess items of the given limit key from a bundle ItemStack.
     * Mutates the ItemStack's BundleMeta in-place.
     *
     * @return remaining excess (0 if fully handled)
     */
    private int removeFromBundle(Player player, ItemStack bundleStack, String key, int excess) {
        // A null stack, or one whose meta is not BundleMeta, is left untouched and the excess is
        // returned unchanged.
        if (bundleStack == null) return excess;
        if (!(bundleStack.getItemMeta() instanceof BundleMeta bundleMeta)) return excess;

        // Works on a mutable copy of the contents, and the meta is written back only if something
        // changed.
        List<ItemStack> items = new ArrayList<>(bundleMeta.getItems());
        boolean changed = false;

        for (int i = 0; i < items.size() && excess > 0; i++) {
            ItemStack item = items.get(i);
            if (item == null || item.getType() == Material.AIR) continue;
            if (!key.equalsIgnoreCase(limitManager.getItemKey(item))) continue;

            if (item.getAmount() <= excess) {
                excess -= item.getAmount();
                player.getWorld().dropItemNaturally(player.getLocation(), item);
                // Entries are set to null rather than removed so the loop indices stay valid; the
                // nulls are stripped after the loop.
                items.set(i, null);
                changed = true;
            } else {
                ItemStack toDrop = item.clone();
                toDrop.setAmount(excess);
                item.setAmount(item.getAmount() - excess);
                items.set(i, item);
                player.getWorld().dropItemNaturally(player.getLocation(), toDrop);
                changed = true;
                excess = 0;
            }
        }

        if (changed) {
            items.removeIf(Objects::isNull);
            bundleMeta.setItems(items);
            // Puts the edited meta back on the stack, and callers then store that stack in its
            // slot.
            bundleStack.setItemMeta(bundleMeta);
        }

        // Example: excess 6 with a bundle holding 4 and 5 of the key drops the 4 and then 2 of the
        // 5, leaving 3 there and returning 0.
        return excess;
    }

    @Override
    public void onDisable() {
        getLogger().info("sampleuser item limiter disabled.");
    }

    public ItemLimitManager getLimitManager() { return limitManager; }
    public LimitGUI getLimitGUI()             { return limitGUI;     }
}

/*
 * Handles the itemlimit command for players. It checks for the use or admin permission, then sends
 * set to the deposit GUI for the key of the main-hand item and limits to the limits GUI, and shows
 * help for anything else. Tab completion offers the two subcommand names for the first argument
 * only.
 */
package dev.plugin.notdqshers_item_limiter.commands;

import dev.plugin.notdqshers_item_limiter.gui.LimitGUI;
import dev.plugin.notdqshers_item_limiter.managers.ItemLimitManager;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * /itemlimit
 * <p>
 * Permission : itemlimit.use  (or itemlimit.admin)
 */
public class ItemLimitCommand implements CommandExecutor, TabCompleter {

    private final JavaPlugin plugin;
    private final ItemLimitManager manager;
    private final LimitGUI gui;

    /**
     * Built once, when the class loads, through the manager's colorize helper.
     */
    private static final String PREFIX =
            ItemLimitManager.colorize("&8[&9ItemLimiter&8] &r");

    private static final List<String> SUBS = List.of("set", "limits");

    public ItemLimitCommand(JavaPlugin plugin, ItemLimitManager manager, LimitGUI gui) {
        this.plugin  = plugin;
        this.manager = manager;
        this.gui     = gui;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any sender that is not a player gets a plain refusal, since every subcommand needs a
        // player inventory or GUI.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(PREFIX + "Only players can use this command.");
            return true;
        }

        if (!player.hasPermission("itemlimit.use") && !player.hasPermission("itemlimit.admin")) {
            player.sendMessage(PREFIX + err("You do not have permission to use this command."));
            return true;
        }

        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        // Subcommands are matched without regard to case, and any further arguments are ignored.
        switch (args[0].toLowerCase()) {
            case "set" -> {
                ItemStack held = player.getInventory().getItemInMainHand();
                if (held.getType() == Material.AIR) {
                    player.sendMessage(PREFIX + err("Hold an item in your main hand!"));
                    return true;
                }
                String key = manager.getItemKey(held);
                // A null key means the manager could not derive a key for the held item, so no GUI
                // opens.
                if (key == null) {
                    player.sendMessage(PREFIX + err("Could not determine a limit key for that item."));
                    return true;
                }
                gui.openDepositGUI(player, key);
            }
            case "limits" -> gui.openLimitsGUI(player);
            default       -> sendHelp(player);
        }
        // Always returns true, so Bukkit never shows the plugin.yml usage text; bad input gets
        // sendHelp instead.
        return true;
    }

    private void sendHelp(Player player) {
        String bar = ItemLimitManager.colorize("&8&m------------------------------------");
        player.sendMessage(bar);
        player.sendMessage(ItemLimitManager.colorize("  &9&lsampleuser item limiter &1— Commands"));
        player.sendMessage(bar);
        player.sendMessage(ItemLimitManager.colorize("  &b/itemlimit set     &1-> Hold an item & set its limit"));
        player.sendMessage(ItemLimitManager.colorize("  &b/itemlimit limits  &1-> View all active limits"));
        player.sendMessage(bar);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The typed prefix is lowercased before matching, e.g. "LI" suggests limits; later
        // arguments get an empty list.
        if (args.length == 1) {
            return SUBS.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    private String err(String msg) {
        // The &c code makes the message red once it is colorized.
        return ItemLimitManager.colorize("&c" + msg);
    }
}

/*
 * Checks the item limiter's user-facing jobs end to end: startup and config, /itemlimit help and
 * permissions, the deposit screen that sets a limit, the two list screens, tab completion, and
 * enforcement on pickup, clicks, drags and the timed sweep. Each test starts from the fresh
 * server, plug-in and permitted player that PluginHarness.start builds, so the limits saved
 * through manager.saveLimit and the items put in inventories are its whole starting state. Events
 * are fired straight at the plug-in, and the tests assert their cancelled flag and the inventory
 * counts that follow. server.tick moves scheduled work forward, so screens that reopen a tick
 * later and the enforcement sweep only show their effect after it.
 */
package dev.plugin.notdqshers_item_limiter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;
import org.junit.jupiter.api.Test;

/** One test for each job in the list of what the plug-in offers, in its order. */
class JobsTest extends PluginHarness {

    @Test
    void startWritesTheDefaultConfigLoadsLimitsAndLogs() throws Exception {
        // The first enable writes a config that already holds the notify-player setting, and it
        // logs exactly two lines, reporting zero active limits.
        assertTrue(configText().contains("notify-player: true"));
        assertEquals(List.of("sampleuser item limiter v1.0.0 enabled!", "Active limits: 0"), LOG);

        // Rewriting config.yml changes nothing until a later load; disabling adds a third log line
        // after the two written on enable.
        Files.writeString(configFile(), "limits:\n  DIAMOND: 3\n");
        server.disablePlugins();
        assertEquals("sampleuser item limiter disabled.", LOG.get(2));

        LOG.clear();
        // A second server over the same plugins folder loads the plug-in again and reads the
        // rewritten file, so its one DIAMOND entry shows as one active limit in the second log
        // line.
        new Server(plugins).loadPlugin(new File("target/classes"));
        assertEquals("Active limits: 1", LOG.get(1));
    }

    @Test
    void helpForNoOrUnknownSubcommand_refusesConsoleAndUnpermitted() {
        run("itemlimit");
        // The bare command answers with help, and the fourth line of that help names the set
        // subcommand.
        assertTrue(player.getMessages().get(3).contains("/itemlimit set"));
        player.getMessages().clear();
        run("itemlimit what");
        // An unknown subcommand is answered with six lines.
        assertEquals(6, player.getMessages().size());

        List<String> console = new ArrayList<>();
        // console::add works as a CommandSender because that interface has the single method
        // sendMessage, so every reply lands in the list.
        server.dispatchCommand(console::add, "itemlimit");
        assertTrue(console.get(0).endsWith("Only players can use this command."));

        // guest comes straight from the server rather than through user(), so it lacks
        // itemlimit.use and is refused.
        Player guest = server.addPlayer("guest");
        server.dispatchCommand(guest, "itemlimit");
        assertTrue(guest.getMessages().get(0).endsWith("You do not have permission to use this command."));
    }

    @Test
    void setOpensTheDepositScreenForTheHeldPotionsEffect() {
        ItemStack potion = stack(Material.SPLASH_POTION, 1);
        PotionMeta meta  = (PotionMeta) potion.getItemMeta();
        // The screen is titled by effect alone: a long swiftness splash potion gives "Potion of
        // Swiftness", with both the long form and the splash form dropped.
        meta.setBasePotionType(PotionType.LONG_SWIFTNESS);
        potion.setItemMeta(meta);
        player.getInventory().setItemInMainHand(potion);
        run("itemlimit set");
        assertEquals("§bLimit: Potion of Swiftness", title());

        Player empty = user("empty");
        server.dispatchCommand(empty, "itemlimit set");
        assertTrue(empty.getMessages().get(0).endsWith("Hold an item in your main hand!"));
        // With an empty hand the command only sends a notice, and the player's own view, titled
        // Crafting here, stays open.
        assertEquals("Crafting", empty.getOpenInventory().getTitle());
    }

    @Test
    void depositScreenCountsClearsConfirmsCancelsAndGivesBack() throws Exception {
        player.getInventory().setItemInMainHand(stack(Material.DIAMOND, 1));
        run("itemlimit set");
        Inventory screen = player.getOpenInventory().getTopInventory();
        place(0, stack(Material.DIAMOND, 5));
        player.getOpenInventory().setCursor(stack(Material.ENDER_PEARL, 1));
        // Raw slot -999 is a click outside the window, and it goes through even with a foreign
        // item on the cursor.
        assertFalse(click(-999).isCancelled());
        player.getOpenInventory().setCursor(null);
        // The confirm button at slot 53 shows the deposited count only after one tick, here the 5
        // just placed.
        server.tick(1);
        assertEquals("§b§lConfirm — Limit: §95", screen.getItem(53).getItemMeta().getDisplayName());

        click(47);
        assertNull(screen.getItem(0));
        // Slot 47 clears the deposit area and returns its items: the 1 held plus the 5 placed
        // makes 6.
        assertEquals(6, manager.countInInventory(player, "DIAMOND"));

        place(0, stack(Material.DIAMOND, 3));
        click(53);
        assertTrue(configText().contains("DIAMOND: 3"));
        assertEquals("§bLimit for §9Diamond §bset to §93§b.", lastMessage());
        // Confirming stores the 3 in config, sends the notice and still returns the 3 diamonds, so
        // 6 + 3 = 9.
        assertEquals(9, manager.countInInventory(player, "DIAMOND"));
        server.tick(1);
        // The limit list opens one tick after confirming.
        assertEquals("§9§lItem Limits — Page 1", title());

        run("itemlimit set");
        place(0, stack(Material.DIAMOND, 2));
        click(45);
        // Slot 45 also returns what was placed: 9 + 2 = 11, and the list again opens a tick later.
        assertEquals(11, manager.countInInventory(player, "DIAMOND"));
        server.tick(1);
        assertEquals("§9§lItem Limits — Page 1", title());

        run("itemlimit set");
        place(0, stack(Material.DIAMOND, 2));
        player.closeInventory();
        // Closing the screen returns the deposit as well: 11 + 2 = 13.
        assertEquals(13, manager.countInInventory(player, "DIAMOND"));
    }

    @Test
    void limitListEditsRemovesAddsAndCloses() throws Exception {
        manager.saveLimit("DIAMOND", 8);
        manager.saveLimit("ENDER_PEARL", 4);
        plugin.getLimitGUI().openGUI(player);
        assertEquals("§9§lItem Limits — Page 1", title());
        click(-999);
        // A click outside leaves the list as it was; the diamond entry sits in the first slot, and
        // its first lore line shows its limit of 8.
        assertEquals("§1Limit: §b8", player.getOpenInventory().getTopInventory().getItem(0).getItemMeta().getLore().get(0));

        // A right-click half pickup on an entry deletes that limit from config, and the remaining
        // entry moves up into slot 0.
        click(0, true, InventoryAction.PICKUP_HALF, -1);
        assertFalse(configText().contains("DIAMOND"));
        assertEquals(Material.ENDER_PEARL, player.getOpenInventory().getTopInventory().getItem(0).getType());

        // A plain left click on an entry opens the deposit screen for that entry's item, and the
        // GUI then counts the player as depositing.
        click(0);
        assertEquals("§bLimit: Ender Pearl", title());
        assertTrue(plugin.getLimitGUI().isInDepositGUI(player));

        plugin.getLimitGUI().openGUI(player);
        click(47);
        // Slot 47 adds a limit for the main-hand item, so with an empty hand it only sends a
        // notice.
        assertEquals("§9Hold an item in your main hand first!", lastMessage());
        player.getInventory().setItemInMainHand(stack(Material.DIAMOND, 1));
        click(47);
        assertEquals("§bLimit: Diamond", title());

        plugin.getLimitGUI().openGUI(player);
        click(51);
        // Slot 51 closes the list and leaves the player's own Crafting view open.
        assertEquals("Crafting", title());
    }

    @Test
    void limitsShowsAReadOnlyListThatCloses() {
        manager.saveLimit("DIAMOND", 8);
        run("itemlimit limits");
        assertEquals("§9§lActive Limits — Page 1", title());
        // In the read-only list every click is cancelled, and the limit of 8 stays as it was.
        assertTrue(click(0).isCancelled());
        assertEquals(8, manager.getLimit("DIAMOND"));
        click(51);
        assertEquals("Crafting", title());
    }

    @Test
    void tabCompletesSubcommands() {
        // The line is split with a limit of -1, so the trailing space yields an empty argument,
        // and both subcommands come back in this order.
        assertEquals(List.of("set", "limits"), server.tabComplete(player, "itemlimit "));
        // "L" matches limits, so the prefix test ignores case.
        assertEquals(List.of("limits"), server.tabComplete(player, "itemlimit L"));
        // Once a full subcommand is typed nothing more is offered.
        assertEquals(List.of(), server.tabComplete(player, "itemlimit set "));
    }

    @Test
    void pickupTakesOnlyWhatFitsAndIsCancelledAtTheLimit() {
        manager.saveLimit("DIAMOND", 8);
        player.getInventory().addItem(stack(Material.DIAMOND, 5));
        Item ground = new Item(player.getLocation(), stack(Material.DIAMOND, 6));
        EntityPickupItemEvent event = fire(new EntityPickupItemEvent(player, ground));
        assertFalse(event.isCancelled());
        // With a limit of 8 and 5 held there is room for 3: the pickup goes ahead with the ground
        // stack cut to 3, and the other 3 lie in the world as a separate item.
        assertEquals(3, ground.getItemStack().getAmount());
        assertEquals(3, player.getWorld().getEntities().get(0).getItemStack().getAmount());

        player.getInventory().addItem(stack(Material.DIAMOND, 3));
        // At 5 + 3 = 8 the player is at the limit, so even a single diamond is refused.
        assertTrue(pickup(player, stack(Material.DIAMOND, 1)).isCancelled());
    }

    @Test
    void clicksPastTheLimitAreCancelledOrCutDown() {
        manager.saveLimit("DIAMOND", 8);
        PlayerInventory inventory = player.getInventory();
        inventory.addItem(stack(Material.DIAMOND, 5));
        Inventory chest = Bukkit.createInventory(null, 27, "Chest");
        chest.setItem(0, stack(Material.DIAMOND, 10));
        chest.setItem(1, stack(Material.DIAMOND, 2));
        player.openInventory(chest);

        player.getOpenInventory().setCursor(stack(Material.DIAMOND, 4));
        // The 27-slot chest takes raw slots 0 to 26, so slot 30 belongs to the player; placing 4
        // there on top of the 5 held would make 9, past the limit of 8.
        assertTrue(click(30, false, InventoryAction.PLACE_ALL, -1).isCancelled());
        // The same placement as a creative-inventory event is not cancelled.
        assertFalse(fire(new InventoryCreativeEvent(player.getOpenInventory(), 30, false,
                InventoryAction.PLACE_ALL, -1)).isCancelled());

        assertTrue(click(0, false, InventoryAction.MOVE_TO_OTHER_INVENTORY, -1).isCancelled());
        assertEquals(8, manager.countInInventory(player, "DIAMOND"));
        // Shift-clicking 10 from the chest is cancelled, and instead only the 3 that fit are moved
        // by hand: the player holds 8 and the chest keeps 7.
        assertEquals(7, chest.getItem(0).getAmount());

        // At the limit, swapping chest slot 1 with hotbar key 8 is refused.
        assertTrue(click(1, false, InventoryAction.HOTBAR_SWAP, 8).isCancelled());

        manager.saveLimit("ENDER_PEARL", 20);
        for (int i = 0; i < 36; i++) inventory.setItem(i, stack(Material.DIAMOND, 64));
        inventory.setItem(9, stack(Material.ENDER_PEARL, 10));
        chest.setItem(2, stack(Material.ENDER_PEARL, 16));
        click(2, false, InventoryAction.MOVE_TO_OTHER_INVENTORY, -1);
        assertEquals(16, manager.countInInventory(player, "ENDER_PEARL"));
        // The pearl limit leaves room for 10 more, but every other slot holds 64 diamonds and
        // pearls stack to 16, so only 16 - 10 = 6 fit in slot 9; the player ends with 16 and the
        // chest keeps 10.
        assertEquals(10, chest.getItem(2).getAmount());
    }

    @Test
    void dragsCountOnlyThePlayersOwnSlots() {
        manager.saveLimit("DIAMOND", 8);
        player.getInventory().addItem(stack(Material.DIAMOND, 5));
        player.openInventory(Bukkit.createInventory(null, 54, "Chest"));
        assertFalse(drag(stack(Material.DIAMOND, 4),
                Map.of(0, stack(Material.DIAMOND, 2), 1, stack(Material.DIAMOND, 2))).isCancelled());
        assertTrue(drag(stack(Material.DIAMOND, 4),
                Map.of(54, stack(Material.DIAMOND, 2), 55, stack(Material.DIAMOND, 2))).isCancelled());
        // Only the 1 on the cursor is added here, bringing the total to 6, which is within the
        // limit.
        assertFalse(drag(stack(Material.DIAMOND, 1), Map.of(81, stack(Material.DIAMOND, 6))).isCancelled());
    }

    @Test
    void enforcementDropsTheExcessAndSkipsBypassAndDepositScreen() {
        manager.saveLimit("DIAMOND", 8);
        player.getInventory().setItemInOffHand(stack(Material.DIAMOND, 3));
        player.getInventory().setItem(5, stack(Material.DIAMOND, 9));
        Player bypass = user("bypass");
        bypass.addPermission("itemlimit.bypass");
        bypass.getInventory().addItem(stack(Material.DIAMOND, 12));
        Player depositing = user("depositing");
        depositing.getInventory().setItemInMainHand(stack(Material.DIAMOND, 12));
        server.dispatchCommand(depositing, "itemlimit set");

        server.tick(19);
        // Nothing is taken during the first 19 ticks; the sweep runs on the twentieth.
        assertEquals(12, manager.countInInventory(player, "DIAMOND"));
        server.tick(1);
        assertEquals(Material.AIR, player.getInventory().getItemInOffHand().getType());
        assertEquals(8, player.getInventory().getItem(5).getAmount());
        List<Item> dropped = player.getWorld().getEntities();
        // 3 + 9 = 12 is 4 over the limit: the off-hand 3 are dropped whole, then 1 is taken from
        // slot 5, and both land at the player's feet in that order.
        assertEquals(List.of(3, 1), dropped.stream().map(i -> i.getItemStack().getAmount()).toList());
        assertEquals(player.getLocation(), dropped.get(0).getLocation());
        assertEquals(12, manager.countInInventory(bypass, "DIAMOND"));
        // Players with itemlimit.bypass, and players who have the deposit screen open, keep all
        // 12.
        assertEquals(12, manager.countInInventory(depositing, "DIAMOND"));
    }

    @Test
    void noticeUsesTheConfiguredMessageAndBypassIsExempt() {
        plugin.getConfig().set("settings.notify-message", "&c{item} max {limit}");
        manager.saveLimit("ENDER_PEARL", 2);
        player.getInventory().addItem(stack(Material.ENDER_PEARL, 2));
        assertTrue(pickup(player, stack(Material.ENDER_PEARL, 1)).isCancelled());
        // The configured message takes effect without a reload; & becomes the § colour code, and
        // {item} and {limit} are filled in.
        assertEquals("§cEnder Pearl max 2", lastMessage());

        player.addPermission("itemlimit.bypass");
        // Once the player has bypass, the same pickup at the limit goes through.
        assertFalse(pickup(player, stack(Material.ENDER_PEARL, 1)).isCancelled());
    }

    @Test
    void otherPluginsReadLimitsAndOpenScreens() {
        manager.saveLimit("DIAMOND", 8);
        player.getInventory().addItem(stack(Material.DIAMOND, 5));
        // The remaining room is the limit minus what is held: 8 - 5 = 3, so 4 would exceed it and
        // 3 would not.
        assertEquals(3, plugin.getLimitManager().getRemainingCapacity(player, stack(Material.DIAMOND, 1)));
        assertTrue(plugin.getLimitManager().wouldExceedLimit(player, stack(Material.DIAMOND, 4)));
        assertFalse(plugin.getLimitManager().wouldExceedLimit(player, stack(Material.DIAMOND, 3)));
        assertEquals(Map.of("DIAMOND", 8), plugin.getLimitManager().getActiveLimits());
        // true under the config written at start.
        assertTrue(plugin.getLimitManager().shouldDropExcess());

        plugin.getLimitGUI().openLimitsGUI(player);
        assertTrue(plugin.getLimitGUI().hasOpenSession(player));
        player.closeInventory();
        // A session lasts while either screen is open and ends when it is closed.
        assertFalse(plugin.getLimitGUI().hasOpenSession(player));
    }
}

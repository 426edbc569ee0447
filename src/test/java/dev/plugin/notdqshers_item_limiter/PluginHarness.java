/*
 * Sets up every plug-in test: before each one it builds a new Server over a JUnit temporary
 * plugins folder, loads the plug-in from target/classes, keeps its limit manager, and adds player
 * "steve" with itemlimit.use. A static handler on the ItemLimiter logger copies log messages into
 * LOG, which start clears. The event helpers fire through the plug-in manager and hand back the
 * event, so tests can read isCancelled and then check the inventories. place also carries out the
 * placement itself when the event is let through.
 */
package dev.plugin.notdqshers_item_limiter;

import dev.plugin.notdqshers_item_limiter.managers.ItemLimitManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the plug-in from target/classes on a stand-in server in a temporary plugins folder, with
 * one player who may use /itemlimit. The helpers do the host's part: they fire events as the
 * server would.
 */
abstract class PluginHarness {

    static final Logger LOGGER    = Logger.getLogger("ItemLimiter");
    static final List<String> LOG = new ArrayList<>();

    static {
        // Parent handlers are off, so captured lines are not also printed to the console; lines
        // reach LOG only if they are logged through the logger named ItemLimiter.
        LOGGER.setUseParentHandlers(false);
        LOGGER.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { LOG.add(record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    /**
     * JUnit gives each test a new empty directory, so every test starts with no config.yml.
     */
    @TempDir
    File plugins;

    Server server;
    Notdqshers_item_limiter plugin;
    ItemLimitManager manager;
    Player player;

    @BeforeEach
    void start() {
        LOG.clear();
        server  = new Server(plugins);
        // The cast holds only while plugin.yml names Notdqshers_item_limiter as its main class.
        plugin  = (Notdqshers_item_limiter) server.loadPlugin(new File("target/classes"));
        manager = plugin.getLimitManager();
        player  = user("steve");
    }

    Player user(String name) {
        Player user = server.addPlayer(name);
        user.addPermission("itemlimit.use");
        return user;
    }

    void run(String line) {
        server.dispatchCommand(player, line);
    }

    String title() {
        return player.getOpenInventory().getTitle();
    }

    String lastMessage() {
        List<String> messages = player.getMessages();
        // Gives null rather than an empty string when nothing has been sent.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    Path configFile() {
        // Server.loadPlugin names the data folder after the name in plugin.yml, so this path
        // assumes that name is ItemLimiter.
        return new File(plugins, "ItemLimiter/config.yml").toPath();
    }

    String configText() throws IOException {
        return Files.readString(configFile());
    }

    static ItemStack stack(Material type, int amount) {
        return new ItemStack(type, amount);
    }

    <E extends Event> E fire(E event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    InventoryClickEvent click(int rawSlot, boolean rightClick, InventoryAction action, int hotbarButton) {
        return fire(new InventoryClickEvent(player.getOpenInventory(), rawSlot, rightClick, action, hotbarButton));
    }

    InventoryClickEvent click(int rawSlot) {
        // A plain left pickup-all click, where -1 means no hotbar key.
        return click(rawSlot, false, InventoryAction.PICKUP_ALL, -1);
    }

    /** Places the stack from the cursor into a top slot, applied when not cancelled. */
    InventoryClickEvent place(int rawSlot, ItemStack stack) {
        // The cursor is set before the event fires, so the listener sees what is being placed.
        player.getOpenInventory().setCursor(stack);
        InventoryClickEvent event = click(rawSlot, false, InventoryAction.PLACE_ALL, -1);
        if (!event.isCancelled()) {
            // Only a top-inventory slot is filled here, and a refused placement leaves the stack
            // on the cursor.
            player.getOpenInventory().getTopInventory().setItem(rawSlot, stack);
            player.getOpenInventory().setCursor(null);
        }
        return event;
    }

    InventoryDragEvent drag(ItemStack cursor, Map<Integer, ItemStack> newItems) {
        return fire(new InventoryDragEvent(player.getOpenInventory(), cursor, newItems));
    }

    EntityPickupItemEvent pickup(Player who, ItemStack stack) {
        // The ground item is made at the player's location but not added to the world, so
        // getEntities lists only what the plug-in itself drops.
        return fire(new EntityPickupItemEvent(who, new Item(who.getLocation(), stack)));
    }
}

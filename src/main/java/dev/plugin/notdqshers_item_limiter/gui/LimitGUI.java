/*
 * Builds three chest menus over the limits held by ItemLimitManager, and tells them apart only by
 * inventory title prefix. The main screen is a paged list: left-click edits a limit, right-click
 * removes it. A read-only paged list shows the same limits. The deposit screen sets a limit by
 * counting the matching items the player places in it. Clicks on the two list screens are routed
 * by onInventoryClick. Each deposit screen gets its own registered DepositSession listener, which
 * checks the items placed, saves the count on confirm, returns items on every exit and then
 * unregisters itself. playerPage, openSessions and inDepositGUI hold per-player state across these
 * screens, and the two sets are filled only after the inventory opens.
 */
package dev.plugin.notdqshers_item_limiter.gui;

import dev.plugin.notdqshers_item_limiter.managers.ItemLimitManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class LimitGUI implements Listener {

    /**
     * Raw slots 0–44 (the top five rows) form the grid, and 45 is also the number of icons per
     * page. The bottom row, 45–53, is the control bar, so the MAIN_ and DEP_ constants are raw
     * slot numbers in a 54-slot inventory.
     */
    private static final int MAIN_GRID    = 45;
    private static final int MAIN_PREV    = 45;
    private static final int MAIN_ADD     = 47;
    private static final int MAIN_INFO    = 49;
    private static final int MAIN_CLOSE   = 51;
    private static final int MAIN_NEXT    = 53;
    /**
     * The deposit buttons reuse bar slots, and DEP_CANCEL (45) doubles as the boundary in
     * DepositSession: a raw slot below it is a deposit grid slot.
     */
    private static final int DEP_CANCEL   = 45;
    private static final int DEP_CLEAR    = 47;
    private static final int DEP_INFO     = 49;
    private static final int DEP_CONFIRM  = 53;


    /**
     * Screens are recognised by startsWith on these prefixes, so editing the text changes routing.
     * None of the three prefixes starts another, and LIMITS_TITLE is also parsed back to find the
     * page number.
     */
    private static final String MAIN_TITLE       = "§9§lItem Limits — ";
    private static final String DEP_TITLE        = "§bLimit: ";
    private static final String LIMITS_TITLE     = "§9§lActive Limits — ";

    private final JavaPlugin plugin;
    private final ItemLimitManager manager;
    /**
     * Last page shown on the main screen, already clamped. It is not cleared on close, so
     * reopening the main screen and leaving a deposit screen both return to it.
     */
    private final Map<UUID, Integer> playerPage = new HashMap<>();
    /**
     * Players with any of the three screens open; entries are removed by onInventoryClose when the
     * closed title matches a prefix.
     */
    private final Set<UUID> openSessions = new HashSet<>();
    /**
     * Players with a deposit screen open; entries are cleared either on close or by
     * DepositSession.finish.
     */
    private final Set<UUID> inDepositGUI = new HashSet<>();

    public LimitGUI(JavaPlugin plugin, ItemLimitManager manager) {
        this.plugin  = plugin;
        this.manager = manager;
    }


    /**
     * Resumes the remembered page, or page 0 the first time.
     */
    public void openGUI(Player player) {
        openGUI(player, playerPage.getOrDefault(player.getUniqueId(), 0));
    }

    /**
     * The key list is a fresh snapshot, and its order decides which slot shows which key;
     * handleMainClick rebuilds the list to map a slot back to a key. Example: 46 limits give
     * maxPage (46-1)/45 = 1, so two pages; 45 or 0 limits give a single page. A request for page 5
     * is clamped to 1, and -1 to 0, before it is stored.
     */
    public void openGUI(Player player, int requestedPage) {
        List<String> keys = new ArrayList<>(manager.getActiveLimits().keySet());
        int maxPage = keys.isEmpty() ? 0 : (keys.size() - 1) / MAIN_GRID;
        int page    = Math.max(0, Math.min(requestedPage, maxPage));
        playerPage.put(player.getUniqueId(), page);

        Inventory inv = Bukkit.createInventory(null, 54, MAIN_TITLE + "Page " + (page + 1));
        // The whole grid is filled with panes first, so cells past the last key on a page stay as
        // panes.
        ItemStack gridFill = glass(Material.BLACK_STAINED_GLASS_PANE, "§0");
        for (int i = 0; i < MAIN_GRID; i++) inv.setItem(i, gridFill);
        // Example: page 1 with 50 keys gives start 45 and end 50, so icons go into slots 0–4.
        int start = page * MAIN_GRID, end = Math.min(start + MAIN_GRID, keys.size());
        for (int i = start; i < end; i++)
            inv.setItem(i - start, buildListIcon(keys.get(i), manager.getLimit(keys.get(i))));
        ItemStack barFill = glass(Material.BLACK_STAINED_GLASS_PANE, "§0");
        // The bar is filled first and the buttons then overwrite 45, 47, 49, 51 and 53, leaving
        // panes in 46, 48, 50 and 52.
        for (int s = MAIN_GRID; s < 54; s++) inv.setItem(s, barFill);

        // The arrow is placed even on the first page; only its lore changes, and handleMainClick
        // checks the bounds again.
        inv.setItem(MAIN_PREV, named(new ItemStack(Material.ARROW), "§9§l← Previous Page",
                page > 0 ? List.of("§1Click to go back") : List.of("§8No previous page")));
        inv.setItem(MAIN_ADD, named(new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE),
                "§b§l+ Add / Edit Limit",
                List.of("§1Hold an item in your main hand", "§1then click here.", "",
                        "§9Place items in the next screen —", "§9however many you place = the limit.")));
        inv.setItem(MAIN_INFO, named(new ItemStack(Material.BOOK), "§9§lItem Limits",
                List.of("§1Active limits: §b" + keys.size(),
                        "§1Page: §b" + (page + 1) + " §1/ §b" + (maxPage + 1), "",
                        "§1Left-click an item to edit its limit.",
                        "§9Right-click an item to remove its limit.")));
        inv.setItem(MAIN_CLOSE, named(new ItemStack(Material.BARRIER), "§1§lClose", List.of("§1Close this menu")));
        inv.setItem(MAIN_NEXT, named(new ItemStack(Material.ARROW), "§9§lNext Page →",
                page < maxPage ? List.of("§1Click to go forward") : List.of("§8No next page")));

        // Opening closes the screen already open, and its close handler clears the session flags,
        // so they are set afterwards.
        player.openInventory(inv);
        openSessions.add(player.getUniqueId());
    }

    public void openLimitsGUI(Player player) {
        openLimitsGUI(player, 0);
    }

    /**
     * Same layout without the add button (slot 47 stays a pane). The page is not stored in
     * playerPage; it is carried in the title and read back by handleLimitsClick.
     */
    public void openLimitsGUI(Player player, int requestedPage) {
        List<String> keys = new ArrayList<>(manager.getActiveLimits().keySet());
        int maxPage  = keys.isEmpty() ? 0 : (keys.size() - 1) / MAIN_GRID;
        int page     = Math.max(0, Math.min(requestedPage, maxPage));
        Inventory inv = Bukkit.createInventory(null, 54, LIMITS_TITLE + "Page " + (page + 1));

        ItemStack gridFill = glass(Material.BLACK_STAINED_GLASS_PANE, "§0");
        for (int i = 0; i < MAIN_GRID; i++) inv.setItem(i, gridFill);

        int start = page * MAIN_GRID, end = Math.min(start + MAIN_GRID, keys.size());
        for (int i = start; i < end; i++)
            inv.setItem(i - start, buildViewIcon(keys.get(i), manager.getLimit(keys.get(i))));

        ItemStack barFill = glass(Material.BLACK_STAINED_GLASS_PANE, "§0");
        for (int s = MAIN_GRID; s < 54; s++) inv.setItem(s, barFill);

        inv.setItem(MAIN_PREV, named(new ItemStack(Material.ARROW), "§9§l← Previous",
                page > 0 ? List.of("§1Click to go back") : List.of("§8No previous page")));
        inv.setItem(MAIN_INFO, named(new ItemStack(Material.BOOK), "§9§lAll Active Limits",
                List.of("§1Total: §b" + keys.size(),
                        "§1Page: §b" + (page + 1) + " §1/ §b" + (maxPage + 1))));
        inv.setItem(MAIN_CLOSE, named(new ItemStack(Material.BARRIER), "§1§lClose", List.of("§1Close this menu")));
        inv.setItem(MAIN_NEXT, named(new ItemStack(Material.ARROW), "§9§lNext →",
                page < maxPage ? List.of("§1Click to go forward") : List.of("§8No next page")));

        // Opening closes the screen already open, and its close handler clears the session flags,
        // so they are set afterwards.
        player.openInventory(inv);
        openSessions.add(player.getUniqueId());
    }

    /**
     * Only the two list screens are handled here; the deposit screen's clicks go to its
     * DepositSession, and any other inventory is left untouched.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String title = event.getView().getTitle();
        if      (title.startsWith(MAIN_TITLE))   handleMainClick(event, player);
        else if (title.startsWith(LIMITS_TITLE)) handleLimitsClick(event, player, title);
    }

    private void handleMainClick(InventoryClickEvent event, Player player) {
        // Every click is cancelled first, including clicks in the player's own inventory (raw
        // slots 54 and up), so nothing can be moved while this screen is open.
        event.setCancelled(true);
        int slot     = event.getRawSlot();
        // The page comes from playerPage, which openGUI keeps equal to the page being shown.
        int page     = playerPage.getOrDefault(player.getUniqueId(), 0);
        List<String> keys = new ArrayList<>(manager.getActiveLimits().keySet());

        // At the first or last page these clicks only stay cancelled.
        if (slot == MAIN_PREV) { if (page > 0) openGUI(player, page - 1); return; }
        if (slot == MAIN_NEXT) {
            int maxPage = keys.isEmpty() ? 0 : (keys.size() - 1) / MAIN_GRID;
            if (page < maxPage) openGUI(player, page + 1);
            return;
        }
        if (slot == MAIN_CLOSE) { player.closeInventory(); return; }
        if (slot == MAIN_INFO)  return;

        if (slot == MAIN_ADD) {
            ItemStack held = player.getInventory().getItemInMainHand();
            if (held.getType() == Material.AIR) {
                player.sendMessage(ItemLimitManager.colorize("&9Hold an item in your main hand first!"));
                return;
            }
            String key = manager.getItemKey(held);
            // A null key from the manager means the held item cannot be limited, so no deposit
            // screen opens.
            if (key == null) { player.sendMessage(ItemLimitManager.colorize("&9That item cannot be limited.")); return; }
            openDepositGUI(player, key);
            return;
        }

        // A click outside the window has raw slot -999.
        if (slot >= 0 && slot < MAIN_GRID) {
            // Example: slot 3 on page 1 gives index 48. A pane cell past the last key gives an
            // index beyond the list and is ignored.
            int idx = page * MAIN_GRID + slot;
            if (idx >= keys.size()) return;
            String key = keys.get(idx);
            // Re-rendering clamps the page, so removing the only icon on the last page moves back.
            // Example: 46 keys, remove the one on page 1, and 45 remain, so the screen shows page
            // 0.
            if (event.isRightClick()) {
                manager.removeLimit(key);
                player.sendMessage(ItemLimitManager.colorize("&bRemoved limit for &9" + manager.getDisplayName(key) + "&b."));
                openGUI(player, page);
            } else if (event.isLeftClick()) {
                openDepositGUI(player, key);
            }
        }
    }

    /**
     * Icons here are inert, and the arrows act only within bounds.
     */
    private void handleLimitsClick(InventoryClickEvent event, Player player, String title) {
        event.setCancelled(true);
        int slot = event.getRawSlot();
        List<String> keys = new ArrayList<>(manager.getActiveLimits().keySet());
        int maxPage = keys.isEmpty() ? 0 : (keys.size() - 1) / MAIN_GRID;
        // The current page is read back from the inventory title.
        int page = 0;
        try {
            // Example: the title suffix "Page 3" leaves "3", giving page 2. If the parse fails,
            // page stays 0.
            page = Integer.parseInt(title.replace(LIMITS_TITLE + "Page ", "").trim()) - 1;
        } catch (NumberFormatException ignored) {}
        if (slot == MAIN_PREV && page > 0) { openLimitsGUI(player, page - 1); return; }
        if (slot == MAIN_NEXT && page < maxPage) { openLimitsGUI(player, page + 1); return; }
        if (slot == MAIN_CLOSE) { player.closeInventory(); }
    }

    /**
     * Clears both flags for any of the three screens; returning deposited items is left to
     * DepositSession's own close handler.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        String title = event.getView().getTitle();
        if (title.startsWith(MAIN_TITLE) || title.startsWith(DEP_TITLE) || title.startsWith(LIMITS_TITLE)) {
            openSessions.remove(player.getUniqueId());
            inDepositGUI.remove(player.getUniqueId());
        }
    }

    /**
     * The title ends with the key's display name. The grid is left empty for items, and Confirm
     * starts grey with a count of 0.
     */
    public void openDepositGUI(Player player, String key) {
        String title = DEP_TITLE + manager.getDisplayName(key);
        Inventory inv = Bukkit.createInventory(null, 54, title);

        ItemStack barFill = glass(Material.BLACK_STAINED_GLASS_PANE, "§0");
        for (int s = MAIN_GRID; s < 54; s++) inv.setItem(s, barFill);

        inv.setItem(DEP_CANCEL,  named(new ItemStack(Material.BARRIER),
                "§1§lCancel", List.of("§1Returns all items & goes back.")));
        inv.setItem(DEP_CLEAR,   named(glass(Material.RED_STAINED_GLASS_PANE, "§c"),
                "§c§lClear", List.of("§1Remove all placed items.")));
        inv.setItem(DEP_INFO,    buildDepositInfo(key, 0));
        inv.setItem(DEP_CONFIRM, named(glass(Material.GRAY_STAINED_GLASS_PANE, "§8"),
                "§8§lConfirm (place items first)", List.of("§1Place at least 1 item above.")));

        // Set after opening, as the close of the screen already open clears them.
        player.openInventory(inv);
        openSessions.add(player.getUniqueId());
        inDepositGUI.add(player.getUniqueId());

        // Each opening registers a new listener, which hears every click, drag and close on the
        // server and filters by player and title until finish() unregisters it.
        Bukkit.getPluginManager().registerEvents(new DepositSession(player, key, inv), plugin);
    }

    /**
     * True from just after a deposit screen opens until it closes or its session finishes.
     */
    public boolean isInDepositGUI(Player player) {
        return inDepositGUI.contains(player.getUniqueId());
    }


    /**
     * One deposit screen for one player and key. Only items whose manager key equals this key
     * (ignoring case) may enter grid slots 0–44, and the total amount there becomes the limit on
     * confirm. Every exit gives the items back.
     */
    private class DepositSession implements Listener {

        private final Player player;
        private final String key;
        private final Inventory inv;
        /**
         * Set once by finish(); it keeps returnItems from running again in onClose and stops the
         * handlers from acting after cancel or confirm.
         */
        private boolean finished = false;

        DepositSession(Player player, String key, Inventory inv) {
            this.player = player;
            this.key    = key;
            this.inv    = inv;
        }

        @EventHandler(priority = EventPriority.HIGH)
        public void onClick(InventoryClickEvent e) {
            if (finished) return;
            if (!e.getWhoClicked().equals(player)) return;
            if (!e.getView().getTitle().startsWith(DEP_TITLE)) return;

            int slot = e.getRawSlot();
            int invSize = inv.getSize();

            // Number-key swaps into the deposit grid carry no cursor item, so the hotbar item is checked instead.
            InventoryAction action = e.getAction();
            // An empty hotbar or off-hand item means the swap only takes an item out of the grid,
            // so it is allowed without a key check.
            if ((action == InventoryAction.HOTBAR_SWAP || action == InventoryAction.HOTBAR_MOVE_AND_READD)
                    && slot < DEP_CANCEL) {
                // getHotbarButton is -1 when the action was not triggered by a number key but by the
                // off-hand swap key. In that case the off-hand item is checked.
                int hotbarSlot = e.getHotbarButton();
                ItemStack hotbarItem = hotbarSlot >= 0
                        ? player.getInventory().getItem(hotbarSlot)
                        : player.getInventory().getItemInOffHand();
                if (hotbarItem != null && hotbarItem.getType() != Material.AIR) {
                    String hotbarKey = manager.getItemKey(hotbarItem);
                    if (!key.equalsIgnoreCase(hotbarKey)) {
                        e.setCancelled(true);
                        player.sendMessage(ItemLimitManager.colorize(
                                "&9Only place &b" + manager.getDisplayName(key) + " &9here!"));
                        return;
                    }
                }
                // The swap changes the inventory only after the event completes, so the count is
                // refreshed on the next tick.
                plugin.getServer().getScheduler().runTask(plugin, this::refreshInfo);
                return;
            }

            if (slot == DEP_CANCEL) {
                e.setCancelled(true);
                // Items go back to the player before finish() sets the flag and unregisters the
                // session. The later close event then does not return anything a second time.
                returnItems();
                finish();
                // The main screen is reopened one tick later, outside this click event, on the
                // page stored in playerPage.
                int savedPage = playerPage.getOrDefault(player.getUniqueId(), 0);
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> openGUI(player, savedPage), 1L);
                return;
            }

            if (slot == DEP_CLEAR) {
                e.setCancelled(true);
                // Items are moved back to the player, but the screen stays open. The count is
                // refreshed at once because the slots were changed directly.
                clearDepositSlots();
                refreshInfo();
                return;
            }

            if (slot == DEP_INFO) {
                e.setCancelled(true);
                return;
            }

            if (slot == DEP_CONFIRM) {
                e.setCancelled(true);
                // The sum of the amounts is used. Example: stacks of 16 and 5 save a limit of 21,
                // and both stacks are then returned, so nothing is consumed.
                int count = countDeposited();
                if (count < 1) {
                    player.sendMessage(ItemLimitManager.colorize("&9Place at least 1 item first!"));
                    return;
                }
                manager.saveLimit(key, count);
                player.sendMessage(ItemLimitManager.colorize(
                        "&bLimit for &9" + manager.getDisplayName(key) + " &bset to &9" + count + "&b."));
                returnItems();
                finish();
                int savedPage = playerPage.getOrDefault(player.getUniqueId(), 0);
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> openGUI(player, savedPage), 1L);
                return;
            }

            // Bar slots without a button (46, 48, 50–52) are blocked; invSize is 54.
            if (slot > DEP_CANCEL && slot < invSize) {
                e.setCancelled(true);
                return;
            }

            // An empty cursor means picking up or shift-clicking out of the grid, which is
            // allowed. A cursor item with another key is refused.
            if (slot >= 0 && slot < DEP_CANCEL) {
                ItemStack cursor    = e.getCursor();
                boolean   hasCursor = cursor != null && cursor.getType() != Material.AIR;
                if (hasCursor) {
                    String cursorKey = manager.getItemKey(cursor);
                    if (!key.equalsIgnoreCase(cursorKey)) {
                        e.setCancelled(true);
                        player.sendMessage(ItemLimitManager.colorize(
                                "&9Only place &b" + manager.getDisplayName(key) + " &9here!"));
                        return;
                    }
                }
                plugin.getServer().getScheduler().runTask(plugin, this::refreshInfo);
                return;
            }

            // What is left are clicks in the player's own inventory or outside the window. Only a
            // shift-click can move an item into the deposit grid, so only that action is checked.
            if (e.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
                // This is the item in the player's inventory slot being shift-clicked into the
                // deposit grid.
                ItemStack clicked = e.getCurrentItem();
                if (clicked != null && clicked.getType() != Material.AIR) {
                    String clickedKey = manager.getItemKey(clicked);
                    if (!key.equalsIgnoreCase(clickedKey)) {
                        e.setCancelled(true);
                        player.sendMessage(ItemLimitManager.colorize(
                                "&9Only place &b" + manager.getDisplayName(key) + " &9here!"));
                        return;
                    }
                    // The refresh is scheduled only when the move is allowed; a refused move
                    // changes nothing.
                    plugin.getServer().getScheduler().runTask(plugin, this::refreshInfo);
                }
            }
        }

        @EventHandler(priority = EventPriority.HIGH)
        public void onDrag(InventoryDragEvent e) {
            if (finished) return;
            if (!e.getWhoClicked().equals(player)) return;
            if (!e.getView().getTitle().startsWith(DEP_TITLE)) return;

            // If any dragged raw slot falls in the grid, the whole drag is checked against the old
            // cursor item and cancelled as a whole if its key differs. A drag over the player's
            // inventory alone passes.
            for (int slot : e.getRawSlots()) {
                if (slot < DEP_CANCEL) {
                    String dragKey = manager.getItemKey(e.getOldCursor());
                    if (!key.equalsIgnoreCase(dragKey)) {
                        e.setCancelled(true);
                        player.sendMessage(ItemLimitManager.colorize(
                                "&9Only place &b" + manager.getDisplayName(key) + " &9here!"));
                        return;
                    }
                }
            }
            plugin.getServer().getScheduler().runTask(plugin, this::refreshInfo);
        }

        @EventHandler
        public void onClose(InventoryCloseEvent e) {
            if (!e.getPlayer().equals(player)) return;
            if (!e.getView().getTitle().startsWith(DEP_TITLE)) return;
            if (!finished) { returnItems(); finish(); }
        }


        /**
         * Amounts are summed over all 45 cells, so a limit can exceed one stack. Example: 64 + 64
         * + 3 = 131.
         */
        private int countDeposited() {
            int total = 0;
            for (int i = 0; i < MAIN_GRID; i++) {
                ItemStack s = inv.getItem(i);
                if (s != null && s.getType() != Material.AIR) total += s.getAmount();
            }
            return total;
        }

        /**
         * Each grid stack goes into the player's inventory; what does not fit is dropped at the
         * player's location, and the slot is emptied so it cannot be returned twice.
         */
        private void clearDepositSlots() {
            for (int i = 0; i < MAIN_GRID; i++) {
                ItemStack s = inv.getItem(i);
                if (s != null && s.getType() != Material.AIR) {
                    Map<Integer, ItemStack> leftover = player.getInventory().addItem(s);
                    leftover.values().forEach(item -> player.getWorld().dropItemNaturally(player.getLocation(), item));
                    inv.setItem(i, null);
                }
            }
        }

        /**
         * Called on cancel, confirm and close before finish(), so placed items leave the grid on
         * every exit; overflow is dropped at the player's location.
         */
        private void returnItems() {
            for (int i = 0; i < MAIN_GRID; i++) {
                ItemStack s = inv.getItem(i);
                if (s != null && s.getType() != Material.AIR) {
                    Map<Integer, ItemStack> leftover = player.getInventory().addItem(s);
                    leftover.values().forEach(item -> player.getWorld().dropItemNaturally(player.getLocation(), item));
                    inv.setItem(i, null);
                }
            }
        }

        /**
         * The info book and Confirm follow the current count: a light-blue button with the count
         * when items are placed, and a grey one at zero.
         */
        private void refreshInfo() {
            int count = countDeposited();
            inv.setItem(DEP_INFO, buildDepositInfo(key, count));
            if (count > 0) {
                inv.setItem(DEP_CONFIRM, named(
                        glass(Material.LIGHT_BLUE_STAINED_GLASS_PANE, "§b"),
                        "§b§lConfirm — Limit: §9" + count,
                        List.of("§1Click to save §9" + count + " §1as the limit.",
                                "§1Items will be returned to you.")));
            } else {
                inv.setItem(DEP_CONFIRM, named(
                        glass(Material.GRAY_STAINED_GLASS_PANE, "§8"),
                        "§8§lConfirm (place items first)",
                        List.of("§1Place at least 1 item above.")));
            }
        }

        /**
         * Order matters: the flag goes up first, then every handler of this session is
         * unregistered. openSessions is left for onInventoryClose to clear.
         */
        private void finish() {
            finished = true;
            HandlerList.unregisterAll(this);
            inDepositGUI.remove(player.getUniqueId());
        }
    }


    /**
     * Icon for the main screen; its lore matches the left-click edit and right-click remove
     * handling in handleMainClick.
     */
    private ItemStack buildListIcon(String key, int limit) {
        ItemStack icon = manager.getRepresentativeItem(key);
        ItemMeta meta  = icon.getItemMeta();
        meta.setDisplayName("§9§l" + manager.getDisplayName(key));
        meta.setLore(List.of(
                "§1Limit: §b" + limit, "",
                "§9Left-click §1→ Edit",
                "§cRight-click §1→ Remove"
        ));
        icon.setItemMeta(meta);
        return icon;
    }

    /**
     * Icon for the read-only list, showing only the limit.
     */
    private ItemStack buildViewIcon(String key, int limit) {
        ItemStack icon = manager.getRepresentativeItem(key);
        ItemMeta meta  = icon.getItemMeta();
        meta.setDisplayName("§9§l" + manager.getDisplayName(key));
        meta.setLore(List.of("§1Limit: §b" + limit));
        icon.setItemMeta(meta);
        return icon;
    }

    private ItemStack buildDepositInfo(String key, int count) {
        return named(new ItemStack(Material.BOOK),
                "§9§l" + manager.getDisplayName(key),
                List.of("§1Place items in the slots above.",
                        "§1However many you place = the limit.",
                        "§1Covers all variants of this potion.", "",
                        "§1Currently placed: §b" + count, "",
                        "§bConfirm §1to save  §cCancel §1to go back"));
    }

    /**
     * Filler pane with the given name and empty lore.
     */
    private ItemStack glass(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta  = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(Collections.emptyList());
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Changes the meta of the passed item and returns that same item. The lore is copied into an
     * ArrayList before it is set.
     */
    private ItemStack named(ItemStack item, String name, List<String> lore) {
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(new ArrayList<>(lore));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * True from just after any of the three screens opens until a screen with one of their titles
     * closes.
     */
    public boolean hasOpenSession(Player player) {
        return openSessions.contains(player.getUniqueId());
    }
}

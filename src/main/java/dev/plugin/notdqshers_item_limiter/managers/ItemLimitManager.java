/*
 * Holds per-item limits read from the config's limits section, turns item stacks into limit keys,
 * counts how many of a key a player carries, and sends rate-limited notices. Keys are upper-cased
 * material names, or POTION_ plus the base potion type with the STRONG_ and LONG_ prefixes
 * removed, so every strength and duration of one potion shares a limit. The in-memory map follows
 * the config: loadLimits rebuilds it from the file, while saveLimit and removeLimit change both
 * and write the file. A limit below 1, or no entry, leaves the item unlimited.
 */
package dev.plugin.notdqshers_item_limiter.managers;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionType;

public class ItemLimitManager {

    private final JavaPlugin plugin;

    /**
     * Keeps config order for listings. Values below 1 are stored but treated as inactive.
     */
    private final Map<String, Integer> limits = new LinkedHashMap<>();
    /**
     * Per player UUID, the time in milliseconds of the last notice for each key.
     */
    private final Map<UUID, Map<String, Long>> notifyCooldown = new HashMap<>();

    private static final long COOLDOWN_MS = 15_000L;

    public ItemLimitManager(JavaPlugin plugin) {
        this.plugin = plugin;
        loadLimits();
    }

    public void loadLimits() {
        limits.clear();
        // The config file is re-read first, so edits made on disk are picked up. A missing limits
        // section leaves the map empty.
        plugin.reloadConfig();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("limits");
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            // Keys are upper-cased to match getItemKey. A value that is not a number becomes -1,
            // which is inactive. Keys that differ only in case collapse into one entry, and the
            // last one read wins.
            limits.put(key.toUpperCase(), section.getInt(key, -1));
        }
    }

    public void saveLimit(String key, int amount) {
        key = key.toUpperCase();
        limits.put(key, amount);
        // Memory and config are changed together, and the file is written at once.
        plugin.getConfig().set("limits." + key, amount);
        plugin.saveConfig();
    }

    public void removeLimit(String key) {
        key = key.toUpperCase();
        limits.remove(key);
        // Setting the path to null deletes the entry from the config.
        plugin.getConfig().set("limits." + key, null);
        plugin.saveConfig();
    }

    /**
     * STRONG_ is checked before LONG_. STRONG_HEALING becomes HEALING and LONG_SWIFTNESS becomes
     * SWIFTNESS.
     */
    private String normalizeEffect(String rawTypeName) {
        String name = rawTypeName.toUpperCase();

        if (name.startsWith("STRONG_")) {
            name = name.substring("STRONG_".length());
        }

        if (name.startsWith("LONG_")) {
            name = name.substring("LONG_".length());
        }

        return name;
    }

    /**
     * Returns null for null or AIR. Drinkable, splash and lingering potions of one base type share
     * a key: a splash LONG_SWIFTNESS potion gives POTION_SWIFTNESS, the same key as a drinkable
     * one. Other items give their material name.
     */
    public String getItemKey(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return null;
        Material mat = item.getType();
        if (mat == Material.POTION || mat == Material.SPLASH_POTION || mat == Material.LINGERING_POTION) {
            if (item.getItemMeta() instanceof PotionMeta meta) {
                PotionType type = meta.getBasePotionType();

                String typeName = (type != null) ? normalizeEffect(type.name()) : "UNCRAFTABLE";

                return "POTION_" + typeName;
            }
        }
        return mat.name();
    }

    /**
     * POTION_FIRE_RESISTANCE gives "Potion of Fire Resistance", and DIAMOND_SWORD gives "Diamond
     * Sword".
     */
    public String getDisplayName(String key) {
        key = key.toUpperCase();
        if (key.startsWith("POTION_")) return "Potion of " + fmtName(key.substring("POTION_".length()));
        return fmtName(key);
    }

    private String fmtName(String raw) {
        StringBuilder sb = new StringBuilder();
        for (String part : raw.split("_")) {
            // An empty part from a doubled underscore still adds a space but no letters, so A__B
            // gives "A  B".
            if (sb.length() > 0) sb.append(' ');
            if (!part.isEmpty()) sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1).toLowerCase());
        }
        return sb.toString();
    }

    /**
     * Builds an icon for a key: a drinkable potion with the key's base type, or a stack of the
     * named material. Any exception, such as a name that valueOf cannot resolve, gives a BARRIER
     * stack instead.
     */
    public ItemStack getRepresentativeItem(String key) {
        key = key.toUpperCase();
        try {
            if (key.startsWith("POTION_")) {
                String typePart = key.substring("POTION_".length());
                ItemStack stack = new ItemStack(Material.POTION);
                if (stack.getItemMeta() instanceof PotionMeta pm) {
                    pm.setBasePotionType(PotionType.valueOf(typePart));
                    stack.setItemMeta(pm);
                }
                return stack;
            }
            return new ItemStack(Material.valueOf(key));
        } catch (Exception e) {
            return new ItemStack(Material.BARRIER);
        }
    }

    public int getLimit(String key) {
        // The lookup ignores case, and -1 means no entry.
        return limits.getOrDefault(key.toUpperCase(), -1);
    }

    public int getLimit(ItemStack item) {
        String key = getItemKey(item);
        return key == null ? -1 : getLimit(key);
    }

    public boolean hasEntry(String key) {
        return limits.containsKey(key.toUpperCase());
    }

    public int getLimitCount() {
        // Counts only active limits, those of 1 or more.
        return (int) limits.values().stream().filter(v -> v >= 1).count();
    }

    public Map<String, Integer> getAllLimits() {
        // This is a read-only view of the live map, so it shows later changes and inactive
        // entries.
        return Collections.unmodifiableMap(limits);
    }

    public Map<String, Integer> getActiveLimits() {
        // This is a copy of the active entries in config order, so later changes to limits do not
        // show in it.
        Map<String, Integer> active = new LinkedHashMap<>();
        limits.forEach((k, v) -> { if (v >= 1) active.put(k, v); });
        return Collections.unmodifiableMap(active);
    }

    /**
     * Sums matching items lying directly inside a bundle. Bundles nested within it are not opened,
     * and a non-bundle adds 0.
     */
    private int countInBundle(ItemStack bundleStack, String key) {
        if (bundleStack == null) return 0;

        if (bundleStack.getItemMeta() instanceof BundleMeta bundleMeta) {
            int total = 0;
            for (ItemStack inner : bundleMeta.getItems()) {
                if (inner != null && inner.getType() != Material.AIR) {
                    String innerKey = getItemKey(inner);
                    if (key.equals(innerKey)) {
                        total += inner.getAmount();
                    }
                }
            }
            return total;
        }
        return 0;
    }

    /**
     * The key is upper-cased before comparing. With 5 loose in storage, 3 inside a bundle there
     * and 2 in the off hand, the total is 10.
     */
    public int countInInventory(Player player, String key) {
        key = key.toUpperCase();
        int total = 0;
        // Storage slots only; off hand and armor are counted separately below.
        for (ItemStack stack : player.getInventory().getStorageContents()) {
            if (stack == null || stack.getType() == Material.AIR) continue;

            String stackKey = getItemKey(stack);
            if (key.equals(stackKey)) {
                total += stack.getAmount();
            }

            // Every non-empty storage stack is also checked as a bundle, and non-bundles add 0.
            total += countInBundle(stack, key);
        }
        ItemStack offhand = player.getInventory().getItemInOffHand();
        if (offhand.getType() != Material.AIR) {
            String offhandKey = getItemKey(offhand);
            if (key.equals(offhandKey)) {
                total += offhand.getAmount();
            }
            total += countInBundle(offhand, key);
        }
        // Worn armor counts by its own key only and is not opened as a bundle.
        for (ItemStack armor : player.getInventory().getArmorContents()) {
            if (armor == null || armor.getType() == Material.AIR) continue;
            String armorKey = getItemKey(armor);
            if (key.equals(armorKey)) {
                total += armor.getAmount();
            }
        }
        return total;
    }

    /**
     * Integer.MAX_VALUE stands for unlimited: the bypass permission, an empty item, or no active
     * limit. Otherwise the result is never below 0, even when the player already holds more than
     * the limit.
     */
    public int getRemainingCapacity(Player player, ItemStack item) {
        if (player.hasPermission("itemlimit.bypass")) return Integer.MAX_VALUE;
        String key = getItemKey(item);
        if (key == null) return Integer.MAX_VALUE;
        int limit = getLimit(key);
        if (limit < 1) return Integer.MAX_VALUE;
        return Math.max(0, limit - countInInventory(player, key));
    }

    /**
     * With limit 16, 10 held and a stack of 7, the sum is 17 and the result is true. Bypass, an
     * empty item or no active limit give false.
     */
    public boolean wouldExceedLimit(Player player, ItemStack item) {
        if (player.hasPermission("itemlimit.bypass")) return false;
        String key = getItemKey(item);
        if (key == null) return false;
        int limit = getLimit(key);
        if (limit < 1) return false;
        return countInInventory(player, key) + item.getAmount() > limit;
    }

    /**
     * Notices are rate-limited per player and per key: a repeat for the same key within 15 seconds
     * is dropped, while other keys notify independently. When settings.notify-player is false,
     * nothing is sent and no time is recorded.
     */
    public void notifyPlayer(Player player, String key, int limit) {
        if (!plugin.getConfig().getBoolean("settings.notify-player", true)) return;

        long now = System.currentTimeMillis();
        Map<String, Long> playerCooldowns = notifyCooldown.computeIfAbsent(
                player.getUniqueId(), k -> new HashMap<>()
        );

        Long last = playerCooldowns.get(key);
        if (last != null && now - last < COOLDOWN_MS) return;

        // The time is stored only when a message goes out, so the 15-second window starts at the
        // last notice actually shown.
        playerCooldowns.put(key, now);

        String msg = plugin.getConfig().getString(
                "settings.notify-message",
                "&9&lMax limit for &b&l{item} &9&lis &b&l{limit}&9&l."
        );

        msg = msg.replace("{limit}", String.valueOf(limit))
                .replace("{item}", getDisplayName(key));

        player.sendMessage(colorize(msg));
    }

    public boolean shouldDropExcess() {
        return plugin.getConfig().getBoolean("settings.drop-excess", true);
    }

    public static String colorize(String s) {
        // Every & becomes the section sign used for Minecraft colour and format codes, including
        // an & meant literally.
        return s.replace('&', '§');
    }
}

/*
 * Checks the rules that the plug-in's jobs rest on: how item keys, display names and icons are
 * derived; counting across storage, bundles, the off hand and armour; how limits that are not
 * numbers or are zero are read; what the deposit screen refuses; paging at 45 entries; how
 * enforcement strips bundles and splits a stack; and the per-item wait between notices and the
 * switch that silences them. The potion and bundle helpers build items through their item meta, as
 * the tests need.
 */
package dev.plugin.notdqshers_item_limiter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;
import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on. */
class RulesTest extends PluginHarness {

    /**
     * A stack whose meta is never touched has no base potion type, which is the uncraftable case
     * tested below.
     */
    static ItemStack potion(Material type, PotionType base) {
        ItemStack potion = stack(type, 1);
        PotionMeta meta  = (PotionMeta) potion.getItemMeta();
        meta.setBasePotionType(base);
        potion.setItemMeta(meta);
        return potion;
    }

    static ItemStack bundle(ItemStack... inside) {
        ItemStack bundle = stack(Material.BUNDLE, 1);
        BundleMeta meta  = (BundleMeta) bundle.getItemMeta();
        // The given stacks become the bundle's contents, and those contents count toward limits.
        meta.setItems(List.of(inside));
        bundle.setItemMeta(meta);
        return bundle;
    }

    @Test
    void itemKeysNamesAndIcons() {
        assertEquals("POTION_HEALING", manager.getItemKey(potion(Material.POTION, PotionType.HEALING)));
        // Potion keys drop both the form and the strong or long variant, so a strong healing
        // splash potion shares the key of plain healing.
        assertEquals("POTION_HEALING", manager.getItemKey(potion(Material.SPLASH_POTION, PotionType.STRONG_HEALING)));
        assertEquals("POTION_SWIFTNESS", manager.getItemKey(potion(Material.LINGERING_POTION, PotionType.LONG_SWIFTNESS)));
        // A potion with no base type gets the UNCRAFTABLE key, and any other item is keyed by its
        // material name.
        assertEquals("POTION_UNCRAFTABLE", manager.getItemKey(stack(Material.POTION, 1)));
        assertEquals("DIAMOND_CHESTPLATE", manager.getItemKey(stack(Material.DIAMOND_CHESTPLATE, 1)));

        assertEquals("Potion of Night Vision", manager.getDisplayName("POTION_NIGHT_VISION"));
        // Each word of the key is capitalised, "Of" included, and potion keys read "Potion of
        // ..."; a lowercase key is accepted.
        assertEquals("Totem Of Undying", manager.getDisplayName("totem_of_undying"));

        ItemStack icon = manager.getRepresentativeItem("POTION_NIGHT_VISION");
        assertEquals(PotionType.NIGHT_VISION, ((PotionMeta) icon.getItemMeta()).getBasePotionType());
        assertEquals(Material.BARRIER, manager.getRepresentativeItem("POTION_UNCRAFTABLE").getType());
        // A potion key's icon carries its effect, while the uncraftable key and unknown keys get a
        // barrier.
        assertEquals(Material.BARRIER, manager.getRepresentativeItem("NO_SUCH_ITEM").getType());
    }

    @Test
    void countsStorageBundlesOffHandBundleAndArmor() {
        player.getInventory().setItem(3, stack(Material.DIAMOND, 10));
        player.getInventory().setItem(20, bundle(stack(Material.DIAMOND, 5), stack(Material.ARROW, 4)));
        player.getInventory().setItemInOffHand(bundle(stack(Material.DIAMOND, 2)));
        player.getInventory().setArmorContents(new ItemStack[] { null, null, stack(Material.DIAMOND, 1), null });
        // 10 in storage + 5 in the bundle + 2 in the off-hand bundle + 1 in an armour slot = 18;
        // the arrows are not counted, and the lowercase key still matches.
        assertEquals(18, manager.countInInventory(player, "diamond"));
    }

    @Test
    void aLimitThatIsNoNumberHasNoLimitAndZeroIsNotEnforced() throws Exception {
        Files.writeString(configFile(),
                "limits:\n  DIAMOND: lots\n  ENDER_PEARL: 0\n");
        manager.loadLimits();
        assertTrue(manager.hasEntry("DIAMOND"));
        // "lots" keeps an entry but reads as -1, meaning no limit.
        assertEquals(-1, manager.getLimit("DIAMOND"));
        // Neither -1 nor 0 counts as an active limit.
        assertEquals(0, manager.getLimitCount());

        player.getInventory().addItem(stack(Material.ENDER_PEARL, 16));
        assertFalse(pickup(player, stack(Material.ENDER_PEARL, 1)).isCancelled());
        server.tick(20);
        // With a limit of 0, a pickup onto 16 pearls goes ahead, and the sweep drops nothing.
        assertTrue(player.getWorld().getEntities().isEmpty());
    }

    @Test
    void depositScreenRefusesOtherItemsAndAnEmptyConfirm() {
        player.getInventory().setItemInMainHand(stack(Material.DIAMOND, 1));
        player.getInventory().setItem(1, stack(Material.ENDER_PEARL, 3));
        run("itemlimit set");
        String refusal = "§9Only place §bDiamond §9here!";

        player.getOpenInventory().setCursor(stack(Material.ENDER_PEARL, 1));
        assertTrue(click(0, false, InventoryAction.PLACE_ALL, -1).isCancelled());
        assertEquals(refusal, lastMessage());
        assertTrue(click(0, false, InventoryAction.HOTBAR_SWAP, 1).isCancelled());
        // Raw slot 82 is in the player's own rows under the 54-slot screen, and a shift-click from
        // there brings pearls in, so it is refused.
        assertTrue(click(82, false, InventoryAction.MOVE_TO_OTHER_INVENTORY, -1).isCancelled());
        assertTrue(drag(stack(Material.ENDER_PEARL, 2),
                Map.of(0, stack(Material.ENDER_PEARL, 1), 60, stack(Material.ENDER_PEARL, 1))).isCancelled());
        // The four refused actions (place, hotbar swap, shift-click and a drag that touches slot
        // 0) each send the notice once, even though the drag also touches the player's slot 60.
        assertEquals(4, player.getMessages().stream().filter(refusal::equals).count());

        click(53);
        assertEquals("§9Place at least 1 item first!", lastMessage());
        // Confirming with nothing placed is refused, and no entry is saved.
        assertFalse(manager.hasEntry("DIAMOND"));
    }

    @Test
    void fortyFiveLimitsMakeOnePageAndFortySixTwo() {
        for (int i = 0; i < 45; i++) manager.saveLimit("KEY_" + i, 1);
        plugin.getLimitGUI().openGUI(player);
        click(53);
        // 45 entries fill one page exactly, so the next button at slot 53 stays on page 1.
        assertEquals("§9§lItem Limits — Page 1", title());

        manager.saveLimit("DIAMOND", 1);
        click(53);
        assertEquals("§9§lItem Limits — Page 2", title());
        // Pages are rebuilt from the current limits at click time, so the 46th entry makes page 2;
        // DIAMOND leads that page, so entries are not sorted by name.
        assertEquals(Material.DIAMOND, player.getOpenInventory().getTopInventory().getItem(0).getType());
        // Turning pages keeps the session open.
        assertTrue(plugin.getLimitGUI().hasOpenSession(player));

        run("itemlimit limits");
        click(53);
        assertEquals("§9§lActive Limits — Page 2", title());
        click(45);
        // In the read-only list, slot 53 goes forward and slot 45 goes back.
        assertEquals("§9§lActive Limits — Page 1", title());
    }

    @Test
    void enforcementEmptiesBundlesAndSplitsTheLastStack() {
        manager.saveLimit("DIAMOND", 2);
        player.getInventory().setItem(0, bundle(stack(Material.DIAMOND, 2), stack(Material.ARROW, 1)));
        player.getInventory().setItem(1, stack(Material.DIAMOND, 3));
        server.tick(20);
        assertEquals(List.of(stack(Material.ARROW, 1)),
                ((BundleMeta) player.getInventory().getItem(0).getItemMeta()).getItems());
        assertEquals(2, player.getInventory().getItem(1).getAmount());
        // 2 + 3 = 5 is 3 over the limit of 2: the bundle loses its 2 diamonds but keeps its arrow,
        // and slot 1 gives up 1; the drops come in that order.
        assertEquals(List.of(2, 1), player.getWorld().getEntities().stream()
                .map(i -> i.getItemStack().getAmount()).toList());
    }

    @Test
    void noticesWaitFifteenSecondsPerItemAndCanBeSilenced() {
        manager.saveLimit("DIAMOND", 1);
        manager.saveLimit("ENDER_PEARL", 1);
        player.getInventory().addItem(stack(Material.DIAMOND, 1), stack(Material.ENDER_PEARL, 1));
        pickup(player, stack(Material.DIAMOND, 1));
        pickup(player, stack(Material.DIAMOND, 1));
        pickup(player, stack(Material.ENDER_PEARL, 1));
        // No ticks pass, so the second diamond notice falls within the wait and is not sent, while
        // pearls keep their own wait; that leaves 2 messages.
        assertEquals(2, player.getMessages().size());

        plugin.getConfig().set("settings.notify-player", false);
        Player quiet = user("quiet");
        quiet.getInventory().addItem(stack(Material.DIAMOND, 1));
        assertTrue(pickup(quiet, stack(Material.DIAMOND, 1)).isCancelled());
        // The change is made in memory, and a fresh player is used so that no earlier wait can
        // explain the silence; the pickup is still cancelled.
        assertTrue(quiet.getMessages().isEmpty());
    }
}

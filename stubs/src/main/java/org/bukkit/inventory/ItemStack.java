// Stand-in of the server API for this project: an amount of one material, with its meta.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;

public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type   = type;
        this.amount = amount;
        this.meta   = metaFor(type);
    }

    public Material getType()            { return type;          }
    public int getAmount()               { return amount;        }
    public void setAmount(int amount)    { this.amount = amount; }

    /** A copy; null for AIR. */
    public ItemMeta getItemMeta() {
        return meta == null ? null : meta.clone();
    }

    /**
     * Always true here; Bukkit returns false when the meta cannot be applied to the material.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? metaFor(type) : meta.clone();
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(meta, other.meta);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = getItemMeta();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack stack && isSimilar(stack) && amount == stack.amount;
    }

    @Override
    public int hashCode() {
        // Leaves meta out, unlike Bukkit, whose hashCode includes it.
        return Objects.hash(type, amount);
    }

    /** The meta a new stack of this material gets: null for AIR. */
    private static ItemMeta metaFor(Material type) {
        return switch (type) {
            case AIR -> null;
            case POTION, SPLASH_POTION, LINGERING_POTION -> new PotionMeta();
            case BUNDLE -> new BundleMeta();
            default -> new ItemMeta();
        };
    }
}

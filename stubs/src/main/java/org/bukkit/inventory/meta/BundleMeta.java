// Stand-in of the server API for this project: the meta of a bundle, with the stacks inside it.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.inventory.ItemStack;

public class BundleMeta extends ItemMeta {

    private List<ItemStack> items = new ArrayList<>();

    /** Copies of the stacks inside. */
    public List<ItemStack> getItems() {
        return items.stream().map(ItemStack::clone).toList();
    }

    public void setItems(List<ItemStack> items) {
        this.items = new ArrayList<>(items.stream().map(ItemStack::clone).toList());
    }

    @Override
    public BundleMeta clone() {
        BundleMeta copy = (BundleMeta) super.clone();
        copy.setItems(items);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && items.equals(((BundleMeta) other).items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), items);
    }
}

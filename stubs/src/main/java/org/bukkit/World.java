// Stand-in of the server API for this project: the one world, which keeps the items dropped in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {

    private final List<Item> entities = new ArrayList<>();

    public Item dropItemNaturally(Location location, ItemStack stack) {
        Item item = new Item(location, stack.clone());
        entities.add(item);
        return item;
    }

    public List<Item> getEntities() { return entities; }
}

// Stand-in of the server API for this project: the item types the plug-in and its tests use.
package org.bukkit;

public enum Material {
    AIR, DIAMOND, ENDER_PEARL(16), TOTEM_OF_UNDYING(1), DIAMOND_CHESTPLATE(1),
    POTION(1), SPLASH_POTION(1), LINGERING_POTION(1), BUNDLE(1), BARRIER, ARROW, BOOK,
    BLACK_STAINED_GLASS_PANE, LIGHT_BLUE_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE;

    private final int maxStackSize;

    Material()                 { this(64); }
    Material(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public int getMaxStackSize() { return maxStackSize; }
}

// Stand-in of the server API for this project: the base types of potions.
package org.bukkit.potion;

public enum PotionType {
    WATER, HEALING, STRONG_HEALING, SWIFTNESS, LONG_SWIFTNESS, STRONG_SWIFTNESS, NIGHT_VISION, LONG_NIGHT_VISION
}

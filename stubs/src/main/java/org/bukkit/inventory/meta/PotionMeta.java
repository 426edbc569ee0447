// Stand-in of the server API for this project: the meta of a potion, with its base type.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.potion.PotionType;

public class PotionMeta extends ItemMeta {

    private PotionType basePotionType;

    public PotionType getBasePotionType()          { return basePotionType;      }
    public void setBasePotionType(PotionType type) { this.basePotionType = type; }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && basePotionType == ((PotionMeta) other).basePotionType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), basePotionType);
    }
}

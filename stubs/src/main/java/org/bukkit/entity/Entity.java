// Stand-in of the server API for this project: something with a place in the world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public abstract class Entity {

    private final Location location;

    protected Entity(Location location) {
        this.location = location;
    }

    public Location getLocation() { return location;         }
    public World getWorld()       { return location.world(); }
}

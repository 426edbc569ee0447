// Stand-in of the server API for this project: a point in the server's one world.
package org.bukkit;

public record Location(World world, double x, double y, double z) {
}

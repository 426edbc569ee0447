// Stand-in of the server API for this project: marks a class whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}

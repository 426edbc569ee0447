// Stand-in of the server API for this project: something that happened, which handlers may cancel.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled()                 { return cancelled;           }
    public void setCancelled(boolean cancelled)  { this.cancelled = cancelled; }
}

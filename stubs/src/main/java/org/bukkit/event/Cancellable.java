// Stand-in (stubs/) for Bukkit's Cancellable.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}

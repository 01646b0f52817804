/*
 * Bukkit event listener type that also exposes a no-argument close operation.
 */
package org.valtarex.bukkit.dplus.listener;

import org.bukkit.event.Listener;

public interface CloseableListener extends Listener {

    public void close();

}

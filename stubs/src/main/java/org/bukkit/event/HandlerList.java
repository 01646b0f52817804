// Stand-in (stubs/) for Bukkit's HandlerList: one per event class, listeners kept in priority order.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> ALL_LISTS = new ArrayList<>();
    private final List<RegisteredListener> handlers = new ArrayList<>();

    public HandlerList() {
        ALL_LISTS.add(this);
    }

    public void register(RegisteredListener listener) {
        handlers.add(listener);
        // A stable sort keeps registration order within one priority.
        handlers.sort(Comparator.comparing(RegisteredListener::getPriority));
    }

    public RegisteredListener[] getRegisteredListeners() {
        return handlers.toArray(new RegisteredListener[0]);
    }

    public static void unregisterAll(Listener listener) {
        ALL_LISTS.forEach(list -> list.handlers.removeIf(h -> h.getListener() == listener));
    }

    public static void unregisterAll() {
        ALL_LISTS.forEach(list -> list.handlers.clear());
    }
}

// Stand-in (stubs/) for Bukkit's InventoryClickEvent on a player's own inventory. The host applies
// the click after the event unless it is cancelled.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * There is no view, raw slot, slot type or click type here; Bukkit's event builds on an
 * InventoryView and offers getView, getRawSlot, getSlotType and getClick.
 */
public class InventoryClickEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final HumanEntity who;
    private final Inventory clicked;
    private final int slot;
    private final InventoryAction action;
    private final int hotbarKey;
    private boolean cancelled;

    public InventoryClickEvent(HumanEntity who, Inventory clicked, int slot, InventoryAction action, int hotbarKey) {
        this.who = who;
        this.clicked = clicked;
        this.slot = slot;
        this.action = action;
        this.hotbarKey = hotbarKey;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    public int getSlot() {
        return slot;
    }

    public InventoryAction getAction() {
        return action;
    }

    /**
     * The number key pressed, or -1 when the click was no number key.
     */
    public int getHotbarButton() {
        return hotbarKey;
    }

    public ItemStack getCurrentItem() {
        return clicked == null ? null : clicked.getItem(slot);
    }

    public void setCurrentItem(ItemStack item) {
        clicked.setItem(slot, item);
    }

    public ItemStack getCursor() {
        return who.getItemOnCursor();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}

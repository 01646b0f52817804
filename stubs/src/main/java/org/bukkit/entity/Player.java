// Stand-in (stubs/) for Bukkit's Player. Messages and titles are printed. The host-only methods at the
// end perform what a client does: each fires the event Bukkit fires and applies the action unless it
// is cancelled.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_13_R2.CraftServer;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends HumanEntity implements CommandSender {
    private final Set<String> permissions = new HashSet<>();
    private boolean op;

    public Player(String name, Location location) {
        super(name, location);
    }

    public String getDisplayName() {
        return getName();
    }

    @Override
    public void sendMessage(String message) {
        CraftServer.print("[to " + getName() + "] " + message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        CraftServer.print("[title " + getName() + "] " + title + " | " + subtitle);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean value) {
        this.op = value;
    }

    @Override
    public boolean hasPermission(String name) {
        return op || permissions.contains(name);
    }

    /**
     * Host only: grants a permission node.
     */
    public void grant(String node) {
        permissions.add(node);
    }

    /**
     * Host only: a left or right click in the air.
     */
    public void click(boolean left) {
        ItemStack hand = getInventory().getItem(getInventory().getHeldItemSlot());
        Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(this, left ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR, hand));
    }

    /**
     * Host only: selects a hotbar slot.
     */
    public void hold(int slot) {
        PlayerItemHeldEvent event = new PlayerItemHeldEvent(this, getInventory().getHeldItemSlot(), slot);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            getInventory().setHeldItemSlot(slot);
        }
    }

    /**
     * Host only: Q drops one item of the held stack. A cancelled drop puts it back in the hand.
     */
    public void drop() {
        PlayerInventory inventory = getInventory();
        ItemStack hand = inventory.getItem(inventory.getHeldItemSlot());
        if (hand == null) {
            return;
        }
        ItemStack one = hand.clone();
        one.setAmount(1);
        hand.setAmount(hand.getAmount() - 1);
        inventory.setItemInMainHand(hand);
        Item drop = getWorld().dropItem(getEyeLocation().subtract(0, 0.3, 0), one);
        drop.setVelocity(getLocation().getDirection().multiply(0.3));
        PlayerDropItemEvent event = new PlayerDropItemEvent(this, drop);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            drop.remove();
            ItemStack now = inventory.getItem(inventory.getHeldItemSlot());
            if (now == null) {
                inventory.setItemInMainHand(drop.getItemStack());
            } else {
                now.setAmount(now.getAmount() + 1);
            }
        }
    }

    /**
     * Host only: F swaps the main and off hand.
     */
    public void swapHands() {
        PlayerInventory inventory = getInventory();
        ItemStack offHand = inventory.getItemInOffHand();
        PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(this, offHand.getType() == Material.AIR ? null : offHand,
                inventory.getItem(inventory.getHeldItemSlot()));
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            inventory.setItemInMainHand(event.getMainHandItem());
            inventory.setItemInOffHand(event.getOffHandItem());
        }
    }

    /**
     * Host only: picks up the nearest item entity into the first empty slot. Returns false when there
     * is none.
     */
    public boolean pickup() {
        Item nearest = null;
        for (Entity entity : getWorld().getEntities()) {
            if (entity instanceof Item && (nearest == null
                    || entity.getLocation().distanceSquared(location) < nearest.getLocation().distanceSquared(location))) {
                nearest = (Item) entity;
            }
        }
        if (nearest == null) {
            return false;
        }
        EntityPickupItemEvent event = new EntityPickupItemEvent(this, nearest);
        Bukkit.getPluginManager().callEvent(event);
        int slot = getInventory().firstEmpty();
        if (!event.isCancelled() && slot >= 0) {
            getInventory().setItem(slot, nearest.getItemStack());
            nearest.remove();
        }
        return true;
    }

    /**
     * Host only: a click in the player's own inventory. PICKUP_ALL, PLACE_ALL, SWAP_WITH_CURSOR and
     * HOTBAR_SWAP are applied after the event.
     */
    public void inventoryClick(int slot, InventoryAction action, int hotbarButton) {
        PlayerInventory inventory = getInventory();
        InventoryClickEvent event = new InventoryClickEvent(this, inventory, slot, action, hotbarButton);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        ItemStack current = inventory.getItem(slot);
        switch (action) {
            case PICKUP_ALL:
                setItemOnCursor(current);
                inventory.setItem(slot, null);
                break;
            case PLACE_ALL:
                inventory.setItem(slot, getItemOnCursor());
                setItemOnCursor(null);
                break;
            case SWAP_WITH_CURSOR:
                inventory.setItem(slot, getItemOnCursor());
                setItemOnCursor(current);
                break;
            case HOTBAR_SWAP:
                inventory.setItem(slot, inventory.getItem(hotbarButton));
                inventory.setItem(hotbarButton, current);
                break;
            default:
                break;
        }
    }
}

// Stand-in (stubs/) for Bukkit's PlayerInventory: 36 slots (0-8 the hotbar), the held slot and the
// off hand. An empty hand reads as AIR.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private int heldSlot;
    private ItemStack offHand;

    public PlayerInventory() {
        // Bukkit's player inventory has 41 slots, armour at 36-39 and off hand at 40; here only
        // 36, off hand apart.
        super(36, InventoryType.PLAYER);
    }

    public int getHeldItemSlot() {
        return heldSlot;
    }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        this.heldSlot = slot;
    }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    public ItemStack getItemInOffHand() {
        return offHand == null ? new ItemStack(Material.AIR) : offHand;
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item == null || item.getType() == Material.AIR ? null : item;
    }
}

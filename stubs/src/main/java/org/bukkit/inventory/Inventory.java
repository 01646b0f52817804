// Stand-in (stubs/) for Bukkit's Inventory. Slots hold the stacks themselves, as Bukkit's mirrors do;
// an empty slot reads as null.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/**
 * A concrete class here, while Bukkit's Inventory is an interface that CraftInventory implements.
 */
public class Inventory {
    private final ItemStack[] contents;
    private final InventoryType type;

    public Inventory(int size, InventoryType type) {
        this.contents = new ItemStack[size];
        this.type = type;
    }

    public InventoryType getType() {
        return type;
    }

    public int getSize() {
        return contents.length;
    }

    public ItemStack getItem(int index) {
        return contents[index];
    }

    public void setItem(int index, ItemStack item) {
        contents[index] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    public int firstEmpty() {
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] == null) {
                return i;
            }
        }
        return -1;
    }
}

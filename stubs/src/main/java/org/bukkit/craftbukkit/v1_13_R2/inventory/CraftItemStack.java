// Stand-in (stubs/) for CraftBukkit's CraftItemStack: converts between Bukkit and NMS item stacks,
// carrying the NBT compound across.
package org.bukkit.craftbukkit.v1_13_R2.inventory;

import org.bukkit.inventory.ItemStack;

public final class CraftItemStack extends ItemStack {

    private CraftItemStack(ItemStack stack) {
        super(stack);
    }

    public static net.minecraft.server.v1_13_R2.ItemStack asNMSCopy(ItemStack original) {
        return new net.minecraft.server.v1_13_R2.ItemStack(original.clone());
    }

    public static CraftItemStack asCraftMirror(net.minecraft.server.v1_13_R2.ItemStack original) {
        return new CraftItemStack(original.getBukkitStack());
    }
}

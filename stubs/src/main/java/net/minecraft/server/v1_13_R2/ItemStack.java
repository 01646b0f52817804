// Stand-in (stubs/) for the server's ItemStack: a copy of a Bukkit stack whose NBT compound is its tag.
package net.minecraft.server.v1_13_R2;

public final class ItemStack {
    private final org.bukkit.inventory.ItemStack stack;

    public ItemStack(org.bukkit.inventory.ItemStack stack) {
        this.stack = stack;
    }

    public NBTTagCompound getTag() {
        return stack.getNbt();
    }

    public void setTag(NBTTagCompound tag) {
        stack.setNbt(tag);
    }

    /**
     * Stand-in only: the stack CraftItemStack mirrors.
     */
    public org.bukkit.inventory.ItemStack getBukkitStack() {
        return stack;
    }
}

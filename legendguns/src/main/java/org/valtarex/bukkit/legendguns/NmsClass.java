package org.valtarex.bukkit.legendguns;

/**
 * Server internals of the running version. Each class is looked up once, when the enum loads. A
 * failed lookup is printed and leaves the class null.
 */
public enum NmsClass {

    NMS_NBTTAGCOMPOUND("net.minecraft.server.%s.NBTTagCompound"),
    NMS_BLOCKPOSITION("net.minecraft.server.%s.BlockPosition"),
    NMS_ITEMSTACK("net.minecraft.server.%s.ItemStack"),
    CRAFT_ITEMSTACK("org.bukkit.craftbukkit.%s.inventory.CraftItemStack");

    private Class<?> clazz;

    private NmsClass(final String name) {
        try {
            // MC1_13_R2 names the package v1_13_R2.
            this.clazz = Class.forName(String.format(name, MinecraftVersion.getVersion().name().replace("MC", "v")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Class<?> getClazz() {
        return this.clazz;
    }
}

// Stand-in (stubs/) for Bukkit's Particle: each constant with the data type spawnParticle requires.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public enum Particle {
    CLOUD,
    CRIT,
    EXPLOSION_HUGE,
    EXPLOSION_LARGE,
    EXPLOSION_NORMAL,
    FIREWORKS_SPARK,
    FLAME,
    HEART,
    ITEM_CRACK(ItemStack.class),
    LAVA,
    REDSTONE(DustOptions.class),
    SMOKE_LARGE,
    SMOKE_NORMAL,
    VILLAGER_HAPPY;

    private final Class<?> dataType;

    Particle() {
        this(Void.class);
    }

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    public Class<?> getDataType() {
        return dataType;
    }

    public static class DustOptions {
        private final Color color;
        private final float size;

        /**
         * Takes a null color, which Bukkit's DustOptions rejects with an exception.
         */
        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }

        @Override
        public String toString() {
            return "dust " + color + " x" + size;
        }
    }
}

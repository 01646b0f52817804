package org.valtarex.bukkit.legendguns;

import org.bukkit.Bukkit;

/**
 * Server versions by the package name of the server class.
 */
public enum MinecraftVersion {
    MC1_7_R4,
    MC1_8_R3,
    MC1_9_R1,
    MC1_9_R2,
    MC1_10_R1,
    MC1_11_R1,
    MC1_12_R1,
    MC1_13_R1,
    MC1_13_R2,
    ;

    private static MinecraftVersion version;

    /**
     * Read once from the running server, e.g. org.bukkit.craftbukkit.v1_13_R2 gives MC1_13_R2. An
     * unknown version throws IllegalArgumentException.
     */
    public static MinecraftVersion getVersion() {
        if (version == null) {
            final String pkg = Bukkit.getServer().getClass().getPackage().getName();
            version = valueOf("MC" + pkg.substring(pkg.lastIndexOf('.') + 2));
        }
        return version;
    }
}

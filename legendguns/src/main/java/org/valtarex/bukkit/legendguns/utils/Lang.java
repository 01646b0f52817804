/*
 * Maps each constant to a format string in the shared lang configuration, keyed by the constant's
 * name and filled in by build.
 */
package org.valtarex.bukkit.legendguns.utils;

import org.bukkit.configuration.file.YamlConfiguration;

public enum Lang {
    
    ITEM_WEAPON,
    ITEM_MAGAZINE,
    KILL_MESSAGE,
    BOSSBAR_NORMAL,
    BOSSBAR_NORMAL_WITH_AMMO,
    BOSSBAR_THROWABLE,
    MAGAZINE_USAGE,
    OUT_OF_AMMO,
    RELOADING,
    NO_MAGAZINE,
    USABLE_MAGAZINE_TYPES_HEADER,
    USABLE_MAGAZINE_TYPES_LINE;
    
    /**
     * Must be assigned before any build call, or build throws NullPointerException.
     */
    public static YamlConfiguration lang;
    
    public final String build(Object... args) {
        // A constant with no entry in lang gives a null format, and String.format then throws.
        return String.format(lang.getString(name()), args);
    }
    
}

/*
 * Keys for player-facing text; each constant's own name is the key looked up in the shared lang
 * file.
 */
package org.valtarex.bukkit.legendguns;

import org.bukkit.configuration.file.YamlConfiguration;

public enum Message {

    ITEM_WEAPON,
    ITEM_MAGAZINE,
    KILL_MESSAGE,
    BOSSBAR_NORMAL,
    BOSSBAR_NORMAL_WITH_AMMO,
    BOSSBAR_THROWABLE,
    MAGAZINE_USAGE,
    OUT_OF_AMMO,
    RELOADING,
    RELOAD_MAX_LIMITED,
    RELOAD_BOOSTED,
    NO_MAGAZINE,
    USABLE_MAGAZINE_TYPES_HEADER,
    USABLE_MAGAZINE_TYPES_LINE,
    ;

    public static YamlConfiguration lang;

    /**
     * lang must be loaded before the first call. For example, OUT_OF_AMMO.build(x) fetches the
     * string under OUT_OF_AMMO and formats it with x.
     */
    public final String build(Object... args){
        return String.format(lang.getString(name()), args);
    }

}

// Stand-in (stubs/) for Bukkit's Sound: the names the plugin uses and a few common ones for configs.
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_LAND,
    BLOCK_LEVER_CLICK,
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_ARROW_SHOOT,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_FIREWORK_ROCKET_BLAST,
    ENTITY_GENERIC_EXPLODE,
    ENTITY_ITEM_PICKUP,
    ITEM_ARMOR_EQUIP_IRON,
    UI_BUTTON_CLICK
}

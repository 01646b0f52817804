/*
 * Immutable holder for one gun's id, display name, description, item material and lore lines, plus
 * its raw configuration section for further settings. The constructor assigns each argument
 * directly without copying, so the lore list and section stay shared with the caller.
 */
package org.valtarex.bukkit.legendguns;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

public final class GunDefinition {

    public final String id;
    public final String displayName;
    public final String description;
    public final Material material;
    public final List<String> lore;
    public final ConfigurationSection configSection;

    public GunDefinition(String id, String displayName, String description, Material material, List<String> lore, ConfigurationSection configSection) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
        this.material = material;
        this.lore = lore;
        this.configSection = configSection;
    }

}

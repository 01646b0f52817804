// Stand-in (stubs/) for Bukkit's MetadataValue.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();

    long asLong();

    Plugin getOwningPlugin();
}

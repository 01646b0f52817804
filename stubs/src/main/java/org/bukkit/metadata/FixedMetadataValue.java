// Stand-in (stubs/) for Bukkit's FixedMetadataValue.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Plugin owningPlugin;
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.value = value;
    }

    @Override
    public Object value() {
        return value;
    }

    @Override
    public long asLong() {
        // A numeric string gives 0 here; Bukkit parses it to long.
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    @Override
    public Plugin getOwningPlugin() {
        return owningPlugin;
    }
}

// Stand-in (stubs/) for Bukkit's Arrow.
package org.bukkit.entity;

import org.bukkit.Location;

public class Arrow extends Projectile {
    public Arrow(Location location) {
        super(location);
    }
}

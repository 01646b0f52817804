// Stand-in (stubs/) for Bukkit's Damageable: health goes down with damage; at 0 the entity is dead.
package org.bukkit.entity;

import org.bukkit.Location;

public class Damageable extends Entity {
    private double health = 20.0;

    public Damageable(Location location) {
        super(location);
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        this.health = health;
        if (health <= 0) {
            this.health = 0;
            remove();
        }
    }

    public void damage(double amount) {
        setHealth(health - amount);
    }

    public void damage(double amount, Entity source) {
        damage(amount);
    }
}

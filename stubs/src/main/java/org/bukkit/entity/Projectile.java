// Stand-in (stubs/) for Bukkit's Projectile. Each tick its path is checked against every living
// entity but its shooter: passing within 1 block of the body (feet to 2 blocks up) hits it, reaching
// the ground hits nothing. After the hit event a projectile still in the world stays where it hit.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public class Projectile extends Entity {
    private ProjectileSource shooter;
    private boolean stuck;

    public Projectile(Location location) {
        super(location);
    }

    public ProjectileSource getShooter() {
        return shooter;
    }

    public void setShooter(ProjectileSource source) {
        this.shooter = source;
    }

    @Override
    protected boolean moved(Location from, Location to) {
        if (stuck) {
            return false;
        }
        Vector path = to.toVector().add(from.toVector().multiply(-1));
        int steps = (int) Math.ceil(path.length() / 0.25) + 1;
        for (int i = 0; i <= steps; i++) {
            Location at = from.clone().add(path.clone().multiply((double) i / steps));
            for (Entity entity : getWorld().getEntities().toArray(new Entity[0])) {
                if (entity instanceof LivingEntity && entity != shooter && touches(entity.getLocation(), at)) {
                    return hit(at, entity);
                }
            }
            if (at.getY() <= World.GROUND) {
                at.setY(World.GROUND);
                return hit(at, null);
            }
        }
        return true;
    }

    private static boolean touches(Location body, Location at) {
        double dx = at.getX() - body.getX();
        double dz = at.getZ() - body.getZ();
        double dy = at.getY() < body.getY() ? body.getY() - at.getY() : Math.max(0, at.getY() - body.getY() - 2);
        return dx * dx + dy * dy + dz * dz <= 1;
    }

    private boolean hit(Location at, Entity hitEntity) {
        location = at;
        Bukkit.getPluginManager().callEvent(new ProjectileHitEvent(this, hitEntity));
        stuck = true;
        setVelocity(new Vector());
        return false;
    }
}

// Stand-in (stubs/) for Bukkit's EntityType: the types the plugin spawns and a few common ones.
package org.bukkit.entity;

public enum EntityType {
    ARROW(Arrow.class),
    SNOWBALL(Snowball.class),
    DROPPED_ITEM(Item.class),
    MINECART(Minecart.class),
    ZOMBIE(Zombie.class),
    PLAYER(Player.class);

    private final Class<? extends Entity> clazz;

    EntityType(Class<? extends Entity> clazz) {
        this.clazz = clazz;
    }

    public Class<? extends Entity> getEntityClass() {
        return clazz;
    }
}

// Stand-in (stubs/) for Bukkit's Material: the names the plugin uses and a few common ones for configs,
// each with its legacy numeric id and maximum durability.
package org.bukkit;

public enum Material {
    AIR(0),
    STONE(1),
    COBBLESTONE(4),
    SAND(12),
    GRAVEL(13),
    TNT(46),
    ARROW(262),
    DIAMOND(264),
    IRON_INGOT(265),
    GOLD_INGOT(266),
    STICK(280),
    WOODEN_HOE(290, 59),
    STONE_HOE(291, 131),
    IRON_HOE(292, 250),
    DIAMOND_HOE(293, 1561),
    GOLDEN_HOE(294, 32),
    FLINT(318),
    SNOWBALL(332),
    PAPER(339),
    SLIME_BALL(341),
    EGG(344),
    BLAZE_ROD(369),
    GOLD_NUGGET(371);

    private final int id;
    private final short durability;

    Material(int id) {
        this(id, 0);
    }

    Material(int id, int durability) {
        this.id = id;
        this.durability = (short) durability;
    }

    public int getId() {
        return id;
    }

    public short getMaxDurability() {
        return durability;
    }
}

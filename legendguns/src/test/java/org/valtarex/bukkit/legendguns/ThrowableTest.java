/*
 * Drives the grenade through its cycle on the CraftServer from HostTestBase. Left clicks charge a
 * power level shown on the plugin's boss bar, and that level decays over ticks. A right click
 * throws a glowing minecart whose speed grows with the power, and the minecart blasts nearby
 * entities when its fuse runs out. The last test lowers the managed-entity live time through
 * config.yml and restarts the server. The thrown entity is then destroyed and respawned for the
 * client and removed once that time has passed.
 */
package org.valtarex.bukkit.legendguns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.junit.jupiter.api.Test;

class ThrowableTest extends HostTestBase {

    /**
     * The player stays at the origin; only the view's yaw and pitch change.
     */
    void look(Player player, float yaw, float pitch) {
        player.teleport(new Location(server.getWorld(), 0, 64, 0, yaw, pitch));
    }

    @Test
    void chargingIsCappedAndDecays() {
        Player steve = holding("grenade");
        BossBar bar = plugin.getBossBarManager().get(steve);
        for (int i = 0; i < 4; i++) {
            steve.click(false);
        }
        // Four clicks stop at power 3, so the charge is capped and the bar is full.
        assertEquals("§cGrenade §7- power §e3", bar.getTitle());
        assertEquals(1.0, bar.getProgress(), 1e-6);
        server.tick(1);
        // One tick lowers the power from 3 to 2. Ten more ticks empty it, leaving the plain name
        // and zero progress, and further ticks change nothing.
        assertEquals("§cGrenade §7- power §e2", bar.getTitle());
        server.tick(10);
        assertEquals("§r§f§cGrenade", bar.getTitle());
        assertEquals(0.0, bar.getProgress());
        server.tick(10);
        assertEquals("§r§f§cGrenade", bar.getTitle());
    }

    @Test
    void thrownAtTheFeetItBlastsEveryoneInRangeAfterItsFuse() {
        Player steve = holding("grenade");
        Zombie near = zombie(0, 3);
        Zombie far = zombie(0, 6);
        steve.click(false);
        steve.click(false);
        look(steve, 0, 90);
        steve.click(true);
        // Throwing takes the grenade out of slot 0 and drops the player's cached weapon metadata.
        assertNull(steve.getInventory().getItem(0));
        assertFalse(steve.hasMetadata("LegendGunsCache"));
        Entity thrown = entities(EntityType.MINECART).get(0);
        assertTrue(thrown.isGlowing() && thrown.isInvulnerable() && thrown.isSilent() && thrown.hasGravity());
        // Base speed 0.5 plus 0.25 for each of the two levels, straight down.
        assertEquals(-1.0, thrown.getVelocity().getY(), 1e-9);
        Timer timer = (Timer) thrown.getMetadata("managed_entity_meta").get(0).value();
        // The same two values appear as k and l in the spawn packet checked in
        // managedEntityIsRespawnedForClientsAndTimesOut.
        assertEquals(List.of(70, 46), List.of(timer.typeId, timer.objectData));

        // No damage lands during the first nine ticks. The tenth tick sets off the blast, which
        // takes 8 from steve and from the zombie at z 3 but misses the one at z 6.
        server.tick(9);
        assertEquals(20.0, near.getHealth());
        List<String> lines = linesAfter(() -> server.tick(1));
        assertEquals(List.of(12.0, 12.0, 20.0), List.of(steve.getHealth(), near.getHealth(), far.getHealth()));
        assertFalse(thrown.isValid());
        assertTrue(lines.contains("[particle] FLAME at 0.00 65.00 0.00 x3"), lines.toString());
    }

    @Test
    void managedEntityIsRespawnedForClientsAndTimesOut() throws Exception {
        write("config.yml", "managed-entities:\n  max-live-time-ms: 0\n");
        // A new server is started so the lowered max-live-time-ms in config.yml is read.
        start();
        Player steve = holding("grenade");
        server.tick(35);
        look(steve, 90, -10);
        steve.click(true);
        Entity thrown = entities(EntityType.MINECART).get(0);
        // Sleeping 2 ms guarantees the thrown entity has outlived the 0 ms limit before the next
        // ticks.
        Thread.sleep(2);
        List<String> lines = linesAfter(() -> server.tick(5));
        assertEquals("[packet steve] PacketPlayOutEntityDestroy a=[" + thrown.getEntityId() + "]", lines.get(0));
        // Pitch -10 and yaw 90 in 1/256 turns, rounded down: -8 and 64.
        assertTrue(lines.get(1).startsWith("[packet steve] PacketPlayOutSpawnEntity a=" + thrown.getEntityId() + " b=" + thrown.getUniqueId()), lines.get(1));
        assertTrue(lines.get(1).endsWith(" i=-8 j=64 k=70 l=46"), lines.get(1));
        // After the destroy and respawn packets, the live-time notice is broadcast and the entity
        // is no longer valid.
        assertTrue(lines.get(2).startsWith("[broadcast] managed entity live time ["));
        assertFalse(thrown.isValid());
    }
}

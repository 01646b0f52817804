/*
 * Fires the plugin's guns on the CraftServer from HostTestBase and checks the results. Covered
 * behaviours are loading delay, bullet spawn and velocity, recoil, bursts and cooldown, single and
 * area hits, spread, timed clean-up of bullets, damage decided through the plugin's event, kill
 * broadcasts, explosion cancelling and zoom stages. A test usually readies steve with a weapon and
 * clicks to fire. It then advances ticks so bullets move and hit, and asserts entity counts,
 * health and recorded lines. Decider is registered on the plugin manager as another plugin would
 * be, to steer the damage event and the vanilla damage event.
 */
package org.valtarex.bukkit.legendguns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.potion.PotionEffect;
import org.junit.jupiter.api.Test;
import org.valtarex.bukkit.legendguns.events.LegendGunsDamageEvent;
import org.valtarex.bukkit.legendguns.events.LegendGunsDamageEvent.DamageResult;

class ShootingTest extends HostTestBase {

    /**
     * Another plugin deciding on the plugin's damage event and on the vanilla one.
     */
    static final class Decider implements Listener {
        /**
         * NOT_SET and a negative damage mean the listener leaves the plugin's own decision
         * untouched.
         */
        DamageResult result = DamageResult.NOT_SET;
        double damage = -1;
        boolean cancelVanilla;

        @EventHandler
        public void onGunDamage(LegendGunsDamageEvent event) {
            if (damage >= 0) {
                event.setDamage(damage);
            }
            if (result != DamageResult.NOT_SET) {
                event.setResult(result);
            }
        }

        @EventHandler
        public void onVanilla(EntityDamageByEntityEvent event) {
            // The flag is always applied, so false also clears a cancel set by an earlier
            // listener.
            event.setCancelled(cancelVanilla);
        }
    }

    Player ready(String weapon) {
        Player steve = holding(weapon);
        // Two ticks let the weapon finish loading; rightClickShootsOnceLoadedUp shows a click
        // before then fires nothing.
        server.tick(2);
        return steve;
    }

    @Test
    void rightClickShootsOnceLoadedUp() {
        Player steve = holding("pistol");
        steve.click(false);
        // The first click arrives before loading ends, so no bullet appears; the click sound then
        // plays at eye height, 64 + 1.62 = 65.62.
        assertTrue(entities(EntityType.SNOWBALL).isEmpty());
        assertTrue(linesAfter(() -> server.tick(2)).contains("[sound] my.custom.Click at 0.00 65.62 0.00 volume 0.50 pitch 1.00"));
        List<String> lines = linesAfter(() -> steve.click(false));
        Projectile bullet = (Projectile) entities(EntityType.SNOWBALL).get(0);
        assertSame(steve, bullet.getShooter());
        // The bullet appears one block ahead along +z and 0.2 below the eye (65.62 - 0.2 = 65.42).
        // It moves 3 per tick straight along z with gravity off.
        assertEquals("0.00 65.42 1.00", bullet.getLocation().toString());
        assertEquals(0.0, bullet.getVelocity().getX(), 1e-9);
        assertEquals(0.0, bullet.getVelocity().getY(), 1e-9);
        assertEquals(3.0, bullet.getVelocity().getZ(), 1e-9);
        assertFalse(bullet.hasGravity());
        assertTrue(bullet.hasMetadata("hit-processor") && bullet.hasMetadata("bullet-spawn-time") && bullet.hasMetadata("effect-meta"));
        assertTrue(lines.contains("[particle] REDSTONE at 0.00 65.62 0.00 x1 dust rgb(0,0,255) x2.0"));
        // Recoil is a position packet sent only to steve, with all five fields marked relative.
        // The pitch field e moves the view by -3, and the yaw field d must stay within 2 either
        // way.
        String recoil = lines.stream().filter(l -> l.startsWith("[packet steve] PacketPlayOutPosition")).findFirst().get();
        assertTrue(recoil.endsWith(" e=-3.0 f=[X, Y, Z, Y_ROT, X_ROT] g=0"), recoil);
        float yaw = Float.parseFloat(recoil.replaceAll(".* d=(\\S+) .*", "$1"));
        assertTrue(Math.abs(yaw) < 2, recoil);
    }

    @Test
    void burstFiresItsCountAndCooldownBlocksTheNextTrigger() throws Exception {
        Player steve = ready("burst");
        steve.click(false);
        server.tick(1);
        assertEquals(1, entities(EntityType.ARROW).size());
        // After one tick one arrow exists; after four more the burst has reached its count of 3.
        server.tick(4);
        assertEquals(3, entities(EntityType.ARROW).size());
        // This click falls inside the burst's cooldown, so the arrow count stays at 3.
        steve.click(false);
        server.tick(2);
        assertEquals(3, entities(EntityType.ARROW).size());
        // The clean-up at tick 11 removes bullets older than the ttl of 0 ms.
        Thread.sleep(5);
        server.tick(2);
        assertTrue(entities(EntityType.ARROW).isEmpty());
    }

    @Test
    void singleHitDamagesKnocksBackAndRemovesTheBullet() {
        Player steve = ready("pistol");
        Zombie zombie = zombie(0, 5);
        steve.click(false);
        // Moving 3 per tick from z 1, the bullet reports its hit at z 4 within a single tick. The
        // zombie loses 5 health (20 to 15) and is pushed 1 along +z.
        List<String> lines = linesAfter(() -> server.tick(1));
        assertEquals(15.0, zombie.getHealth());
        assertEquals(1.0, zombie.getVelocity().getZ(), 1e-9);
        assertTrue(entities(EntityType.SNOWBALL).isEmpty());
        // The hit effect plays at the hit point, raised by its offset of 1.
        assertTrue(lines.contains("[particle] FLAME at 0.00 66.42 4.00 x3"), lines.toString());
    }

    @Test
    void blastDamagesEverythingInTheBox() {
        Player steve = ready("bazooka");
        Zombie hit = zombie(0, 5);
        Zombie near = zombie(2, 6);
        Zombie far = zombie(0, 12);
        steve.click(false);
        server.tick(1);
        // The zombies at z 5 and at x 2, z 6 each lose 4 health. The zombie at z 12 and the
        // shooter stay at 20, so they are outside the box.
        assertEquals(List.of(16.0, 16.0, 20.0, 20.0), List.of(hit.getHealth(), near.getHealth(), far.getHealth(), steve.getHealth()));
        // A bullet that only reaches the ground blasts there too, with the shooter in the box.
        steve.teleport(new Location(server.getWorld(), 0, 64, 0, 0, 45));
        steve.click(false);
        server.tick(2);
        // The zombie at z 5 stays at 16, so the box around the ground impact reaches steve but not
        // that zombie.
        assertEquals(List.of(16.0, 16.0), List.of(hit.getHealth(), steve.getHealth()));
    }

    @Test
    void bulletsSpreadBothWaysAndYoungOnesAreClearedUpLater() throws Exception {
        // A new weapon file is written and reloaded through the plugin command, so the shotgun
        // exists without restarting the server.
        write("weapons/shotgun.yml", "display: Shotgun\nbase: Normal\nmaterial: STICK\nsettings:\n"
                + "  bullet: {projectile: SNOWBALL, speed: 1, randomness: 0.5, bullets-per-shot: 20, clear-up: {ttl: 300, interval: 5}}\n");
        command("lguns reload weapons");
        Player steve = ready("shotgun");
        steve.click(false);
        List<Double> sideways = entities(EntityType.SNOWBALL).stream().map(b -> b.getVelocity().getX()).collect(Collectors.toList());
        assertTrue(sideways.stream().anyMatch(x -> x < 0) && sideways.stream().anyMatch(x -> x > 0), sideways.toString());
        // The pass at tick 6 finds the bullets younger than the ttl; the one at tick 11 removes them.
        server.tick(5);
        assertFalse(entities(EntityType.SNOWBALL).isEmpty());
        // Sleeping 350 ms takes the bullets past their ttl of 300 ms before the next clean-up
        // pass.
        Thread.sleep(350);
        server.tick(5);
        assertTrue(entities(EntityType.SNOWBALL).isEmpty());
    }

    @Test
    void damageEventDecidesTheDamage() {
        Player steve = ready("pistol");
        Decider decider = new Decider();
        server.getPluginManager().registerEvents(decider, plugin);
        Zombie zombie = zombie(0, 5);
        // DENIED keeps the zombie at full health even though the bullet hits.
        decider.result = DamageResult.DENIED;
        shoot(steve);
        assertEquals(20.0, zombie.getHealth());

        decider.result = DamageResult.ALLOWED;
        // ALLOWED with damage set to 7 takes the zombie from 20 to 13.
        decider.damage = 7;
        shoot(steve);
        assertEquals(13.0, zombie.getHealth());

        // Zero damage denies even without a result.
        decider.result = DamageResult.NOT_SET;
        decider.damage = 0;
        shoot(steve);
        assertEquals(13.0, zombie.getHealth());

        // With damage back at -1 and no result set, the plugin's own pistol damage of 5 applies.
        // Cancelling the vanilla event blocks it, and uncancelling lets it through, 13 - 5 = 8.
        decider.damage = -1;
        decider.cancelVanilla = true;
        shoot(steve);
        assertEquals(13.0, zombie.getHealth());
        decider.cancelVanilla = false;
        shoot(steve);
        assertEquals(8.0, zombie.getHealth());
    }

    /**
     * One tick is enough for a pistol bullet starting at z 1 to reach a target standing at z 5.
     */
    void shoot(Player steve) {
        steve.click(false);
        server.tick(1);
    }

    @Test
    void killingAPlayerIsBroadcast() {
        Player steve = ready("pistol");
        Player alex = server.join("alex", false);
        alex.teleport(new Location(server.getWorld(), 0, 64, 5));
        // At 4 health, alex dies from the pistol's 5 damage. The broadcast names the victim, the
        // shooter and the weapon's display name.
        alex.setHealth(4);
        shoot(steve);
        assertTrue(alex.isDead());
        assertTrue(printed("[broadcast] §calex §7was shot by §csteve §7with §ePistol"));
    }

    @Test
    void explosionsOfEffectTaggedEntitiesAreCancelled() {
        Player steve = ready("pistol");
        // The bullet carries effect-meta metadata, as rightClickShootsOnceLoadedUp checks. A
        // freshly spawned zombie does not, and its explosion event is left alone.
        steve.click(false);
        Projectile bullet = (Projectile) entities(EntityType.SNOWBALL).get(0);
        EntityExplodeEvent tagged = new EntityExplodeEvent(bullet, bullet.getLocation());
        server.getPluginManager().callEvent(tagged);
        assertTrue(tagged.isCancelled());
        EntityExplodeEvent plain = new EntityExplodeEvent(zombie(9, 9), bullet.getLocation());
        server.getPluginManager().callEvent(plain);
        assertFalse(plain.isCancelled());
    }

    @Test
    void zoomStagesCycleAndEndOnSwitchingAway() {
        Player steve = ready("sniper");
        // Each right click moves to the next zoom stage. Stage 1 only shows a title, stage 2 adds
        // SLOW:2, and stage 3 adds SLOW:4 and NIGHT_VISION:1. A fourth click ends the zoom
        // silently and removes the effects.
        assertEquals(List.of("[title steve]   | §8zooming 1/3"), linesAfter(() -> steve.click(true)));
        assertEquals("[]", effects(steve));
        steve.click(true);
        assertEquals("[SLOW:2]", effects(steve));
        steve.click(true);
        assertEquals("[SLOW:4, NIGHT_VISION:1]", effects(steve));
        assertEquals(List.of(), linesAfter(() -> steve.click(true)));
        assertEquals("[]", effects(steve));
        steve.click(true);
        steve.click(true);
        // After two clicks re-enter stage 2, switching to slot 1 ends the zoom and clears its
        // effects.
        steve.hold(1);
        assertEquals("[]", effects(steve));
    }

    static String effects(Player player) {
        return player.getActivePotionEffects().stream().map(PotionEffect::toString).collect(Collectors.toList()).toString();
    }
}

/*
 * Checks how the rifle reloads and spends ammo through player actions. Q (a drop) starts a reload
 * that takes a magazine from the inventory, each click fires one round, and the boss bar title
 * shows current over maximum rounds with the magazine's display name. Time moves forward by
 * ticking the server. Output is checked through the lines captured by linesAfter. The ammo state
 * kept on the weapon item while it is switched away is read back by decoding its weapon data.
 */
package org.valtarex.bukkit.legendguns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.valtarex.bukkit.legendguns.weapon.Weapon;

class AmmoTest extends HostTestBase {

    /**
     * Gives steve a rifle in his hand and, unless magazine is null, a magazine of that name, then
     * advances one tick so each test starts after a tick has run.
     */
    Player rifleWith(String magazine) {
        Player steve = holding("rifle");
        if (magazine != null) {
            command("mgive steve " + magazine);
        }
        server.tick(1);
        return steve;
    }

    /**
     * The tests read this title as the visible ammo counter, in the form "current/max magazine".
     */
    String barTitle(Player player) {
        return plugin.getBossBarManager().get(player).getTitle();
    }

    @Test
    void qReloadsFromAMagazineAndEachShotUsesARound() {
        Player steve = rifleWith("mag9");
        List<String> lines = linesAfter(steve::drop);
        assertEquals(List.of("[to steve] §eReloading... ", "[sound] my.custom.Click at 0.00 65.62 0.00 volume 0.50 pitch 1.00",
                "[title steve]   | §aReload boosted by 500ms: 500ms"), lines);
        // The drop was refused: the rifle is back in hand, the magazine is used up.
        assertTrue(Weapon.isItemWeapon(steve.getInventory().getItemInMainHand()));
        assertNull(steve.getInventory().getItem(1));
        assertTrue(entities(EntityType.DROPPED_ITEM).isEmpty());
        // Straight after Q the counter still shows 0 of 5, because the reload only finishes later.
        assertEquals("§aRifle §7- §f0§7/§f5 §7§f9mm", barTitle(steve));

        // Ten ticks of 50 ms make the 500 ms left in the title line, so the bar now shows a full 5
        // of 5.
        server.tick(10);
        assertEquals("§aRifle §7- §f5§7/§f5 §7§f9mm", barTitle(steve));
        steve.click(false);
        assertEquals("§aRifle §7- §f4§7/§f5 §7§f9mm", barTitle(steve));
        // Progress is current over maximum, here 4 / 5 = 0.8.
        assertEquals(0.8, plugin.getBossBarManager().get(steve).getProgress(), 1e-6);
        assertEquals(1, entities(EntityType.ARROW).size());

        // Switching away stores the rounds and the magazine on the item.
        steve.hold(1);
        YamlConfiguration data = Weapon.decodeWeaponData(steve.getInventory().getItem(0));
        assertEquals(4, data.getInt("ammo.current"));
        assertEquals("mag9", data.getString("ammo.magazine"));
        steve.hold(0);
        // Switching back and ticking once reads the 4 stored rounds from the item again.
        server.tick(1);
        assertEquals("§aRifle §7- §f4§7/§f5 §7§f9mm", barTitle(steve));
    }

    @Test
    void outOfAmmoTellsTheUsableMagazinesOnceEveryTwoSeconds() {
        Player steve = rifleWith(null);
        List<String> lines = linesAfter(() -> steve.click(false));
        assertEquals("[to steve] §cOut of ammo! ", lines.get(0));
        assertEquals("[to steve] §7Usable magazines: ", lines.get(1));
        assertTrue(lines.containsAll(List.of("[to steve] §7- §f9mm", "[to steve] §7- §fFast")));
        assertTrue(lines.contains("[sound] my.custom.Click at 0.00 65.62 1.00 volume 0.50 pitch 1.00"));
        assertTrue(entities(EntityType.ARROW).isEmpty());
        // A second click straight after only plays the click sound, because the out-of-ammo notice
        // is limited to once every two seconds.
        assertEquals(List.of("[sound] my.custom.Click at 0.00 65.62 1.00 volume 0.50 pitch 1.00"), linesAfter(() -> steve.click(false)));
    }

    @Test
    void qWithoutAMagazineIsRefused() {
        Player steve = rifleWith(null);
        List<String> lines = linesAfter(steve::drop);
        assertEquals("[to steve] §cNo magazine to reload with! ", lines.get(0));
        assertTrue(Weapon.isItemWeapon(steve.getInventory().getItemInMainHand()));
        // The notice counts as the out-of-ammo warning.
        assertEquals(List.of("[sound] my.custom.Click at 0.00 65.62 1.00 volume 0.50 pitch 1.00"), linesAfter(() -> steve.click(false)));
    }

    @Test
    void aBoostBeyondTheDelayIsLimitedToFiveTicks() {
        Player steve = rifleWith("fastmag");
        // The 1500 ms boost of fastmag is longer than the delay, so 250 ms, or 5 ticks, remain.
        // After 4 ticks the bar still reads 0/2, and after the fifth it reads 2/2.
        List<String> lines = linesAfter(steve::drop);
        assertTrue(lines.contains("[to steve] §7This reload is as fast as it gets. "));
        assertTrue(lines.contains("[title steve]   | §aReload boosted by 1500ms: 250ms"));
        server.tick(4);
        assertEquals("§aRifle §7- §f0§7/§f2 §7§fFast", barTitle(steve));
        server.tick(1);
        assertEquals("§aRifle §7- §f2§7/§f2 §7§fFast", barTitle(steve));
    }

    @Test
    void switchingAwayMidReloadGivesTheMagazineBack() {
        Player steve = rifleWith("mag9");
        // Q takes the magazine at once and empties slot 1. Switching to slot 2 during the reload
        // puts the magazine back in slot 1, and the reload never lands: after 20 ticks the stored
        // ammo is still 0.
        steve.drop();
        assertNull(steve.getInventory().getItem(1));
        steve.hold(2);
        assertEquals("mag9", MagazineType.getMagazineName(steve.getInventory().getItem(1)));
        server.tick(20);
        assertEquals(0, Weapon.decodeWeaponData(steve.getInventory().getItem(0)).getInt("ammo.current"));
    }
}

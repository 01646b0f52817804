/*
 * Exercises the effect manager: effects played once at a location, effects bound to an entity that
 * repeat every few ticks, and names that play nothing. It also tests the weapon calls that build
 * weapon items and find the weapon in hand. Results are read from the captured particle and sound
 * lines, and server ticks are used to reach delayed and repeating components.
 */
package org.valtarex.bukkit.legendguns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.valtarex.bukkit.legendguns.weapon.Weapon;

class EffectsTest extends HostTestBase {

    Location at(double x, double y, double z) {
        return new Location(server.getWorld(), x, y, z);
    }

    @Test
    void particleFormsSoundsAndDelays() {
        // "forms" plays three particle components at once and a sound three ticks later. Nothing
        // appears over the next two ticks, and the explosion sound comes on the third.
        List<String> lines = linesAfter(() -> plugin.getEffectManager().playEffect("forms", at(1, 70, 2)));
        assertTrue(lines.containsAll(List.of("[particle] REDSTONE at 1.00 70.00 2.00 x1 dust rgb(255,0,0) x1.0",
                "[particle] ITEM_CRACK at 1.00 70.00 2.00 x1 ItemStack{DIAMOND x 3}",
                "[particle] ITEM_CRACK at 1.00 70.00 2.00 x1 ItemStack{STONE x 1}")), lines.toString());
        assertEquals(3, lines.size());
        assertEquals(List.of(), linesAfter(() -> server.tick(2)));
        String sound = linesAfter(() -> server.tick(1)).get(0);
        assertTrue(sound.startsWith("[sound] ENTITY_GENERIC_EXPLODE at 1.00 70.00 2.00 volume 1.00 pitch "), sound);
        // The pitch changes from play to play, so the test only checks that it lies between 0.5
        // and 1.5.
        float pitch = Float.parseFloat(sound.substring(sound.lastIndexOf(' ') + 1));
        assertTrue(pitch > 0.5 && pitch < 1.5, sound);
    }

    @Test
    void offsetIsAppliedOnceToACopy() throws Exception {
        Location location = at(0, 70, 0);
        // "hit" shifts the flame up by 1 to y 71, while the location passed in stays at 70. This
        // shows the offset was applied to a copy.
        assertEquals(List.of("[particle] FLAME at 0.00 71.00 0.00 x3"), linesAfter(() -> plugin.getEffectManager().playEffect("hit", location)));
        assertEquals("0.00 70.00 0.00", location.toString());

        // halo repeats every 2 ticks, 2 blocks above its entity. Bound to a zombie at y 64, it
        // shows at 66 on the first and third ticks but not on the second.
        write("effects/halo.yml", "components: {a: {category: PARTICLE, type: CLOUD, repeat-interval: 2, position-offset: [0, 2, 0]}}\n");
        command("lguns reload effects");
        Zombie zombie = zombie(3, 3);
        plugin.getEffectManager().bindEffect("halo", zombie);
        assertEquals(List.of("[particle] CLOUD at 3.00 66.00 3.00 x1"), linesAfter(() -> server.tick(1)));
        assertEquals(List.of(), linesAfter(() -> server.tick(1)));
        assertEquals(List.of("[particle] CLOUD at 3.00 66.00 3.00 x1"), linesAfter(() -> server.tick(1)));
        // A one-time play of an effect with a repeating component is refused.
        plugin.getEffectManager().playEffect("halo", location);
        zombie.remove();
        // Once the zombie is removed, six ticks give no output. This also shows that the refused
        // one-time play of halo produced nothing.
        assertEquals(List.of(), linesAfter(() -> server.tick(6)));
    }

    @Test
    void boundEffectsFollowTheEntityUntilStopped() {
        Zombie zombie = zombie(0, 0);
        plugin.getEffectManager().bindEffect("trail", zombie);
        assertEquals(List.of("[particle] SMOKE_NORMAL at 0.00 64.00 0.00 x1"), linesAfter(() -> server.tick(1)));
        zombie.teleport(at(5, 64, 5));
        assertEquals(List.of("[particle] SMOKE_NORMAL at 5.00 64.00 5.00 x1"), linesAfter(() -> server.tick(1)));
        ((List<?>) zombie.getMetadata("effect-meta").get(0).value()).forEach(effect -> ((Effect) effect).stop());
        assertEquals(List.of(), linesAfter(() -> server.tick(3)));
    }

    @Test
    void noneNullAndUnknownPlayNothing() {
        EffectManager manager = plugin.getEffectManager();
        // playEffect returns the manager, so calls can be chained. NONE, null, the bad effect and
        // an unknown name all give no output.
        assertEquals(List.of(), linesAfter(() -> manager.playEffect("NONE", at(0, 70, 0)).playEffect(null, at(0, 70, 0)).playEffect("bad", at(0, 70, 0))));
        assertSame(manager, manager.playEffect("nope", at(0, 70, 0)));
    }

    @Test
    void apiGivesTheWeaponInHandAndBuildsWeaponItems() {
        // The generated item stores its class, name, display name and the weapon's settings under
        // _settings in its weapon data.
        ItemStack item = plugin.getWeaponManager().generateWeaponItem("burst");
        assertEquals(Material.GOLDEN_HOE, item.getType());
        assertEquals(3, item.getDurability());
        YamlConfiguration data = Weapon.decodeWeaponData(item);
        assertEquals(List.of("Normal", "burst", "§6Burst"), List.of(data.getString("_class"), data.getString("_name"), data.getString("_display")));
        assertEquals(3, data.getInt("_settings.shooting.burst-shot.count"));
        // An unknown weapon name gives null instead of an item.
        assertNull(plugin.getWeaponManager().generateWeaponItem("nothing"));

        Player steve = holding("pistol");
        Weapon pistol = Weapon.getWeaponInHand(steve);
        assertEquals("pistol", pistol.getName());
        assertSame(steve, pistol.getPlayer());
        // An item without a uuid counts as the cached weapon; one with another weapon's uuid does not.
        steve.getInventory().setItem(0, item);
        assertSame(pistol, Weapon.getWeaponInHand(steve));
        command("wgive steve sniper");
        steve.hold(1);
        // Switching to slot 1 caches the sniper and writes the pistol's state, with its uuid, onto
        // the item in slot 0. Copying that item into the held slot puts another weapon's uuid
        // under the sniper cache, so no weapon is returned.
        steve.getInventory().setItem(1, steve.getInventory().getItem(0));
        assertNull(Weapon.getWeaponInHand(steve));
    }
}

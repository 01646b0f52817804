/*
 * Follows the weapon cache kept in the player's LegendGunsCache metadata as the held item changes
 * through joining, slot switches, inventory clicks, Q, F, pickups and a check that runs every few
 * ticks. When a weapon leaves the held slot, its state and uuid are written back onto the item and
 * the boss bar is hidden. When a weapon comes into the held slot, it is cached and the bar is
 * shown. An item whose weapon data cannot be read is removed, not cached. Events are fired
 * directly or through the test player's actions, and the inventory, cursor, drops and metadata are
 * then checked.
 */
package org.valtarex.bukkit.legendguns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.valtarex.bukkit.legendguns.weapon.Weapon;

class HoldingTest extends HostTestBase {

    /**
     * Returns the first metadata value of the cache as a Weapon, or null when the player has no
     * cache.
     */
    static Weapon cached(Player player) {
        return player.hasMetadata("LegendGunsCache") ? (Weapon) player.getMetadata("LegendGunsCache").get(0).value() : null;
    }

    BossBar bar(Player player) {
        return plugin.getBossBarManager().get(player);
    }

    @Test
    void weaponInHandIsCachedOnJoinAndMarkedUsed() {
        // The player is built and the join event fired by hand, so the pistol is already in slot 0
        // when join handling runs. The pistol is cached and its data is marked _used.
        Player steve = new Player("steve", new Location(server.getWorld(), 0, 64, 0));
        steve.getInventory().setItem(0, plugin.getWeaponManager().generateWeaponItem("pistol"));
        server.getPluginManager().callEvent(new PlayerJoinEvent(steve));
        assertEquals("pistol", cached(steve).getName());
        assertTrue(Weapon.decodeWeaponData(steve.getInventory().getItem(0)).getBoolean("_used"));

        // A held item whose weapon data cannot be read is deleted on join, and nothing is cached.
        Player broken = new Player("broken", new Location(server.getWorld(), 0, 64, 0));
        broken.getInventory().setItem(0, undecodable());
        server.getPluginManager().callEvent(new PlayerJoinEvent(broken));
        assertNull(broken.getInventory().getItem(0));
        assertNull(cached(broken));
    }

    /**
     * Builds a stick whose weapon NBT entry holds YAML naming the class Nope. The tests show that
     * such an item is treated as unreadable.
     */
    ItemStack undecodable() {
        ItemStackNbt nbt = new ItemStackNbt(new ItemStack(Material.STICK));
        NbtUtil.setValue(nbt, NbtOperation.COMPOUND_SET_BYTEARRAY, Weapon.NBT_ENTRY, "_class: Nope".getBytes(StandardCharsets.UTF_8));
        return nbt.item;
    }

    @Test
    void slotSwitchWritesTheStateBackAndCachesTheNewWeapon() {
        Player steve = holding("pistol");
        command("wgive steve sniper");
        Weapon pistol = cached(steve);
        steve.hold(1);
        assertEquals("sniper", cached(steve).getName());
        // The pistol's state, with the uuid it got when switched to, is back on its item.
        assertEquals(pistol.getUniqueID().toString(), Weapon.decodeWeaponData(steve.getInventory().getItem(0)).getString("_uuid"));
        // The bar stays visible because the held slot now holds a weapon. Moving to the empty slot
        // 2 hides the bar and clears the cache.
        assertTrue(bar(steve).isVisible());
        steve.hold(2);
        assertNull(cached(steve));
        assertFalse(bar(steve).isVisible());
        // Moving from the pistol to a stone in slot 3 also leaves no cache.
        steve.getInventory().setItem(3, new ItemStack(Material.STONE));
        steve.hold(0);
        steve.hold(3);
        assertNull(cached(steve));
    }

    @Test
    void theFourInventoryActionsMoveTheCache() {
        Player steve = holding("pistol");
        command("wgive steve sniper");
        // Picking the held pistol up onto the cursor ends the cache and hides the bar. Placing it
        // back in slot 0 caches it again.
        steve.inventoryClick(0, InventoryAction.PICKUP_ALL, -1);
        assertNull(cached(steve));
        assertFalse(bar(steve).isVisible());
        assertEquals(Material.IRON_HOE, steve.getItemOnCursor().getType());

        steve.inventoryClick(0, InventoryAction.PLACE_ALL, -1);
        assertEquals("pistol", cached(steve).getName());

        // Picking up the sniper from slot 1 leaves the held cache alone. Swapping the cursor
        // sniper with the held pistol caches the sniper and leaves the pistol's data on the
        // cursor.
        steve.inventoryClick(1, InventoryAction.PICKUP_ALL, -1);
        assertEquals("pistol", cached(steve).getName());
        steve.inventoryClick(0, InventoryAction.SWAP_WITH_CURSOR, -1);
        assertEquals("sniper", cached(steve).getName());
        assertEquals("pistol", Weapon.decodeWeaponData(steve.getItemOnCursor()).getString("_name"));
        steve.inventoryClick(9, InventoryAction.PLACE_ALL, -1);

        // Number key 1 over slot 9: the pistol comes into the held slot, the sniper goes to 9 with
        // its own state.
        Weapon sniper = cached(steve);
        steve.inventoryClick(9, InventoryAction.HOTBAR_SWAP, 0);
        assertEquals("pistol", cached(steve).getName());
        // The sniper weapon's item is a stick.
        assertEquals(Material.STICK, steve.getInventory().getItem(9).getType());
        assertEquals(sniper.getUniqueID().toString(), Weapon.decodeWeaponData(steve.getInventory().getItem(9)).getString("_uuid"));
        assertEquals("sniper", Weapon.decodeWeaponData(steve.getInventory().getItem(9)).getString("_name"));

        // Number key 1 over the empty slot 10: the pistol leaves the held slot and the cache ends.
        steve.inventoryClick(10, InventoryAction.HOTBAR_SWAP, 0);
        assertNull(cached(steve));
        assertFalse(bar(steve).isVisible());
        assertEquals("pistol", Weapon.decodeWeaponData(steve.getInventory().getItem(10)).getString("_name"));
    }

    @Test
    void otherClicksOnWeaponsAreCancelled() {
        Player steve = holding("pistol");
        // A shift-click on the held weapon is cancelled, while a click on the stone in slot 5 is
        // not.
        InventoryClickEvent shift = new InventoryClickEvent(steve, steve.getInventory(), 0, InventoryAction.MOVE_TO_OTHER_INVENTORY, -1);
        server.getPluginManager().callEvent(shift);
        assertTrue(shift.isCancelled());
        steve.getInventory().setItem(5, new ItemStack(Material.STONE));
        InventoryClickEvent stone = new InventoryClickEvent(steve, steve.getInventory(), 5, InventoryAction.DROP_ALL_SLOT, -1);
        server.getPluginManager().callEvent(stone);
        assertFalse(stone.isCancelled());
        // A weapon that cannot be read is deleted from the held slot.
        steve.inventoryClick(0, InventoryAction.PICKUP_ALL, -1);
        steve.getInventory().setItem(0, undecodable());
        steve.inventoryClick(0, InventoryAction.PICKUP_ALL, -1);
        assertNull(steve.getInventory().getItem(0));
        assertEquals(Material.IRON_HOE, steve.getItemOnCursor().getType());
        // Number key 1 over the stone: only the unreadable weapon in the held slot goes.
        steve.getInventory().setItem(0, undecodable());
        steve.inventoryClick(5, InventoryAction.HOTBAR_SWAP, 0);
        assertNull(steve.getInventory().getItem(0));
        assertEquals(Material.STONE, steve.getInventory().getItem(5).getType());
    }

    @Test
    void qDropsTheWeaponWithItsState() {
        Player steve = holding("pistol");
        Weapon pistol = cached(steve);
        steve.drop();
        Item drop = (Item) entities(EntityType.DROPPED_ITEM).get(0);
        // Q drops the pistol with its cached uuid on the item, empties the slot, ends the cache
        // and hides the bar.
        assertEquals(pistol.getUniqueID().toString(), Weapon.decodeWeaponData(drop.getItemStack()).getString("_uuid"));
        assertNull(steve.getInventory().getItem(0));
        assertNull(cached(steve));
        assertFalse(bar(steve).isVisible());

        // A non-weapon dropped with a stale cache lands on the ground.
        command("wgive steve pistol");
        // The stone replaces the cached pistol without any event, which leaves a stale cache.
        // Dropping the stone still works, so two items now lie on the ground.
        steve.getInventory().setItem(0, new ItemStack(Material.STONE));
        steve.drop();
        assertEquals(2, entities(EntityType.DROPPED_ITEM).size());

        // Another weapon dropped from the inventory screen keeps its own state; the one in hand
        // stays cached.
        command("wgive steve pistol");
        Weapon held = cached(steve);
        Item sniper = server.getWorld().dropItem(steve.getLocation(), plugin.getWeaponManager().generateWeaponItem("sniper"));
        // The drop event names a sniper item that is not the held one. Its data stays as it was,
        // and the held pistol stays cached as the same object.
        server.getPluginManager().callEvent(new PlayerDropItemEvent(steve, sniper));
        assertEquals("sniper", Weapon.decodeWeaponData(sniper.getItemStack()).getString("_name"));
        assertSame(held, cached(steve));
    }

    @Test
    void fSwapsTheWeaponBetweenHands() {
        Player steve = holding("pistol");
        // F moves the pistol to the off hand and ends the cache. A second F brings it back and
        // shows the bar again.
        steve.swapHands();
        assertNull(cached(steve));
        assertEquals(Material.IRON_HOE, steve.getInventory().getItemInOffHand().getType());
        assertFalse(bar(steve).isVisible());
        steve.swapHands();
        assertEquals("pistol", cached(steve).getName());
        assertTrue(bar(steve).isVisible());

        // With a stale cache, F is refused and nothing moves.
        steve.getInventory().setItemInOffHand(new ItemStack(Material.STONE));
        steve.getInventory().setItem(0, null);
        // The stone in the off hand and the emptied slot 0 were set without events, so the cached
        // pistol no longer matches. F is refused and both hands stay as they were.
        steve.swapHands();
        assertEquals(Material.STONE, steve.getInventory().getItemInOffHand().getType());
        assertNull(steve.getInventory().getItem(0));
    }

    @Test
    void pickupPutsTheWeaponInHand() {
        Player steve = holding("pistol");
        steve.drop();
        // Picking the dropped pistol back up puts it in the held slot, caches it, removes the
        // ground item and plays the pickup sound.
        assertTrue(steve.pickup());
        assertEquals("pistol", cached(steve).getName());
        assertTrue(bar(steve).isVisible());
        assertTrue(entities(EntityType.DROPPED_ITEM).isEmpty());
        assertTrue(printed("[sound] ENTITY_ITEM_PICKUP"));
    }

    @Test
    void pickupRefusals() {
        Item drop = server.getWorld().dropItem(new Location(server.getWorld(), 0, 64, 1), plugin.getWeaponManager().generateWeaponItem("pistol"));
        // A zombie's pickup of a weapon is cancelled.
        EntityPickupItemEvent byZombie = new EntityPickupItemEvent(zombie(0, 2), drop);
        server.getPluginManager().callEvent(byZombie);
        assertTrue(byZombie.isCancelled());

        Player steve = server.join("steve", false);
        for (int slot = 0; slot < 36; slot++) {
            steve.getInventory().setItem(slot, new ItemStack(Material.STONE));
        }
        // With all 36 main slots full, the pickup does not happen. The drop stays on the ground,
        // its data is not marked _used, and nothing is cached.
        steve.pickup();
        assertTrue(drop.isValid());
        assertFalse(Weapon.decodeWeaponData(drop.getItemStack()).getBoolean("_used"));
        assertNull(cached(steve));

        steve.getInventory().setItem(0, null);
        drop.setItemStack(undecodable());
        // With slot 0 free, picking up an unreadable weapon removes the ground item without
        // putting anything in slot 0.
        steve.pickup();
        assertFalse(drop.isValid());
        assertNull(steve.getInventory().getItem(0));
    }

    @Test
    void heldWeaponCheckDropsAStaleCache() {
        Player steve = holding("pistol");
        command("wgive steve sniper");
        steve.hold(1);
        steve.hold(0);
        Weapon pistol = cached(steve);
        // Another plugin puts the sniper into the held slot without any event.
        steve.getInventory().setItem(0, steve.getInventory().getItem(1));
        server.tick(20);
        assertNull(cached(steve));
        assertFalse(bar(steve).isVisible());

        command("wgive steve pistol");
        // Slots 0 and 1 are taken, so the new pistol is assumed to be in slot 2. Emptying that
        // slot without an event is caught by the same check within 20 ticks.
        steve.hold(2);
        assertNotNull(cached(steve));
        steve.getInventory().setItem(2, null);
        server.tick(20);
        assertNull(cached(steve));
        assertNull(Weapon.getWeaponInHand(steve));
    }
}

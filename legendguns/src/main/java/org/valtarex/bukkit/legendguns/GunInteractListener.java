/*
 * Drives a player's cached weapon from game input. Left and right clicks go to the weapon object
 * stored in the player's "LegendGunsCache" metadata, which other listeners set while a weapon is
 * held. Dropping the held weapon writes its live state back onto the dropped item and clears that
 * cache. Picking up a weapon item rebuilds it and places it in the first empty slot by hand,
 * caching it when that slot is the held one.
 */
package org.valtarex.bukkit.legendguns;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

public final class GunInteractListener implements Listener{
    private final LegendGunsPlugin plugin;
    public GunInteractListener(LegendGunsPlugin plugin){
        this.plugin = plugin;
    }

    @EventHandler
    public final void onMouseAction(PlayerInteractEvent event){
        // Only players with a cached weapon are handled; a cache left behind while the hand holds
        // something else is dropped here.
        if(!event.getPlayer().hasMetadata("LegendGunsCache")) return;
        if(!Weapon.isWeapon(event.getPlayer().getInventory().getItemInMainHand())){
            event.getPlayer().removeMetadata("LegendGunsCache", LegendGunsPlugin.getInstance());
            return;
        }
        Weapon weapon = (Weapon) event.getPlayer().getMetadata("LegendGunsCache").get(0).value();
        // Cancelled so the click never does its normal block or item action; left click maps to
        // onTick and right click to onStart.
        event.setCancelled(true);
        if(event.getAction().equals(Action.LEFT_CLICK_AIR) || event.getAction().equals(Action.LEFT_CLICK_BLOCK)){
            weapon.onTick();
        }else if(event.getAction().equals(Action.RIGHT_CLICK_AIR) || event.getAction().equals(Action.RIGHT_CLICK_BLOCK)){
            weapon.onStart();
        }
    }

    @EventHandler
    public final void onPressQ(PlayerDropItemEvent event){
        if(!event.getPlayer().hasMetadata("LegendGunsCache")) return;
        // Only the held weapon itself is handled. A non-weapon drops as usual, and so does any item
        // dropped while a weapon is still in hand, since it came from elsewhere in the inventory.
        if(!Weapon.isWeapon(event.getItemDrop().getItemStack()) || Weapon.isWeapon(event.getPlayer().getInventory().getItemInMainHand())){
            return;
        }
        Weapon weapon = (Weapon) event.getPlayer().getMetadata("LegendGunsCache").get(0).value();
        // When the weapon refuses to be dropped right now, the drop is cancelled and the item
        // stays in the hand.
        boolean canUse = weapon.canUse();
        if(canUse) {
            event.getItemDrop().getLocation();

            // The dropped item entity gets a copy that carries the live weapon state, so a later
            // pickup can rebuild it from the item.
            ItemStack itemStack = Weapon.writeToItem(weapon, event.getItemDrop().getItemStack());
            event.getItemDrop().setItemStack(itemStack);
            event.getPlayer().removeMetadata("LegendGunsCache", plugin);
            LegendGunsPlugin.getInstance().getBossBarManager().get(event.getPlayer()).setVisible(false);
        } else {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public final void onPickedUp(EntityPickupItemEvent event){
        // Every weapon pickup is cancelled and redone by hand below; entities that aren't players
        // can never pick weapons up.
        if(!Weapon.isWeapon(event.getItem().getItemStack())) return;
        if(!Player.class.isAssignableFrom(event.getEntity().getClass())){
            event.setCancelled(true);
            return;
        }
        event.setCancelled(true);
        ItemStack is = event.getItem().getItemStack();
        Weapon weapon = Weapon.fromItem((Player) event.getEntity(), is);
        // An item that can't be turned back into a weapon is deleted from the ground instead of
        // being picked up.
        if(weapon == null){
            event.getItem().remove();
            plugin.getLogger().warning("Error when picking up weapon! ");
            return;
        }
        event.getItem().getLocation();
        ItemStack itemStack = Weapon.writeToItem(weapon, is);
        event.getItem().setItemStack(itemStack);
        int emptySlotIndex = ((Player) event.getEntity()).getInventory().firstEmpty();
        // firstEmpty returns -1 for a full inventory; the pickup then stays cancelled and the item
        // stays on the ground, now holding the rewritten stack.
        if(emptySlotIndex < 0) return;
        ((Player) event.getEntity()).getInventory().setItem(emptySlotIndex, itemStack);
        event.getItem().getWorld().playSound(event.getItem().getLocation(), Sound.ENTITY_ITEM_PICKUP, 1.0f, 1.0f);
        event.getItem().getWorld().playSound(event.getItem().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
        event.getItem().remove();
        // Only a weapon landing in the held slot is cached and gets its boss bar, matching what a
        // hotbar switch would do.
        if(((Player) event.getEntity()).getInventory().getHeldItemSlot() == emptySlotIndex){
            event.getEntity().setMetadata("LegendGunsCache", new FixedMetadataValue(LegendGunsPlugin.getInstance(), weapon));
            weapon.showBossBar();
        }
    }
}

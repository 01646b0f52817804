/*
 * Keeps each player's "LegendGunsCache" metadata matched to the weapon in the held hotbar slot.
 * When a weapon leaves that slot, the live cached object (or one rebuilt from the item if no cache
 * exists) is disposed and its state written back onto the item. When a weapon enters the slot, it
 * is rebuilt from the item, marked used, given its boss bar and cached. Inventory clicks, hotbar
 * switches and joins all follow this order of writing back the old weapon before caching the new
 * one.
 */
package org.valtarex.bukkit.legendguns;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

public final class WeaponCacheListener implements Listener{
    private final LegendGunsPlugin plugin;
    public WeaponCacheListener(LegendGunsPlugin plugin){
        this.plugin = plugin;
    }

    // 只处理四种情况：
    // Action.PLACE_ALL Action.PICKUP_ALL Action.SWAP_WITH_CURSOR Action.HOTBAR_SWAP
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public final void onInventoryClick(InventoryClickEvent event){
        // Runs at HIGHEST priority and skips already cancelled clicks, so only moves that will
        // really happen update the cache.
        if(event.getAction().equals(InventoryAction.PLACE_ALL) || event.getAction().equals(InventoryAction.PICKUP_ALL)
                || event.getAction().equals(InventoryAction.SWAP_WITH_CURSOR) || event.getAction().equals(InventoryAction.HOTBAR_SWAP)
                ){
            if(event.getAction().equals(InventoryAction.HOTBAR_SWAP)){
                int fromSlot;
                int toSlot;
                // The two slots trade items. toSlot is the held one of them (the clicked slot unless
                // the number key is the held slot's), and fromSlot supplies its new item.
                if(event.getHotbarButton() == event.getWhoClicked().getInventory().getHeldItemSlot()){
                    fromSlot = event.getSlot();
                    toSlot = event.getHotbarButton();
                }else{
                    fromSlot = event.getHotbarButton();
                    toSlot = event.getSlot();
                }
                // Swaps that don't touch the held slot leave the cached weapon unchanged.
                if(toSlot != event.getWhoClicked().getInventory().getHeldItemSlot()) return;
                if(Weapon.isWeapon(event.getWhoClicked().getInventory().getItem(toSlot))){ // 之前在快捷栏
                    Weapon previous = null;
                    if(!event.getWhoClicked().hasMetadata("LegendGunsCache")){
                        previous = Weapon.fromItem((Player) event.getWhoClicked(), event.getWhoClicked().getInventory().getItem(toSlot));
                        if(previous == null){
                            // Abnormal item, do not pick up
                            event.getWhoClicked().getInventory().setItem(toSlot, null);
                            event.setCancelled(true);
                            return;
                        }
                    }else{
                        previous = (Weapon) event.getWhoClicked().getMetadata("LegendGunsCache").get(0).value();
                    }
                    if(previous != null){
                        // Disposed before its state is written back onto its own item.
                        previous.dispose();
                        ItemStack weapon = Weapon.writeToItem(previous, event.getWhoClicked().getInventory().getItem(toSlot));
                        event.getWhoClicked().getInventory().setItem(toSlot, weapon);
                    }
                    event.getWhoClicked().removeMetadata("LegendGunsCache", LegendGunsPlugin.getInstance());
                }
                // After the old weapon is written back, the incoming item is cached only if it is
                // a weapon.
                if(!Weapon.isWeapon(event.getClickedInventory().getItem(fromSlot))) return;
                // 之前在容器
                Weapon weapon = Weapon.fromItem((Player) event.getWhoClicked(), event.getClickedInventory().getItem(fromSlot));
                // The swap is cancelled so an unreadable weapon never reaches the held slot.
                if(weapon == null){
                    // Abnormal item, do not pick up
                    event.setCancelled(true);
                    return;
                }
                event.getWhoClicked().setMetadata("LegendGunsCache", new FixedMetadataValue(LegendGunsPlugin.getInstance(), weapon));
                // First use is recorded here, so a weapon is marked once when it first enters the
                // hand.
                if(!weapon.isUsed()) {
                    weapon.markUsed();
                }
                weapon.showBossBar();
                return;
            }
            // Outside hotbar swaps, only clicks on the held slot of the player's own inventory
            // change what is in hand.
            if(event.getClickedInventory() == null || !event.getClickedInventory().getType().equals(InventoryType.PLAYER)) {
                return;
            }
            if(event.getWhoClicked().getInventory().getHeldItemSlot() != event.getSlot()) {
                return;
            }

            // 之前在快捷栏
            if(Weapon.isWeapon(event.getCurrentItem())) {
                Weapon previous = null;
                if(!event.getWhoClicked().hasMetadata("LegendGunsCache")){
                    previous = Weapon.fromItem((Player) event.getWhoClicked(), event.getCurrentItem());
                    if(previous == null){
                        // Abnormal item, do not pick up
                        event.setCurrentItem(null);
                        event.setCancelled(true);
                        return;
                    }
                }else{
                    previous = (Weapon) event.getWhoClicked().getMetadata("LegendGunsCache").get(0).value();
                }
                if(previous != null){
                    previous.dispose();
                    ItemStack weapon = Weapon.writeToItem(previous, event.getCurrentItem());
                    event.setCurrentItem(weapon);
                }
                event.getWhoClicked().removeMetadata("LegendGunsCache", LegendGunsPlugin.getInstance());
            }
            // 之前在容器
            if(Weapon.isWeapon(event.getCursor())){
                Weapon weapon = Weapon.fromItem((Player) event.getWhoClicked(), event.getCursor());
                if(weapon == null){
                    // Abnormal item, do not pick up
                    event.setCancelled(true);
                    return;
                }
                event.getWhoClicked().setMetadata("LegendGunsCache", new FixedMetadataValue(LegendGunsPlugin.getInstance(), weapon));
                if(!weapon.isUsed()) {
                    weapon.markUsed();
                }
                weapon.showBossBar();
            }
        }else{
            // Any other kind of click on a weapon is cancelled, so weapons only move through the
            // four actions above, which keep the cache in step.
            if(Weapon.isWeapon(event.getCurrentItem())){
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public final void onSwitch(PlayerItemHeldEvent event) {
        ItemStack itemPrevious = event.getPlayer().getInventory().getItem(event.getPreviousSlot());
        ItemStack itemNew = event.getPlayer().getInventory().getItem(event.getNewSlot());
        // Only a real slot change away from a weapon writes state back; reselecting the same slot
        // leaves the cache alone.
        if (event.getPreviousSlot() != event.getNewSlot() && itemPrevious != null && !itemPrevious.getType().equals(Material.AIR) && Weapon.isWeapon(itemPrevious)) {
            Weapon previous = null;
            if(!event.getPlayer().hasMetadata("LegendGunsCache")){
                previous = Weapon.fromItem(event.getPlayer(), event.getPlayer().getInventory().getItem(event.getPreviousSlot()));
                // Without a cache the weapon is rebuilt from its item; if that fails, the item is
                // deleted and a warning logged.
                if(previous == null){
                    plugin.getLogger().warning(String.format("Failed to de-cache weapon for player <%s> since can't find the entity meta. ", event.getPlayer().getName()));
                    event.getPlayer().getInventory().setItem(event.getPreviousSlot(), null);
                }
            }else{
                previous = (Weapon) event.getPlayer().getMetadata("LegendGunsCache").get(0).value();
            }
            if(previous != null){
                // Disposed first, then its state is saved into the item in the old slot.
                previous.dispose();
                ItemStack weapon = Weapon.writeToItem(previous, itemPrevious);
                event.getPlayer().getInventory().setItem(event.getPreviousSlot(), weapon);
            }
        }
        if(itemNew != null && !itemNew.getType().equals(Material.AIR)){
            if(Weapon.isWeapon(itemNew)) {
                Weapon weapon = Weapon.fromItem(event.getPlayer(), itemNew);
                // An unreadable weapon in the new slot is deleted and nothing is cached.
                if(weapon == null) {
                    plugin.getLogger().warning(String.format("Failed to cache weapon for player <%s> since failed to de-serialize the data from item lore. ", event.getPlayer().getName()));
                    event.getPlayer().getInventory().setItem(event.getNewSlot(), null);
                    return;
                }
                if(!weapon.isUsed()) {
                    weapon.markUsed();
                }
                weapon.showBossBar();
                event.getPlayer().setMetadata("LegendGunsCache", new FixedMetadataValue(plugin, weapon));
            }else if(event.getPlayer().hasMetadata("LegendGunsCache")){
                event.getPlayer().removeMetadata("LegendGunsCache", plugin);
            }
        }else{
            if(event.getPlayer().hasMetadata("LegendGunsCache")){
                event.getPlayer().removeMetadata("LegendGunsCache", plugin);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onPlayerJoin(PlayerJoinEvent event){
        ItemStack item = event.getPlayer().getInventory().getItemInMainHand();
        if(!Weapon.isWeapon(item)) return;
        Weapon weapon = Weapon.fromItem(event.getPlayer(), item);
        if (weapon == null) {
            event.getPlayer().getInventory().setItemInMainHand(null);
            return;
        }
        event.getPlayer().setMetadata("LegendGunsCache", new FixedMetadataValue(LegendGunsPlugin.getInstance(), weapon));
        // The item is written back only when the used flag is first set, so the stored item
        // records it.
        if (!weapon.isUsed()) {
            weapon.markUsed();
            ItemStack itemStack = Weapon.writeToItem(weapon, item);
            event.getPlayer().getInventory().setItemInMainHand(itemStack);
        }
    }

}

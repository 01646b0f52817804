package org.valtarex.bukkit.legendguns.listener;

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
import org.valtarex.bukkit.legendguns.LegendGunsPlugin;
import org.valtarex.bukkit.legendguns.weapon.Weapon;

/**
 * Keeps "LegendGunsCache" matched to the weapon in the held slot: a weapon leaving it is
 * unequipped and written back; a weapon entering it is deserialized, cached and equipped.
 */
public class WeaponSwitchListener implements Listener {
   private final LegendGunsPlugin plugin;

   public WeaponSwitchListener(LegendGunsPlugin plugin) {
      this.plugin = plugin;
   }

   /**
    * HIGHEST runs after lower-priority handlers and still runs on cancelled events.
    */
   @EventHandler(priority = EventPriority.HIGHEST)
   public void onInventoryClick(InventoryClickEvent event){

      // Only these four actions move items in or out of the held slot; any other action on a
      // weapon is blocked below.
      if(event.getAction().equals(InventoryAction.PLACE_ALL) ||
              event.getAction().equals(InventoryAction.PICKUP_ALL) ||
              event.getAction().equals(InventoryAction.SWAP_WITH_CURSOR) ||
              event.getAction().equals(InventoryAction.HOTBAR_SWAP)){
         Weapon clicked, cursor;
         if(!event.getAction().equals(InventoryAction.HOTBAR_SWAP)){ //Regular click or cursor swap
            //Anywhere other than player self's inventory
            if( !event.getClickedInventory().getType().equals(InventoryType.PLAYER)) return;

            //Holding slot
            if(!(event.getWhoClicked().getInventory().getHeldItemSlot() == event.getSlot())) return; // only equipped event need to take care

            // The weapon leaving the held slot; the cached instance is preferred since it carries
            // the live state.
            if(Weapon.isItemWeapon(event.getCurrentItem())){// Uncache
               if(!event.getWhoClicked().hasMetadata("LegendGunsCache")){
                  clicked = Weapon.readFromNBT((Player) event.getWhoClicked(), event.getCurrentItem());
                  // Unreadable weapon data: the item is deleted and the click cancelled.
                  if(clicked == null){
                     event.setCurrentItem(null);
                     event.setCancelled(true);
                     return;
                  }
               }else clicked = (Weapon) event.getWhoClicked().getMetadata("LegendGunsCache").get(0).value();

               if(clicked != null){
                  clicked.onSwitchAway();
                  // onSwitchAway saves the state, so writeToNBT gives the item the final state.
                  ItemStack itemStack = event.getCurrentItem();
                  itemStack = Weapon.writeToNBT(clicked, itemStack);
                  event.setCurrentItem(itemStack);
               }
               event.getWhoClicked().removeMetadata("LegendGunsCache", LegendGunsPlugin.getInstance());
            }

            // The cursor weapon is about to enter the held slot.
            if(Weapon.isItemWeapon(event.getCursor())){// Cache
               cursor = Weapon.readFromNBT((Player) event.getWhoClicked(), event.getCursor());
               if(cursor == null){
                  event.setCancelled(true);
                  return;
               }
               event.getWhoClicked().setMetadata("LegendGunsCache", new FixedMetadataValue(LegendGunsPlugin.getInstance(), cursor));
               // onFirstUse runs once per weapon; weapons already marked used skip it.
               if(!cursor.isUsed()){ cursor.onFirstUse(); cursor.markUsed(); }
               cursor.onSwitchTo();
            }
         }else{ //HOTBAR_SWAP
            //Just get the slot of weapons
            final int hotbar, inventory; //hotbar must be held
            // When the number key is the held slot's, key 3 (button 2) over slot 20 gives hotbar 2,
            // inventory 20. Otherwise the roles swap, so the check below passes only when the
            // clicked slot is itself held.
            if(event.getHotbarButton() == event.getWhoClicked().getInventory().getHeldItemSlot()
                    ){ //Regular swap
               inventory = event.getSlot();
               hotbar = event.getHotbarButton();
            }else{
               inventory = event.getHotbarButton();
               hotbar = event.getSlot();
            }
            if(!(hotbar == event.getWhoClicked().getInventory().getHeldItemSlot())) return; // only equipped event need to take care

            // The weapon leaving the held slot is unequipped and written back before the incoming
            // one is cached.
            if(Weapon.isItemWeapon(event.getWhoClicked().getInventory().getItem(hotbar))){// Uncache
               if(!event.getWhoClicked().hasMetadata("LegendGunsCache")){
                  clicked = Weapon.readFromNBT((Player) event.getWhoClicked(), event.getWhoClicked().getInventory().getItem(hotbar));
                  if(clicked == null){
                     event.getWhoClicked().getInventory().setItem(hotbar, null);
                     event.setCancelled(true);
                     return;
                  }
               }else clicked = (Weapon) event.getWhoClicked().getMetadata("LegendGunsCache").get(0).value();

               if(clicked != null){
                  clicked.onSwitchAway();
                  ItemStack itemStack = event.getWhoClicked().getInventory().getItem(hotbar);
                  itemStack = Weapon.writeToNBT(clicked, itemStack);
                  event.getWhoClicked().getInventory().setItem(hotbar, itemStack);
               }
               event.getWhoClicked().removeMetadata("LegendGunsCache", LegendGunsPlugin.getInstance());
            }

            // The item coming from the other slot becomes the held weapon.
            if(Weapon.isItemWeapon(event.getClickedInventory().getItem(inventory))){// Cache
               cursor = Weapon.readFromNBT((Player) event.getWhoClicked(), event.getClickedInventory().getItem(inventory));
               if(cursor == null){
                  event.setCancelled(true);
                  return;
               }
               event.getWhoClicked().setMetadata("LegendGunsCache", new FixedMetadataValue(LegendGunsPlugin.getInstance(), cursor));
               if(!cursor.isUsed()){ cursor.onFirstUse(); cursor.markUsed(); }
               cursor.onSwitchTo();
            }
         }
      }else{ // No cache operations

         //Block any other interaction with weapons
         if(Weapon.isItemWeapon(event.getCurrentItem())){
            // Any other click on a weapon is cancelled so it cannot be moved around the cache.
            event.setCancelled(true);
         }
      }
   }

   @EventHandler
   public void onSwitch(PlayerItemHeldEvent event){
      // Both slots are read before the switch is applied, so previous still holds the outgoing
      // item.
      ItemStack previous = event.getPlayer().getInventory().getItem(event.getPreviousSlot());
      ItemStack current = event.getPlayer().getInventory().getItem(event.getNewSlot());

      // Switching to the same slot, or leaving an empty slot, needs no unequip.
      if(event.getPreviousSlot() != event.getNewSlot() && //Working on the same slot?
              !(previous == null || previous.getType().equals(Material.AIR)) && //Prevent empty slots
              Weapon.isItemWeapon(previous)){
         //un-equip (saving its state) and write back current player holding weapon
         Weapon weapon;
         if(!event.getPlayer().hasMetadata("LegendGunsCache")){
            weapon = Weapon.readFromNBT(event.getPlayer(),
                    event.getPlayer().getInventory().getItem(event.getPreviousSlot()));
            if(weapon == null){
               plugin.getLogger().warning(String.format(
                       "Failed to de-cache weapon for player <%s> since can't find the entity meta. ",
                       event.getPlayer().getName()));
               // An undeserializable weapon is removed from the slot being left.
               event.getPlayer().getInventory().setItem(event.getPreviousSlot(), null);
            }
         }else weapon = (Weapon) event.getPlayer().getMetadata("LegendGunsCache").get(0).value();
         if(weapon != null){
            weapon.onSwitchAway();
            previous = Weapon.writeToNBT(weapon, previous);
            event.getPlayer().getInventory().setItem(event.getPreviousSlot(), previous);
         }
      }

      // The newly held item decides whether the cache is set or cleared.
      if(!(current == null || current.getType().equals(Material.AIR))){
         //Save current weapon to cache
         if(Weapon.isItemWeapon(current)){
            Weapon weapon = Weapon.readFromNBT(event.getPlayer(), current);
            if(weapon != null){
               if(!weapon.isUsed()){ weapon.onFirstUse(); weapon.markUsed(); }
               weapon.onSwitchTo();
               event.getPlayer().setMetadata("LegendGunsCache",
                       new FixedMetadataValue(plugin, weapon));
            }else{
               plugin.getLogger().warning(String.format(
                       "Failed to cache weapon for player <%s> since failed to de-serialize the data from item lore. ",
                       event.getPlayer().getName()));
               // A weapon that cannot be deserialized is removed from the new slot instead of
               // being held uncached.
               event.getPlayer().getInventory().setItem(event.getNewSlot(), null);
            }
         }else{
            //Un-cache old weapon
            if(event.getPlayer().hasMetadata("LegendGunsCache"))
               event.getPlayer().removeMetadata("LegendGunsCache", plugin);
         }
      }else{
         //Un-cache old weapon
         if(event.getPlayer().hasMetadata("LegendGunsCache"))
            event.getPlayer().removeMetadata("LegendGunsCache", plugin);
      }
   }

   /**
    * Only the main-hand item is cached on join; LOW runs before most other handlers.
    */
   @EventHandler(priority = EventPriority.LOW)
   public void onPlayerJoin(PlayerJoinEvent event){
      ItemStack current = event.getPlayer().getInventory().getItemInMainHand();
      if(!Weapon.isItemWeapon(current)) return;

      Weapon weapon = Weapon.readFromNBT(event.getPlayer(), current);
      if(weapon == null){
         // Unreadable weapon data empties the main hand.
         event.getPlayer().getInventory().setItemInMainHand(null);
      }else{
         event.getPlayer().setMetadata("LegendGunsCache", new FixedMetadataValue(LegendGunsPlugin.getInstance(), weapon));
         if(!weapon.isUsed()){
            weapon.onFirstUse();
            weapon.markUsed();
            // A first use is written back to the item so later reads see it as used.
            current = Weapon.writeToNBT(weapon, current);
            event.getPlayer().getInventory().setItemInMainHand(current);
         }
      }
   }
}

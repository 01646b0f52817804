/*
 * Routes player input to the weapon cached in the player's "LegendGunsCache" metadata and keeps
 * that cache in step with drops and pickups. A click made with a cached weapon in hand is
 * cancelled and passed to onLeftClick or onRightClick. Dropping the held weapon writes its live
 * state into the dropped stack and clears the cache. Weapon pickups are always cancelled and
 * replaced by a manual insert that re-caches and equips the weapon if it lands in the held slot.
 */
package org.valtarex.bukkit.legendguns.listener;

import org.bukkit.Location;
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
import org.valtarex.bukkit.legendguns.LegendGunsPlugin;
import org.valtarex.bukkit.legendguns.weapon.Weapon;

public class InteractionListener implements Listener {

   private final LegendGunsPlugin plugin;

   public InteractionListener(LegendGunsPlugin plugin) {
      this.plugin = plugin;
   }

   @EventHandler
   public void onMouseAction(PlayerInteractEvent event){
      // Players with no cached weapon keep normal interaction.
      if(!event.getPlayer().hasMetadata("LegendGunsCache")) return;

      // A cache left over after the weapon has left the hand is cleared here, and the click goes
      // ahead uncancelled.
      if(!Weapon.isItemWeapon(event.getPlayer().getInventory().getItemInMainHand())){
         //Un-cache
         event.getPlayer().removeMetadata("LegendGunsCache", LegendGunsPlugin.getInstance());
         return;
      }
      Weapon weapon = (Weapon) event.getPlayer().getMetadata("LegendGunsCache").get(0).value();

      //Cancel any block interaction
      event.setCancelled(true);

      // Actions other than left and right clicks match neither branch but stay cancelled.
      if(event.getAction().equals(Action.LEFT_CLICK_AIR) || event.getAction().equals(Action.LEFT_CLICK_BLOCK)){
         weapon.onLeftClick();
      }else if(event.getAction().equals(Action.RIGHT_CLICK_AIR) || event.getAction().equals(Action.RIGHT_CLICK_BLOCK)){
         weapon.onRightClick();
      }
   }

   @EventHandler
   public void onPressQ(PlayerDropItemEvent event){
      if(!event.getPlayer().hasMetadata("LegendGunsCache")) return;

      // Only the held weapon itself is handled. A non-weapon drops as usual, and so does any item
      // dropped while a weapon is still in hand, since it came from elsewhere in the inventory.
      if(!Weapon.isItemWeapon(event.getItemDrop().getItemStack()) ||
              Weapon.isItemWeapon(event.getPlayer().getInventory().getItemInMainHand())){
         return;
      }

      // The cached weapon is taken to be the dropped one, because the hand no longer holds a
      // weapon.
      Weapon weapon = (Weapon) event.getPlayer().getMetadata("LegendGunsCache").get(0).value();
      Location location = event.getItemDrop().getLocation();
      ItemStack itemStack = event.getItemDrop().getItemStack();

      // Writing the live state into the dropped stack lets readFromNBT rebuild the same weapon
      // when the item is picked up again.
      itemStack = Weapon.writeToNBT(weapon, itemStack);
      event.getItemDrop().setItemStack(itemStack);
      event.getPlayer().removeMetadata("LegendGunsCache", plugin);
      //Clean bossbar
      LegendGunsPlugin.getInstance().getBossBarManager().get(event.getPlayer()).setVisible(false);
   }

   @EventHandler
   public void onPickedUp(EntityPickupItemEvent event){
      if(!Weapon.isItemWeapon(event.getItem().getItemStack())) return;


      if(!Player.class.isAssignableFrom(event.getEntity().getClass())){
         //Prevent other entities from picking up weapon
         event.setCancelled(true);
         return;
      }
      // The normal pickup is cancelled so the stack can be serialized again and placed by hand.
      event.setCancelled(true);
      ItemStack itemStack = event.getItem().getItemStack();
      Weapon weapon = Weapon.readFromNBT((Player) event.getEntity(), itemStack);
      // An item that cannot be read back into a weapon is deleted from the world instead of being
      // left on the ground.
      if(weapon == null){
         event.getItem().remove();
         plugin.getLogger().warning("Error when picking up weapon! ");
         return;
      }
      Location location = event.getItem().getLocation();

      //Make sure data is saved to item also serialize it
      itemStack = Weapon.writeToNBT(weapon, itemStack);
      event.getItem().setItemStack(itemStack);

      //Add it to inventory
      int slot = ((Player) event.getEntity()).getInventory().firstEmpty();
      // When the inventory is full, firstEmpty returns -1 and the item stays on the ground holding
      // the rewritten stack.
      if(slot >= 0){
         ((Player) event.getEntity()).getInventory().setItem(slot, itemStack);
         event.getItem().getWorld().playSound(event.getItem().getLocation(), Sound.ENTITY_ITEM_PICKUP, 1, 1);
         event.getItem().getWorld().playSound(event.getItem().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
         event.getItem().remove();

         //Hold this item? Cache it
         if(((Player) event.getEntity()).getInventory().getHeldItemSlot() == slot){
            // Filling the held slot does not change the selected slot, so caching and onSwitchTo
            // must happen here.
            event.getEntity().setMetadata("LegendGunsCache",
                    new FixedMetadataValue(LegendGunsPlugin.getInstance(), weapon));
            weapon.onSwitchTo();
         }
      }
   }

}

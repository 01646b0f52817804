/*
 * Keeps each player's "LegendGunsCache" metadata, the live Weapon object for the item in the held
 * hotbar slot, in step with inventory clicks, hotbar changes and joins. When a weapon leaves the
 * held slot, its state comes from the cache, or is read from the item if no cache exists.
 * onSwitchAway then runs, the state is written back into the item with Weapon.writeToNBT, and the
 * cache is removed. When a weapon enters the held slot, it is read from the item and cached. It
 * gets onFirstUse and markUsed if not yet used, then onSwitchTo. WeaponListener reads this same
 * cache, so it should exist only while a weapon is held.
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
import org.valtarex.bukkit.legendguns.weapon.Weapon;

public final class WeaponInventoryListener implements Listener
{
    /**
     * Used as the metadata owner and for logging in onSwitch.
     */
    private final LegendGunsPlugin plugin;

    public WeaponInventoryListener(LegendGunsPlugin plugin)
    {
        this.plugin = plugin;
    }

    /**
     * 客户端操作事件
     */
    @EventHandler(
            priority = EventPriority.HIGHEST,
            ignoreCancelled = true
            )
    public final void onInventoryClick(InventoryClickEvent event)
    {
        // Only these four whole-stack moves are tracked. Any other action on a weapon item falls
        // to the else branch and is cancelled, so a weapon stack can never be split or moved by
        // those actions.
        if(event.getAction().equals(InventoryAction.PLACE_ALL) || event.getAction().equals(InventoryAction.PICKUP_ALL) 
        		|| event.getAction().equals(InventoryAction.SWAP_WITH_CURSOR) || event.getAction().equals(InventoryAction.HOTBAR_SWAP))
            // Move
        {
            Weapon weapon;
            // Cursor actions: the clicked slot's current item leaves and the cursor item takes its
            // place.
            if(!event.getAction().equals(InventoryAction.HOTBAR_SWAP))
            {
                // Only a click on the player's own inventory at the index of the held hotbar slot
                // changes what is in hand; every other slot returns untouched.
                if(event.getClickedInventory() == null || !event.getClickedInventory().getType().equals(InventoryType.PLAYER) || event.getWhoClicked().getInventory().getHeldItemSlot() != event.getSlot())
                    return; // No need to care move other items
                if(Weapon.isItemWeapon(event.getCurrentItem())) // fetch current weapon
                {
                    // With no cache, the weapon state is read from the item itself. An item that
                    // can't be read is deleted and the click cancelled.
                    if(!event.getWhoClicked().hasMetadata("LegendGunsCache"))
                    {
                        weapon = Weapon.readFromNBT((Player) event.getWhoClicked(), event.getCurrentItem());
                        if(weapon == null)
                        {
                            // Failed to read from nbt.
                            event.setCurrentItem(null);
                            event.setCancelled(true);
                            return;
                        }
                    }else
                        weapon = (Weapon)event.getWhoClicked().getMetadata("LegendGunsCache").get(0).value();
                    if(weapon != null) // store the weapon state back into the clicked item
                    {
                        // onSwitchAway runs before writeToNBT, so anything it changes is saved
                        // into the item.
                        weapon.onSwitchAway();
                        event.setCurrentItem(Weapon.writeToNBT(weapon, event.getCurrentItem()));
                    }
                    // Removed here so no cache is left behind if the cursor item turns out not to
                    // be a weapon.
                    event.getWhoClicked().removeMetadata("LegendGunsCache", LegendGunsPlugin.getInstance()); // deattach
                }
                if(!Weapon.isItemWeapon(event.getCursor()))
                    return; // not weapon. ignore. and no need to check
                // The incoming weapon is always read fresh from its item, never from the cache. If
                // reading fails, the click is cancelled and the item stays on the cursor.
                weapon = Weapon.readFromNBT((Player) event.getWhoClicked(), event.getCursor());
                if(weapon == null)
                {
                    event.setCancelled(true);
                    return;
                }
                event.getWhoClicked().setMetadata("LegendGunsCache", new FixedMetadataValue(LegendGunsPlugin.getInstance(), weapon));
                // The used flag makes onFirstUse fire only once for a given weapon state.
                if(!weapon.isUsed())
                {
                    weapon.onFirstUse();
                    weapon.markUsed();
                }
                weapon.onSwitchTo();
            }else
            {
                // The two slots trade items. fillSlot is the held one of them (the clicked slot
                // unless the number key is the held slot's), and weaponSlot supplies its new item.
                int weaponSlot;
                int fillSlot;
                // Example with held slot 0: hovering slot 0 and pressing key 3 (button 2) gives
                // weaponSlot 2 and fillSlot 0. Hovering slot 20 and pressing key 1 (button 0, the
                // held one) gives weaponSlot 20 and fillSlot 0.
                if(event.getHotbarButton() != event.getWhoClicked().getInventory().getHeldItemSlot())
                {
                    weaponSlot = event.getHotbarButton();
                    fillSlot = event.getSlot();
                }else
                {
                    weaponSlot = event.getSlot();
                    fillSlot = event.getHotbarButton();
                }
                // Example: held slot 0, hovering slot 5 and pressing key 3 gives fillSlot 5. The
                // held slot is not involved, so nothing is done.
                if(fillSlot != event.getWhoClicked().getInventory().getHeldItemSlot())
                    return;
                // The item now in fillSlot is about to leave the held slot, so its state is saved
                // as in the cursor case above.
                if(Weapon.isItemWeapon(event.getWhoClicked().getInventory().getItem(fillSlot)))
                {
                    if(!event.getWhoClicked().hasMetadata("LegendGunsCache"))
                    {
                        weapon = Weapon.readFromNBT((Player) event.getWhoClicked(), event.getWhoClicked().getInventory().getItem(fillSlot));
                        if(weapon == null)
                        {
                            event.getWhoClicked().getInventory().setItem(fillSlot, null);
                            event.setCancelled(true);
                            return;
                        }
                    }else
                        weapon = (Weapon)event.getWhoClicked().getMetadata("LegendGunsCache").get(0).value();
                    if(weapon != null)
                    {
                        weapon.onSwitchAway();
                        ItemStack weaponItem = Weapon.writeToNBT(weapon, event.getWhoClicked().getInventory().getItem(fillSlot));
                        event.getWhoClicked().getInventory().setItem(fillSlot, weaponItem);
                    }
                    event.getWhoClicked().removeMetadata("LegendGunsCache", LegendGunsPlugin.getInstance());
                }
                // The weaponSlot item will occupy the held slot after the swap, so it becomes the
                // cached weapon.
                if(Weapon.isItemWeapon(event.getClickedInventory().getItem(weaponSlot)))
                {
                    weapon = Weapon.readFromNBT((Player) event.getWhoClicked(), event.getClickedInventory().getItem(weaponSlot));
                    if(weapon == null)
                    {
                        event.setCancelled(true);
                        return;
                    }
                    event.getWhoClicked().setMetadata("LegendGunsCache", new FixedMetadataValue(LegendGunsPlugin.getInstance(), weapon));
                    if(!weapon.isUsed())
                    {
                        weapon.onFirstUse();
                        weapon.markUsed();
                    }
                    weapon.onSwitchTo();
                }
            }
        }else
            // Click
        {
            // Any other click on a weapon item is refused; clicks on other items pass through.
            if(Weapon.isItemWeapon(event.getCurrentItem()))
                event.setCancelled(true);
            return;
        }
    }

    /**
     * 服务端操作事件
     */
    @EventHandler(
            priority = EventPriority.HIGHEST,
            ignoreCancelled = true
            )
    public final void onSwitch(PlayerItemHeldEvent event)
    {
        // Both items are read before the slot change, while they still sit in their old slots.
        ItemStack previous = event.getPlayer().getInventory().getItem(event.getPreviousSlot());
        ItemStack next = event.getPlayer().getInventory().getItem(event.getNewSlot());
        Weapon weapon;

        // Nothing is saved when the slot doesn't change or the old item is empty or not a weapon.
        if(event.getPreviousSlot() != event.getNewSlot() && previous != null && !previous.getType().equals(Material.AIR) && Weapon.isItemWeapon(previous))
        {
            if(!event.getPlayer().hasMetadata("LegendGunsCache"))
            {
                weapon = Weapon.readFromNBT(event.getPlayer(), event.getPlayer().getInventory().getItem(event.getPreviousSlot()));
                if(weapon == null)
                {
                    // The unreadable item is removed from the old slot and no state is written
                    // back.
                    plugin.getLogger().warning(String.format("Failed to de-cache weapon for player <%s> since can't find the entity meta. ", event.getPlayer().getName()));
                    event.getPlayer().getInventory().setItem(event.getPreviousSlot(), null);
                }
            }else
                weapon = (Weapon)event.getPlayer().getMetadata("LegendGunsCache").get(0).value();
            if(weapon != null)
            {
                weapon.onSwitchAway();
                ItemStack weaponItem = Weapon.writeToNBT(weapon, previous);
                event.getPlayer().getInventory().setItem(event.getPreviousSlot(), weaponItem);
            }
        }

        // An empty new slot means nothing is held, so any cache is dropped.
        if(next == null || next.getType().equals(Material.AIR))
        {
            if(event.getPlayer().hasMetadata("LegendGunsCache"))
                event.getPlayer().removeMetadata("LegendGunsCache", plugin);
            return;
        }else if(Weapon.isItemWeapon(next))
        {
            // A weapon entering the hand is read fresh, prepared with onFirstUse once and
            // onSwitchTo, and only then cached. An unreadable item is logged and deleted.
            weapon = Weapon.readFromNBT(event.getPlayer(), next);
            if(weapon == null)
            {
                plugin.getLogger().warning(String.format("Failed to cache weapon for player <%s> since failed to de-serialize the data from item lore. ", event.getPlayer().getName()));
                event.getPlayer().getInventory().setItem(event.getNewSlot(), null);
                return;
            }
            if(!weapon.isUsed())
            {
                weapon.onFirstUse();
                weapon.markUsed();
            }
            weapon.onSwitchTo();
            event.getPlayer().setMetadata("LegendGunsCache", new FixedMetadataValue(plugin, weapon));
        }else if(event.getPlayer().hasMetadata("LegendGunsCache"))
        {
            event.getPlayer().removeMetadata("LegendGunsCache", plugin);
        }
    }

    @EventHandler(
            priority = EventPriority.MONITOR,
            ignoreCancelled = true
            )
    public final void onPlayerJoin(PlayerJoinEvent event)
    {
        // The cache is in-memory player metadata, so on join it is rebuilt from the state stored
        // in the held item.
        ItemStack itemHand = event.getPlayer().getInventory().getItemInMainHand();
        if(!Weapon.isItemWeapon(itemHand))
            return;
        Weapon weapon = Weapon.readFromNBT(event.getPlayer(), itemHand);
        if(weapon == null)
        {
            event.getPlayer().getInventory().setItemInMainHand(null);
            return;
        }
        event.getPlayer().setMetadata("LegendGunsCache", new FixedMetadataValue(LegendGunsPlugin.getInstance(), weapon));
        // The item is rewritten only on first use, so the used mark gets into the item right away.
        // An already used item holds its state already.
        if(!weapon.isUsed())
        {
            weapon.onFirstUse();
            weapon.markUsed();
            ItemStack cachedItem = Weapon.writeToNBT(weapon, itemHand);
            event.getPlayer().getInventory().setItemInMainHand(cachedItem);
        }
    }
}

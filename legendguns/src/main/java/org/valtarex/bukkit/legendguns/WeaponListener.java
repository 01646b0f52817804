/*
 * Routes player input on a held weapon to the Weapon cached in "LegendGunsCache" metadata. Left
 * and right clicks go to onLeftClick and onRightClick. Q and F go through onPressQ and onPressF,
 * whose result decides whether the weapon may leave the hand. When it does, its state is written
 * back into the item with writeToNBT, the cache is removed, and the player's boss bar is hidden.
 * Weapon pick-ups are always cancelled and the item is instead placed into the inventory here,
 * with its state refreshed first.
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
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.valtarex.bukkit.legendguns.weapon.Weapon;

public final class WeaponListener implements Listener
{
    private final LegendGunsPlugin plugin;

    public WeaponListener(LegendGunsPlugin plugin)
    {
        this.plugin = plugin;
    }

    /**
     * 左键和右键
     */
    @EventHandler
    public final void onMouseAction(PlayerInteractEvent event)
    {
        // Players without a cached weapon are ignored, so only a weapon already set up by the
        // switch handlers reacts to clicks.
        if(!event.getPlayer().hasMetadata("LegendGunsCache"))
            return;
        if(event.getAction() == Action.PHYSICAL)
            return;
        // A cache whose main-hand item is no longer a weapon is stale, so it is dropped and the
        // click ignored.
        if(!Weapon.isItemWeapon(event.getPlayer().getInventory().getItemInMainHand()))
        {
            event.getPlayer().removeMetadata("LegendGunsCache", LegendGunsPlugin.getInstance());
            return;
        }
        Weapon weapon = (Weapon)event.getPlayer().getMetadata("LegendGunsCache").get(0).value();
        // PHYSICAL actions were already excluded, so each remaining action is a left or a right
        // click.
        if(event.getAction().equals(Action.LEFT_CLICK_AIR) || event.getAction().equals(Action.LEFT_CLICK_BLOCK))
            weapon.onLeftClick();
        else
        if(event.getAction().equals(Action.RIGHT_CLICK_AIR) || event.getAction().equals(Action.RIGHT_CLICK_BLOCK))
            weapon.onRightClick();
    }

    /**
     * 按Q键,丢弃
     */
    @EventHandler
    public final void onPressQ(PlayerDropItemEvent event)
    {
        if(!event.getPlayer().hasMetadata("LegendGunsCache"))
            return;
        // Only the held weapon itself is handled. A non-weapon drops as usual, and so does any item
        // dropped while a weapon is still in hand, since it came from elsewhere in the inventory.
        if(!Weapon.isItemWeapon(event.getItemDrop().getItemStack()) || Weapon.isItemWeapon(event.getPlayer().getInventory().getItemInMainHand()))
        {
            return;
        }
        Weapon weapon = (Weapon)event.getPlayer().getMetadata("LegendGunsCache").get(0).value();
        // onPressQ decides whether the weapon may be thrown. If not, the drop is cancelled and the
        // weapon stays in hand.
        boolean canThrow = weapon.onPressQ();
        if(canThrow)
        {
            // onDropped gets the ground location, then the state goes into the dropped stack so a
            // later pick-up reads it back.
            weapon.onDropped(event.getItemDrop().getLocation());
            ItemStack cachedItem = Weapon.writeToNBT(weapon, event.getItemDrop().getItemStack());
            event.getItemDrop().setItemStack(cachedItem);
            event.getPlayer().removeMetadata("LegendGunsCache", plugin);
            LegendGunsPlugin.getInstance().getBossBarManager().get(event.getPlayer()).setVisible(false);
        }else
        {
            event.setCancelled(true);
        }
    }

    /**
     * 按F
     */
    @EventHandler
    public final void onPressF(PlayerSwapHandItemsEvent event)
    {
        // The finally block runs even after the early returns. Example: with no cache, and a
        // weapon in the off hand, pressing F still reaches it, and the weapon now moving into the
        // main hand gets cached.
        try
        {
            if(!event.getPlayer().hasMetadata("LegendGunsCache"))
                return;
            // The item going to the off hand is the old main-hand item. If it isn't a weapon, the
            // swap is cancelled, so the finally block does nothing further.
            if(!Weapon.isItemWeapon(event.getOffHandItem()))
            {
                event.setMainHandItem(null);
                event.setCancelled(true);
                return;
            }
            Weapon weapon = (Weapon)event.getPlayer().getMetadata("LegendGunsCache").get(0).value();
            // onPressF decides whether the weapon may leave the main hand. A refusal cancels the
            // swap.
            boolean canThrow = weapon.onPressF();
            if(canThrow)
            {
                weapon.onSwitchAway();
                event.setOffHandItem(Weapon.writeToNBT(weapon, event.getOffHandItem()));
                event.getPlayer().removeMetadata("LegendGunsCache", plugin);
                LegendGunsPlugin.getInstance().getBossBarManager().get(event.getPlayer()).setVisible(false);
            }else
            {
                event.setCancelled(true);
            }
        }finally
        {
            // A cancelled swap leaves both hands as they were, so there is nothing new in hand to
            // cache.
            if(event.isCancelled())
                return;
            // The item arriving in the main hand is read from its stored state, then switched to
            // and cached as the held weapon.
            if(Weapon.isItemWeapon(event.getMainHandItem()))
            {
                Weapon weapon = Weapon.readFromNBT(event.getPlayer(), event.getMainHandItem());
                if(weapon == null)
                    return;
                if(!weapon.isUsed())
                    weapon.onFirstUse();
                ItemStack cachedItem = event.getMainHandItem();
                Weapon.writeToNBT(weapon, cachedItem);
                event.setMainHandItem(cachedItem);
                weapon.onSwitchTo();
                event.getPlayer().setMetadata("LegendGunsCache", new FixedMetadataValue(LegendGunsPlugin.getInstance(), weapon));
            }
        }
    }

    /**
     * 捡起物品
     */
    @EventHandler
    public final void onPickedUp(EntityPickupItemEvent event)
    {
        if(!Weapon.isItemWeapon(event.getItem().getItemStack()))
            return;
        // Entities that aren't players may never pick up weapon items.
        if(!Player.class.isAssignableFrom(event.getEntity().getClass()))
        {
            event.setCancelled(true);
            return;
        }
        // Player pick-ups are cancelled too, so the item can be placed by hand after its state is
        // refreshed.
        event.setCancelled(true);
        ItemStack pickedItem = event.getItem().getItemStack();
        Weapon pickedWeapon = Weapon.readFromNBT((Player)event.getEntity(), pickedItem);
        if(pickedWeapon == null)
        {
            event.getItem().remove();
            plugin.getLogger().warning("Error when picking up weapon! ");
            return;
        }
        pickedWeapon.onPickedUp(event.getItem().getLocation());
        if(!pickedWeapon.isUsed())
            pickedWeapon.onFirstUse();
        pickedItem = Weapon.writeToNBT(pickedWeapon, pickedItem);

        // The ground item gets the refreshed state first. If firstEmpty returns -1 (full
        // inventory), it stays on the ground in that state.
        event.getItem().setItemStack(pickedItem);
        int emptySlot = ((Player)event.getEntity()).getInventory().firstEmpty();
        if(emptySlot < 0)
            return;
        ((Player)event.getEntity()).getInventory().setItem(emptySlot, pickedItem);
        // The cancelled pick-up makes no sound of its own, so pick-up sounds are played here.
        event.getItem().getWorld().playSound(event.getItem().getLocation(), Sound.ENTITY_ITEM_PICKUP, 1.0F, 1F);
        event.getItem().getWorld().playSound(event.getItem().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0F, 1F);
        event.getItem().remove();
        // If the weapon landed in the held slot, no held-item change fires, so it is cached and
        // switched to here.
        if(((Player)event.getEntity()).getInventory().getHeldItemSlot() == emptySlot)
        {
            event.getEntity().setMetadata("LegendGunsCache", new FixedMetadataValue(LegendGunsPlugin.getInstance(), pickedWeapon));
            pickedWeapon.onSwitchTo();
        }
    }

}

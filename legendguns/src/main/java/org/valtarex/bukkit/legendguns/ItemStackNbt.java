/*
 * Roots an NbtTag chain in an item stack and rejects a null item: getTag reads the tag through a
 * native copy of the stored item, and setTag builds a native copy, sets the tag on it and replaces
 * the stored item with its Bukkit mirror.
 */
package org.valtarex.bukkit.legendguns;

import org.bukkit.inventory.ItemStack;

public final class ItemStackNbt extends NbtTag {

    public ItemStack item;

    public ItemStackNbt(final ItemStack item) {
        super(null, null);
        if (item == null) {
            throw new NullPointerException("ItemStack can't be null!");
        }
        this.item = item.clone();
    }

    @Override
    protected final Object getTag() {
        return NbtUtil.getTag(NbtOperation.ITEMSTACK_NMSCOPY.run(null, this.item));
    }

    @Override
    protected final void setTag(final Object tag) {
        final Object nmsItem = NbtOperation.ITEMSTACK_NMSCOPY.run(null, this.item);
        NbtOperation.ITEMSTACK_SET_TAG.run(nmsItem, tag);
        this.item = (ItemStack) NbtOperation.ITEMSTACK_BUKKITMIRROR.run(null, nmsItem);
    }
}

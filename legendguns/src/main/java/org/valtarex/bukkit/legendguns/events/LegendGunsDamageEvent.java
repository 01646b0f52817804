/*
 * Carries one pending bullet hit, with its shooter, target, damage and both knockback settings, to
 * listeners, which may change any of them and set a DamageResult. Normal reads the result after
 * firing the event: NOT_SET falls back to a vanilla EntityDamageByEntityEvent with the base
 * damage, DENIED skips the target, and ALLOWED applies the damage and knockback left on this
 * event.
 */
package org.valtarex.bukkit.legendguns.events;

import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class LegendGunsDamageEvent extends Event {

    private static final HandlerList handlerList = new HandlerList();

    /**
     * Stays NOT_SET unless a listener calls setResult or sets a damage of zero or less.
     */
    private DamageResult result = DamageResult.NOT_SET;
    private final Entity source;
    private final Damageable target;
    private double damage;

    private boolean knockbackEnabled;
    private double knockback;
    /**
     * Whether the random per-axis push is applied; spreadKnockback is the upper bound of that push
     * on each axis.
     */
    private boolean spreadKnockbacnEnabled;
    private double spreadKnockback;

    /**
     *
     * @param governor The entity responsible for the damage.
     * @param damageable The entity who gets damaged.
     */
    public LegendGunsDamageEvent(Entity governor, Damageable damageable, double damage, boolean knockbackEnabled, double knockback, boolean spreadKnockbacnEnabled, double spreadKnockback) {
        this.source = governor;
        this.target = damageable;
        this.damage = damage;
        this.knockbackEnabled = knockbackEnabled;
        this.knockback = knockback;
        this.spreadKnockbacnEnabled = spreadKnockbacnEnabled;
        this.spreadKnockback = spreadKnockback;}

    public boolean isKnockbackEnabled() {
        return knockbackEnabled;}

    public boolean isSpreadKnockbacnEnabled() {
        return spreadKnockbacnEnabled;}

    public void setKnockbackEnabled(boolean knockbackEnabled) {
        this.knockbackEnabled = knockbackEnabled;}

    public void setSpreadKnockbacnEnabled(boolean spreadKnockbacnEnabled) {
        this.spreadKnockbacnEnabled = spreadKnockbacnEnabled;    }

    public double getKnockback() {
        return knockback;    }

    public void setKnockback(double knockback) {
        this.knockback = knockback;    }

    public double getSpreadKnockback() {
        return spreadKnockback;    }

    public void setSpreadKnockback(double spreadKnockback) {
        this.spreadKnockback = spreadKnockback;    }

    public DamageResult getResult() {
        return result;
    }

    public void setResult(DamageResult result) {
        this.result = result;
    }

    public double getDamage() {
        return damage;
    }

    /**
     * A value of zero or less also marks the hit DENIED, so lowering damage to 0 cancels it;
     * raising the damage again later does not undo that result.
     */
    public void setDamage(double damage) {
        this.damage = damage;
        if (this.damage <= 0.0) {
            this.result = DamageResult.DENIED;}
    }

    public Entity getSource() {
        return source;
    }

    public Damageable getTarget() {
        return target;
    }

    @Override
    public HandlerList getHandlers() {
        return handlerList;
    }

    /**
     * Static counterpart of getHandlers, which Bukkit looks up when listeners register for this
     * event; both return the same list.
     */
    public static HandlerList getHandlerList() {
        return handlerList;
    }

    public enum DamageResult {

        NOT_SET,
        ALLOWED,
        DENIED
    }

}

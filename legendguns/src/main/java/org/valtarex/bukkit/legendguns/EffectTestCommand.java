/*
 * Toggles an admin test mode that binds one named effect to every launched projectile. Given a
 * name, the command checks it against the effect manager, registers this object as an event
 * listener if no name was active, and stores the name. Without arguments it clears the name and
 * unregisters. While a name is set, onShootArrow binds it to each projectile launch event, from
 * any shooter.
 */
package org.valtarex.bukkit.legendguns;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileLaunchEvent;

public final class EffectTestCommand implements CommandExecutor, Listener {
    private LegendGunsPlugin plugin;
    private String testEffectName;

    public EffectTestCommand(LegendGunsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {
        // Either the admin permission or the command-specific permission is enough.
        if (!commandSender.hasPermission("legendguns.admin") && !commandSender.hasPermission("legendguns.command.effect-test-mode")) {
            commandSender.sendMessage("§cNo permission! ");
            return true;
        }

        if (args.length == 0) {
            commandSender.sendMessage("§cProjectile effect debug mode disabled, use ");
            commandSender.sendMessage("§c§l/effect-test-mode <name> §cto enable. ");

            this.testEffectName = null;
            // Removes all of this listener's handlers, so onShootArrow stops firing until a name
            // is set again.
            HandlerList.unregisterAll(this);
        } else {
            // The name is checked before any state changes, so an unknown name leaves the current
            // mode as it was.
            if (!this.plugin.getEffectManager().hasEffect(args[0])) {
                commandSender.sendMessage(String.format("§cFailed to find effect <%s>! ", args[0]));
                return true;
            }

            // Registering only when no name is active keeps the listener registered once;
            // switching to another name just replaces the field.
            if (this.testEffectName == null) {
                this.plugin.getServer().getPluginManager().registerEvents(this, this.plugin);
            }

            this.testEffectName = args[0];

            commandSender.sendMessage(String.format("§6Now effect test mode enabled for effect <%s>. ", this.testEffectName));
        }

        return true;
    }

    @EventHandler
    public final void onShootArrow(ProjectileLaunchEvent event) {
        // ProjectileLaunchEvent fires for every projectile, so each one launched while the mode is
        // on gets the effect.
        this.plugin.getEffectManager().bindEffect(this.testEffectName, event.getEntity());
    }
}

/*
 * Handles the weapon give command and its tab completion. onCommand checks the argument count,
 * then permission, then looks up the target among online players. It then asks the weapon manager
 * to give the named weapon and reports the result to the target player, not to the sender. Tab
 * completion offers player names for the first argument and weapon-name matches for the second.
 */
package org.valtarex.bukkit.legendguns;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class GiveWeaponCommand implements CommandBinder {
    private final LegendGunsPlugin plugin;

    public GiveWeaponCommand(LegendGunsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The argument count is checked before permission, so anyone who gets the count wrong sees
        // the usage line.
        if (args.length != 2) {
            sender.sendMessage("/wgive <player> <weapon name>");
            return true;
        }

        if (!sender.hasPermission("legendguns.admin") && !sender.hasPermission("legendguns.command.wgive")) {
            sender.sendMessage("No permissions lmao! ");
            return true;
        }

        // Returns null when no online player matches the name.
        Player targetPlayer = this.plugin.getServer().getPlayer(args[0]);
        if (targetPlayer == null) {
            sender.sendMessage(String.format("can not find player %s", args[0]));
            return true;
        }

        boolean success = this.plugin.getWeaponManager().giveWeapon(targetPlayer, args[1]);
        // The success or failure message goes to the receiving player; the sender gets no
        // confirmation.
        targetPlayer.sendMessage(String.format("§bGive weapon %s! ", (success ? "success" : "failed")));

        return true;
    }

    @Override
    public final List onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Senders without permission get no suggestions and a message on each completion attempt.
        if (!sender.hasPermission("legendguns.admin") && !sender.hasPermission("legendguns.command.wgive")) {
            sender.sendMessage("No permissions lmao! ");
            return Collections.emptyList();
        }

        if (args.length == 1) {
            // default behaviour - list all online players
            return null;
        }

        if (args.length == 2) {
            String name = args[1];
            // Completes the second argument from the weapon manager's search on the partial text
            // typed so far.
            return LegendGunsPlugin.getInstance().getWeaponManager().search(name);
        }

        return Collections.emptyList();
    }
}

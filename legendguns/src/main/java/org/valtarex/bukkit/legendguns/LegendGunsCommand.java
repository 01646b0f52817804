/*
 * Handles the admin command: it checks the sender, then sends the first two arguments to reloads
 * of the effect, magazine and weapon managers. Each reload passes null, so the manager reads again
 * from the folder it was last given in onEnable. Every path returns true, so Bukkit never prints
 * the command's usage text; this code sends its own help and error lines instead. Tab completion
 * offers the word reload, then the four reload types.
 */
package org.valtarex.bukkit.legendguns;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.RemoteConsoleCommandSender;

public final class LegendGunsCommand implements CommandBinder {
    private final LegendGunsPlugin plugin;

    public LegendGunsCommand(LegendGunsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // console and remote console need no permission; players need legendguns.admin
        if (!ConsoleCommandSender.class.isAssignableFrom(sender.getClass())
                && !RemoteConsoleCommandSender.class.isAssignableFrom(sender.getClass())
                && !sender.hasPermission("legendguns.admin")) {
            sender.sendMessage("§cNo permission! ");
            return true;
        }

        // No arguments prints only the help header and usage line, with no other action.
        if (args.length <= 0) {
            sender.sendMessage("§7====§6[ §e§lLegendGuns §6]§7====");
            sender.sendMessage("§b/lguns reload <all/weapons/mags/effects> §7- §aReload configurations. ");

            return true;
        }

        // matched by prefix, so "rel", "reload" and "relo" all work
        if (args[0].startsWith("rel")) {
            // With only "reload" and no type, the usage line is sent and nothing is reloaded.
            if (args.length < 2) {
                sender.sendMessage("§b/lguns reload <all/weapons/mags/effects> §7- §aReload stuffs. ");

                return true;
            }

            // the type is matched by its first letter in either case, e.g. "A", "all" or
            // "anything"; "all" reloads effects, then magazines, then weapons
            if (args[1].startsWith("a") || args[1].startsWith("A")) {
                // Same order as onEnable. Each null call reuses the folder from that manager's
                // previous read.
                this.plugin.getEffectManager().readEffects(null);
                this.plugin.getMagazineManager().readMagazineTypes(null);
                this.plugin.getWeaponManager().readWeapons(null);

                sender.sendMessage("§aDone! ");

                return true;
            } else if (args[1].startsWith("W") || args[1].startsWith("w")) {
                // Only weapons are read again, so a weapon that names an effect file added since
                // the last effects read plays nothing for it until effects are also reloaded.
                this.plugin.getWeaponManager().readWeapons(null);

                sender.sendMessage("§aDone! ");

                return true;
            } else if (args[1].startsWith("M") || args[1].startsWith("m")) {
                this.plugin.getMagazineManager().readMagazineTypes(null);

                sender.sendMessage("§aDone! ");

                return true;
            } else if (args[1].startsWith("E") || args[1].startsWith("e")) {
                this.plugin.getEffectManager().readEffects(null);

                sender.sendMessage("§aDone! ");

                return true;
            }

            // any other first letter reloads nothing
            sender.sendMessage("§cType not recognised! ");
            sender.sendMessage("§b/lguns reload <all/weapons/mags/effects>");

            return true;
        }

        // Reached when the first argument does not start with "rel", such as "help".
        sender.sendMessage("§cSub-command not recognised! ");

        return true;
    }

    @Override
    public final List onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        // unlike onCommand, completion has no console exemption
        if (!sender.hasPermission("legendguns.admin")) {
            return Collections.emptyList();
        }

        if (args.length == 1) {
            return Arrays.asList("reload");
        }

        // completion needs the exact word reload, although onCommand accepts any "rel" prefix
        if (args.length == 2 && args[0].equalsIgnoreCase("reload")) {
            // Each of these four words starts with a letter that one of onCommand's first-letter
            // branches matches.
            return Arrays.asList("all", "weapons", "magazines", "effects");
        }

        return Collections.emptyList();
    }
}

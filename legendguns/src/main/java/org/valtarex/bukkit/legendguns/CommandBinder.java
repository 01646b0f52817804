/*
 * Lets one object serve as both a command's executor and its tab completer, attached to a
 * PluginCommand in a single bind call.
 */
package org.valtarex.bukkit.legendguns;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;

public interface CommandBinder extends CommandExecutor, TabCompleter {
    default void bind(PluginCommand cmd) {
        cmd.setExecutor(this);
        cmd.setTabCompleter(this);
    }
}

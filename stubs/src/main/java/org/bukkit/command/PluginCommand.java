// Stand-in (stubs/) for Bukkit's PluginCommand: a plugin.yml command with its executor and completer.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, Plugin owner) {
        super(name);
        this.usage = usage;
        this.owner = owner;
    }

    public Plugin getPlugin() {
        return owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit's PluginCommand uses the owning plugin as its executor by default, and it first
        // checks that the plugin is enabled and that the sender has the command's permission.
        if (executor == null) {
            return false;
        }
        boolean success = executor.onCommand(sender, this, label, args);
        if (!success && usage != null && !usage.isEmpty()) {
            for (String line : usage.replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return success;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? null : completer.onTabComplete(sender, this, alias, args);
    }
}

// Stand-in (stubs/) for Bukkit's TabCompleter; null asks for the default completion (player names).
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}

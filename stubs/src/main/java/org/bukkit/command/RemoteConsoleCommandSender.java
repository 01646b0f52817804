// Stand-in (stubs/) for Bukkit's RemoteConsoleCommandSender.
package org.bukkit.command;

public interface RemoteConsoleCommandSender extends CommandSender {
}

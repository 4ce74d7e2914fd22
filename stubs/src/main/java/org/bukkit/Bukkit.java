// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package org.bukkit;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    /**
     * This replaces any earlier server; Bukkit refuses a second one.
     */
    public static void setServer(Server running) { server = running; }
    public static Server getServer() { return server; }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static List<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static CommandSender getConsoleSender() { return server.getConsoleSender(); }

    /** Runs a line as typed; a vanilla command the stand-in lacks is only logged. */
    public static boolean dispatchCommand(CommandSender sender, String line) {
        if (!server.execute(sender, line)) server.getLogger().info("Console ran: /" + line);
        return true;
    }

    public static void shutdown() { server.shutdown(); }
}

// Stand-in for the Paper API, written from RedOut's calls for the stand-in server (see README); not Paper's code.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {

    void sendMessage(Component message);

    boolean hasPermission(String permission);
}

// Stand-in for the Paper API, written from RedOut's calls for the stand-in server (see README); not Paper's code.
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

public interface CommandSourceStack {

    CommandSender getSender();
}

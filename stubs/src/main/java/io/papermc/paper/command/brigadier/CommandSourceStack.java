// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

public interface CommandSourceStack {

    CommandSender getSender();
}

// Stand-in for the Paper API, written from RedOut's calls for the stand-in server (see README); not Paper's code.
package io.papermc.paper.command.brigadier;

import java.util.Collection;

public interface BasicCommand {

    void execute(CommandSourceStack source, String[] args);

    Collection<String> suggest(CommandSourceStack source, String[] args);
}

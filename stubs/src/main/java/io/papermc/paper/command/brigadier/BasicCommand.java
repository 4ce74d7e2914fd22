// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package io.papermc.paper.command.brigadier;

import java.util.Collection;

public interface BasicCommand {

    void execute(CommandSourceStack source, String[] args);

    /**
     * Abstract here; Paper's default suggests nothing.
     */
    Collection<String> suggest(CommandSourceStack source, String[] args);
}

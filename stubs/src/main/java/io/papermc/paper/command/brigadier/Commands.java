// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package io.papermc.paper.command.brigadier;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The commands registered by label; the server looks a typed line's first word up here. */
public class Commands {

    private final Map<String, BasicCommand> commands = new HashMap<>();

    public void register(String label, String description, BasicCommand command) {
        // The description is ignored in this stub; Paper keeps it for help.
        commands.put(label.toLowerCase(Locale.ROOT), command);
    }

    public BasicCommand get(String label) { return commands.get(label.toLowerCase(Locale.ROOT)); }
}

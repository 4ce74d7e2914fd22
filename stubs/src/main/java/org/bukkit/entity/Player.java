// Stand-in for the Paper API (see README), written from RedOut's calls; not Paper's code.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {

    private final String name;
    private final Set<String> permissions;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<>();

    public Player(String name, Set<String> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    public String getName() { return name; }
    public PlayerInventory getInventory() { return inventory; }

    /** The messages this player was sent, as plain text. */
    public List<String> getMessages() { return messages; }

    @Override
    public void sendMessage(Component message) {
        messages.add(PlainTextComponentSerializer.plainText().serialize(message));
    }

    /**
     * Only the given set counts; Bukkit players also get default and operator permissions.
     */
    @Override
    public boolean hasPermission(String permission) { return permissions.contains(permission); }
}

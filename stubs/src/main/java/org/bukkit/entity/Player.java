// Stands in for Bukkit's Player: an online player, who holds no permission.
package org.bukkit.entity;

import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    public String kickMessage;
    private final String name;
    private final UUID uuid;
    // The server's online players, by lower-case name
    private final Map<String, Player> online;

    public Player(String name, UUID uuid, Map<String, Player> online) {
        super(name + ": ", false);
        this.name = name;
        this.uuid = uuid;
        this.online = online;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    /**
     * Fires no kick or quit event, unlike Bukkit.
     */
    public void kickPlayer(String message) {
        kickMessage = message;
        online.remove(name.toLowerCase());
        System.out.println(name + " was kicked: " + message);
    }
}

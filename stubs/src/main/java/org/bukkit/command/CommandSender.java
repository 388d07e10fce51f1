// Stands in for Bukkit's CommandSender: the console or a player; prints and keeps what it is sent.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class CommandSender {
    public final List<String> messages = new ArrayList<>();
    private final String prefix;
    private final boolean op;

    public CommandSender(String prefix, boolean op) {
        this.prefix = prefix;
        this.op = op;
    }

    public void sendMessage(String message) {
        // Colour codes left out
        String text = message.replaceAll("\u00a7.", "");
        messages.add(text);
        System.out.println(prefix + text);
    }

    public boolean hasPermission(String permission) {
        // The permission name is ignored, so op alone decides.
        return op;
    }
}

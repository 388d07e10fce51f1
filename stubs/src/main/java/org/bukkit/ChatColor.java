// Stands in for Bukkit's ChatColor: the colour codes that chat text carries.
package org.bukkit;

public enum ChatColor {
    /**
     * Only five of Bukkit's colours.
     */
    RED('c'), YELLOW('e'), GREEN('a'), GRAY('7'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}

package com.example.silentban;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * SilentBan Plugin for Minecraft
 * 
 * This plugin allows admins to silently ban players, which means the banned player
 * will be kicked with a generic error message when trying to connect. Players without
 * permission to see the ban list will not know who is silently banned.
 * 
 * Features:
 * - Permission-based access to silent ban commands
 * - Configurable kick message
 * - Works for both online and offline players
 * - Persists across server restarts
 */
public class SilentBan extends JavaPlugin implements Listener {

    // File to store banned player data
    private File bannedPlayersFile;
    // Configuration object for banned players
    private FileConfiguration bannedPlayersConfig;
    // Message to display when a silently banned player tries to join
    private String kickMessage;

    /**
     * Called when the plugin is enabled.
     * Initializes configuration, registers commands and event listeners,
     * and creates necessary files if they don't exist.
     */
    @Override
    public void onEnable() {
        // Create default config if it doesn't exist
        saveDefaultConfig();

        // Create plugin folder if it doesn't exist
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }

        // Create the banned players file if it doesn't exist
        bannedPlayersFile = new File(getDataFolder(), "bannedplayers.yml");
        // An existing file is never overwritten. It is seeded with the two sections only when it
        // is missing.
        if (!bannedPlayersFile.exists()) {
            try {
                bannedPlayersFile.createNewFile();
                // Initialize the banned players list
                FileConfiguration defaultConfig = new YamlConfiguration();
                defaultConfig.set("banned-players", new ArrayList<>());
                // Set up ban-reasons section with a default structure
                defaultConfig.set("ban-reasons", new YamlConfiguration());
                defaultConfig.save(bannedPlayersFile);
            } catch (IOException e) {
                // Enabling continues after this error. getStringList returns an empty list for a
                // missing key, so no one is treated as banned.
                getLogger().log(Level.SEVERE, "Could not create bannedplayers.yml", e);
            }
        }

        // Load the banned players configuration
        bannedPlayersConfig = YamlConfiguration.loadConfiguration(bannedPlayersFile);

        // Load kick message from config
        kickMessage = getConfig().getString("kick-message", "There's been an error in your connection. Please try again later.");

        // Register event listeners for player login
        getServer().getPluginManager().registerEvents(this, this);

        // Register commands
        registerCommand("sban", new SilentBanCommand());
        registerCommand("sunban", new SilentUnbanCommand());
        registerCommand("sbanlist", new SilentBanListCommand());

        getLogger().info("SilentBan has been enabled!");
    }

    /**
     * Helper method to register commands and handle null references
     * 
     * @param commandName The name of the command to register
     * @param executor The command executor to handle the command
     */
    private void registerCommand(String commandName, CommandExecutor executor) {
        // getCommand returns null for a name not declared in plugin.yml. That command is then left
        // without a handler instead of stopping the enable.
        PluginCommand command = getCommand(commandName);
        if (command != null) {
            command.setExecutor(executor);
        } else {
            getLogger().warning("Could not register command: " + commandName);
        }
    }

    /**
     * Called when the plugin is disabled.
     * Saves the banned players data to ensure persistence across server restarts.
     */
    @Override
    public void onDisable() {
        // Save the banned players file when plugin is disabled
        saveBannedPlayersConfig();
        getLogger().info("SilentBan has been disabled!");
    }

    /**
     * Command to silently ban a player.
     * When a player is silently banned, they will be kicked with a generic error message
     * and will not be able to log in again until unbanned.
     * 
     * Permission: silentban.ban
     * Usage: /sban <player> [reason]
     */
    private class SilentBanCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
            // Check permission
            if (!sender.hasPermission("silentban.ban")) {
                sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
                return true;
            }

            // Check arguments
            if (args.length < 1) {
                sender.sendMessage(ChatColor.RED + "Usage: /sban <player> [reason]");
                return true;
            }

            String targetPlayerName = args[0];
            // Everything after the first argument, spaces kept, is the reason. For "/sban Steve
            // griefing spawn" the join gives "Steve griefing spawn", and substring(6) leaves
            // "griefing spawn".
            String reason = args.length > 1 ? String.join(" ", args).substring(args[0].length() + 1) : "No reason specified";

            // Get the player and their UUID
            Player targetPlayer = getServer().getPlayer(targetPlayerName);
            UUID targetUUID = null;
            String actualName = targetPlayerName;

            if (targetPlayer != null) {
                // Player is online, get their UUID
                targetUUID = targetPlayer.getUniqueId();
                actualName = targetPlayer.getName(); // Get properly capitalized name
            } else {
                // Player is offline, fall back to a name-based ban
                sender.sendMessage(ChatColor.YELLOW + "Warning: Player not online. Using name-based ban instead of UUID.");
            }

            // Add player to banned list
            List<String> bannedPlayers = bannedPlayersConfig.getStringList("banned-players");

            // Use UUID if available, otherwise use name
            String banKey;
            // Entry is either "uuid:name" or "name:lowercasename"
            String fullEntry;

            if (targetUUID != null) {
                // A UUID entry also keeps the display name so the list can show it. Login matches
                // only the UUID prefix, so a later name change does not lift the ban.
                fullEntry = targetUUID.toString() + ":" + actualName;
                banKey = targetUUID.toString();
            } else {
                // Name bans are stored in lowercase because the login check and the unban check
                // both lowercase the player name before comparing.
                fullEntry = "name:" + actualName.toLowerCase(); // Store as lowercase for case-insensitive matching
                banKey = "name:" + actualName.toLowerCase();
            }

            // Add the entry if it doesn't exist
            if (!bannedPlayers.contains(fullEntry)) {
                bannedPlayers.add(fullEntry);
            }

            // Update the config
            bannedPlayersConfig.set("banned-players", bannedPlayers);

            // Replace dots with underscores in the ban key
            // Bukkit's config system uses dots as path separators, so we can't have dots in keys
            String configSafeBanKey = banKey.replace(".", "_");
            // A reason is kept per key, so banning the same player again replaces the earlier
            // reason.
            bannedPlayersConfig.set("ban-reasons." + configSafeBanKey, reason);

            // The file is written on every ban so the ban survives a crash. Saving at disable
            // alone would not cover that.
            saveBannedPlayersConfig();

            // If player is online, kick them
            if (targetPlayer != null) {
                // The player is kicked only after the ban is saved. The login check then refuses
                // any reconnect.
                targetPlayer.kickPlayer(kickMessage);
            }

            sender.sendMessage(ChatColor.GREEN + "Player " + actualName + " has been silently banned. Reason: " + reason);
            return true;
        }
    }

    /**
     * Command to remove a silent ban from a player.
     * After unbanning, the player will be able to join the server again.
     * 
     * Permission: silentban.unban
     * Usage: /sunban <player>
     */
    private class SilentUnbanCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
            // Check permission
            if (!sender.hasPermission("silentban.unban")) {
                sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
                return true;
            }

            // Check arguments
            if (args.length < 1) {
                sender.sendMessage(ChatColor.RED + "Usage: /sunban <player>");
                return true;
            }

            String targetPlayerName = args[0];

            // Remove player from banned list
            List<String> bannedPlayers = bannedPlayersConfig.getStringList("banned-players");
            List<String> newBannedPlayers = new ArrayList<>();

            // Filter out the player to unban
            boolean playerFound = false;
            String banKeyToRemove = null;

            // Any entry whose text ends in ":" plus the typed name is dropped, whether it is a
            // UUID entry or a name entry. A UUID entry can only be removed by the name stored with
            // it at ban time, so a renamed player needs the old name.
            for (String entry : bannedPlayers) {
                // Case-insensitive comparison for name entries
                if (entry.toLowerCase().endsWith(":" + targetPlayerName.toLowerCase()) || 
                    entry.toLowerCase().equals("name:" + targetPlayerName.toLowerCase())) {
                    playerFound = true;
                    // Store the ban key to remove from reasons
                    String[] parts = entry.split(":");
                    // For name entries the key is rebuilt from the typed name in lowercase. This
                    // equals the stored key because the match above compared lowercase text.
                    if (parts[0].equals("name")) {
                        banKeyToRemove = "name:" + targetPlayerName.toLowerCase();
                    } else {
                        // For UUID entries the key is the text before the first colon, which is
                        // the same key the ban command used under ban-reasons.
                        banKeyToRemove = parts[0];
                    }
                } else {
                    newBannedPlayers.add(entry);
                }
            }

            // When nothing matched, the config is not changed or saved.
            if (!playerFound) {
                sender.sendMessage(ChatColor.RED + "Player " + targetPlayerName + " is not silently banned.");
                return true;
            }

            // Update the config
            bannedPlayersConfig.set("banned-players", newBannedPlayers);

            // Remove the ban reason if we found the key
            if (banKeyToRemove != null) {
                // Replace dots with underscores in the ban key
                String configSafeBanKey = banKeyToRemove.replace(".", "_");
                // Setting a path to null removes it from the section, so no empty reason is left
                // behind.
                bannedPlayersConfig.set("ban-reasons." + configSafeBanKey, null);
            }

            saveBannedPlayersConfig();

            sender.sendMessage(ChatColor.GREEN + "Player " + targetPlayerName + " has been silently unbanned.");
            return true;
        }
    }

    /**
     * Command to list all silently banned players.
     * Only players with the appropriate permission can view this list.
     * Players without permission will not know who is silently banned.
     * 
     * Permission: silentban.list
     * Usage: /sbanlist
     */
    private class SilentBanListCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
            // Check permission
            if (!sender.hasPermission("silentban.list")) {
                sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
                return true;
            }

            List<String> bannedPlayers = bannedPlayersConfig.getStringList("banned-players");

            if (bannedPlayers.isEmpty()) {
                sender.sendMessage(ChatColor.YELLOW + "There are no silently banned players.");
                return true;
            }

            sender.sendMessage(ChatColor.YELLOW + "Silently banned players (" + bannedPlayers.size() + "):");

            for (String entry : bannedPlayers) {
                // Extract player name from entry (format: "uuid:name" or "name:playername")
                String playerName;
                String banKey;

                if (entry.startsWith("name:")) {
                    // Name-only entry
                    playerName = entry.substring(5); // Remove "name:" prefix
                    banKey = entry;
                } else {
                    // UUID:name entry
                    String[] parts = entry.split(":");
                    // An entry with no colon yields a single part, and the UUID text itself is
                    // shown as the name.
                    playerName = parts.length > 1 ? parts[1] : parts[0]; // Fallback to UUID if no name
                    banKey = parts[0]; // UUID is used for banKey
                }

                // Replace dots with underscores in the ban key
                // This ensures we can find the reason even if the key contains dots
                String configSafeBanKey = banKey.replace(".", "_");

                // A ban whose reason key is missing, or whose key was written with dots, falls
                // back to this text.
                String reason = bannedPlayersConfig.getString("ban-reasons." + configSafeBanKey, "No reason specified");
                sender.sendMessage(ChatColor.GRAY + "- " + ChatColor.WHITE + playerName + ChatColor.GRAY + " (Reason: " + ChatColor.WHITE + reason + ChatColor.GRAY + ")");
            }

            return true;
        }
    }

    /**
     * Event handler for player login attempts.
     * This method checks if a player is silently banned and kicks them if they are.
     * The player will be kicked with a generic error message without revealing they're banned.
     * 
     * Supports both UUID and name-based bans for complete coverage of both online and offline players.
     * 
     * @param event The PlayerLoginEvent that contains information about the login attempt
     */
    @EventHandler
    public void onPlayerLogin(PlayerLoginEvent event) {
        Player player = event.getPlayer();
        String playerName = player.getName();
        UUID playerUUID = player.getUniqueId();
        // The list is read from the in-memory config on every login. Bans and unbans from the
        // commands apply at once, without a reload.
        List<String> bannedPlayers = bannedPlayersConfig.getStringList("banned-players");

        // Check if player is in banned list (either by UUID:name or just name)
        for (String entry : bannedPlayers) {
            // Match by UUID in the UUID:name format, whatever name was stored with it
            if (entry.startsWith(playerUUID.toString() + ":") || 
                // Or match by name-only format (for cases where player wasn't online during ban)
                entry.toLowerCase().equals("name:" + playerName.toLowerCase())) {
                // Kick with a generic message
                event.disallow(PlayerLoginEvent.Result.KICK_OTHER, kickMessage);

                // Log the kick if enabled in config
                if (getConfig().getBoolean("log-to-console", true)) {
                    // If log-to-console is absent from config.yml, this line defaults to logging.
                    getLogger().info("Blocked login attempt by silently banned player: " + playerName);
                }

                // One refusal is enough, so the remaining entries are not checked.
                break;
            }
        }
    }

    /**
     * Helper method to save the banned players configuration to file.
     * This ensures that all changes to the banned players list are persisted.
     */
    private void saveBannedPlayersConfig() {
        try {
            // The whole config is written back on each save, including both the list and the
            // reasons.
            bannedPlayersConfig.save(bannedPlayersFile);
        } catch (IOException e) {
            getLogger().severe("Could not save banned players file!");
            // A failed save is only logged, so changes made since the last good save remain in
            // memory only.
            e.printStackTrace();
        }
    }
}

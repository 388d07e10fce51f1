/*
 * Checks the SilentBan plug-in end to end: start() builds a Server on a fresh temporary plugins
 * folder and loads the compiled classes, so each test begins with an empty data folder. Plain
 * lines given to server.run act as the console, which holds every permission, while "as <name>"
 * lines act as an online player, who holds none. Results are read from the console's kept
 * messages, from Player fields, from the login events that server.join returns and from the
 * plug-in's YAML files.
 */
package com.example.silentban;

import static org.bukkit.event.player.PlayerLoginEvent.Result.ALLOWED;
import static org.bukkit.event.player.PlayerLoginEvent.Result.KICK_OTHER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives SilentBan through the stand-in server, which loads target/classes as it loads a jar.
 */
class SilentBanTest {
    /**
     * Must equal the kick message in the shipped config.yml; the first test checks the copied file
     * for it, and refused logins are compared against it.
     */
    private static final String KICK = "There's been an error in your connection. Please try again later.";
    private static final String NO_PERMISSION = "You don't have permission to use this command.";

    @TempDir
    File pluginsFolder;
    private Server server;
    private JavaPlugin plugin;

    @BeforeEach
    void start() throws Exception {
        server = new Server(pluginsFolder);
        plugin = server.load(new File("target/classes"));
    }

    private File data(String name) {
        // Server.load names the data folder after the name in plugin.yml, so this path holds only
        // while that name is SilentBan.
        return new File(pluginsFolder, "SilentBan/" + name);
    }

    private List<String> console(int last) {
        List<String> messages = server.console.messages;
        // Holds only what is sent to the console sender, not the server's printed join or kick
        // lines; asking for more lines than exist throws IndexOutOfBoundsException.
        return messages.subList(messages.size() - last, messages.size());
    }

    private String bans() throws Exception {
        return Files.readString(data("bannedplayers.yml").toPath());
    }

    @Test
    void startCreatesItsFilesAndRegistersCommands() throws Exception {
        assertTrue(Files.readString(data("config.yml").toPath()).contains(KICK));
        assertTrue(data("bannedplayers.yml").exists());
        server.run("sbanlist");
        assertEquals(List.of("There are no silently banned players."), console(1));
    }

    @Test
    void banKicksOnlinePlayersAndBansOthersByNameInAnyCase() throws Exception {
        Player alex = server.join("Alex", null).getPlayer();
        server.run("sban alex");
        assertEquals(KICK, alex.kickMessage);
        // Kicking removes the player from the online map, so a lookup by name now finds nobody.
        assertNull(server.getPlayer("Alex"));
        assertEquals(KICK_OTHER, server.join("Alex", null).getResult());

        server.run("sban Steve griefing");
        assertEquals(List.of("Warning: Player not online. Using name-based ban instead of UUID.",
                "Player Steve has been silently banned. Reason: griefing"), console(2));
        assertEquals(KICK_OTHER, server.join("STEVE", null).getResult());

        server.run("sban");
        assertEquals(List.of("Usage: /sban <player> [reason]"), console(1));
    }

    @Test
    void unbanRemovesEntryAndReason() throws Exception {
        server.run("sban Steve griefing");
        server.run("sunban steve");
        assertFalse(bans().contains("steve"));
        assertEquals(ALLOWED, server.join("Steve", null).getResult());

        server.run("sunban Nobody");
        assertEquals(List.of("Player Nobody is not silently banned."), console(1));
    }

    @Test
    void listShowsEachBanWithItsReason() throws Exception {
        server.join("Alex", null);
        server.run("sban Alex");
        server.run("sban Steve griefing");
        server.run("sbanlist");
        // A ban made while the player was online lists the name used at join, and a ban made
        // offline lists it lower-cased, which is why the output reads Alex but steve.
        assertEquals(List.of("Silently banned players (2):", "- Alex (Reason: No reason specified)",
                "- steve (Reason: griefing)"), console(3));
    }

    @Test
    void loginIsRefusedByUuidUnderAnyNameAndLoggedUnlessTurnedOff() throws Exception {
        UUID uuid = server.join("Alex", null).getPlayer().getUniqueId();
        server.run("sban Alex");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        plugin.getLogger().addHandler(handler);

        // With a null uuid, join gave Alex the uuid derived from "OfflinePlayer:Alex", so reusing
        // that uuid under another name must still be refused.
        assertEquals(KICK_OTHER, server.join("Alexander", uuid).getResult());
        plugin.getConfig().set("log-to-console", false);
        assertEquals(KICK, server.join("Alexander", uuid).getKickMessage());
        // StreamHandler buffers its output, so without this flush the stream could still be empty
        // when it is counted.
        handler.flush();
        plugin.getLogger().removeHandler(handler);
        // Splitting on the line gives one more piece than it has occurrences, so one logged
        // attempt gives two pieces; the second attempt, made after log-to-console was set false on
        // the live config, must not have been logged.
        assertEquals(1, log.toString().split("Blocked login attempt by silently banned player: Alexander").length - 1);

        assertEquals(ALLOWED, server.join("Bob", null).getResult());
    }

    @Test
    void playersWithoutPermissionLearnNothingAndChangeNothing() throws Exception {
        server.run("sban Steve griefing");
        String before = bans();
        server.join("Alex", null);
        for (String command : List.of("sban Bob", "sunban Steve", "sbanlist")) {
            server.run("as Alex " + command);
        }
        // Player keeps every message sent to it, so each of the three commands must answer with
        // the refusal alone.
        assertEquals(List.of(NO_PERMISSION, NO_PERMISSION, NO_PERMISSION), server.getPlayer("Alex").messages);
        assertEquals(before, bans());
    }

    @Test
    void bansReasonsAndEditedKickMessageHoldAfterRestart() throws Exception {
        server.run("sban Steve griefing");
        // Stopping runs each plug-in's onDisable before the config is rewritten, so nothing the
        // plug-in saves on disable can undo the edit.
        server.stop();
        Files.writeString(data("config.yml").toPath(), "kick-message: Timed out.\n");

        // start() replaces server and plugin but keeps pluginsFolder, which stays the same
        // temporary folder for the whole test.
        start();
        server.run("sbanlist");
        assertEquals(List.of("- steve (Reason: griefing)"), console(1));
        assertEquals("Timed out.", server.join("steve", null).getKickMessage());
    }
}

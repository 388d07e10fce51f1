// Stands in for a Minecraft server: loads the plug-ins in ./plugins, then takes console lines
// (<command> [args], join <name> [uuid], as <name> <command> [args], stop).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    // The console holds every permission
    public final CommandSender console = new CommandSender("", true);
    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    // Online players, by lower-case name
    private final Map<String, Player> players = new HashMap<>();

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s [%3$s] %5$s%6$s%n");
        Server server = new Server(new File("plugins"));
        for (File jar : server.pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"))) {
            server.load(jar);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.equals("stop")) {
            server.run(line);
        }
        server.stop();
    }

    // Loads a plug-in's jar, or a classes folder holding plugin.yml, and enables it
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        Map<String, PluginCommand> own = new HashMap<>();
        for (String command : ((Map<String, Object>) description.get("commands")).keySet()) {
            own.put(command, new PluginCommand());
        }
        commands.putAll(own);
        plugin.init(name, new File(pluginsFolder, name), this, own);
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void run(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 ? UUID.fromString(words[2]) : null);
            case "as" -> dispatch(getPlayer(words[1]), Arrays.copyOfRange(words, 2, words.length));
            default -> dispatch(console, words);
        }
    }

    private void dispatch(CommandSender sender, String[] words) {
        // Commands are found here only by their exact name; Bukkit also matches aliases and
        // ignores case.
        PluginCommand command = commands.get(words[0]);
        if (command == null) {
            System.out.println("Unknown command: " + words[0]);
        } else {
            // The executor's boolean is dropped here, and no permission from plugin.yml is tested
            // first; Bukkit does both, sending the usage line when the executor returns false.
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    // Without a uuid, the player gets the one an offline-mode server derives from the name
    public PlayerLoginEvent join(String name, UUID uuid) throws Exception {
        if (uuid == null) {
            uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }
        PlayerLoginEvent event = new PlayerLoginEvent(new Player(name, uuid, players));
        pluginManager.callEvent(event);
        if (event.getResult() == PlayerLoginEvent.Result.ALLOWED) {
            players.put(name.toLowerCase(), event.getPlayer());
            System.out.println(name + " joined the game");
        } else {
            System.out.println(name + " was refused: " + event.getKickMessage());
        }
        return event;
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
    }

    /**
     * Only an exact name, in any case, finds a player here; Bukkit's getPlayer also falls back to
     * an online player whose name starts with the given text.
     */
    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}

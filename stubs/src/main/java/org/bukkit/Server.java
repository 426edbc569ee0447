// Stand-in of the server API for this project: a plain host that loads a plug-in, runs its
// commands, events and scheduled tasks for online players, and ticks on demand.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File pluginsFolder;
    private final World world                   = new World();
    private final PluginManager pluginManager   = new PluginManager();
    private final BukkitScheduler scheduler     = new BukkitScheduler();
    private final List<JavaPlugin> plugins      = new ArrayList<>();
    private final List<Player> players          = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        // Each new Server simply replaces the one Bukkit hands out, whereas Bukkit.setServer
        // throws once a server is set.
        Bukkit.server = this;
    }

    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File jarOrFolder) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] { jarOrFolder.toURI().toURL() },
                    Server.class.getClassLoader());
            Map<String, Object> yml;
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                yml = new Yaml().load(in);
            }
            PluginDescriptionFile description = new PluginDescriptionFile(
                    (String) yml.get("name"), String.valueOf(yml.get("version")));
            Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>)
                    yml.getOrDefault("commands", Collections.emptyMap());
            declared.forEach((name, props) -> commands.put(name.toLowerCase(), new PluginCommand(
                    props == null ? "/" + name : String.valueOf(props.getOrDefault("usage", "/" + name)))));
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader)
                    .getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(pluginsFolder, description.getName()), loader);
            plugins.add(plugin);
            plugin.onEnable();
            return plugin;
        } catch (Exception e) {
            throw new IllegalStateException("Could not load " + jarOrFolder, e);
        }
    }

    public void disablePlugins() {
        // Only onDisable is called; Bukkit's plug-in manager also cancels the plug-in's scheduled
        // tasks and unregisters its listeners.
        plugins.forEach(JavaPlugin::onDisable);
    }

    public Player addPlayer(String name) {
        Player player = new Player(name, new Location(world, 0, 64, 0));
        players.add(player);
        return player;
    }

    public CommandSender getConsoleSender() {
        return System.out::println;
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (!command.getExecutor().onCommand(sender, command, words[0], args)) {
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        // With no completer this gives an empty list, and a null from the completer is passed on;
        // Bukkit's PluginCommand instead falls back to matching online player names.
        if (command == null || command.getTabCompleter() == null) return Collections.emptyList();
        return command.getTabCompleter().onTabComplete(sender, command, words[0],
                Arrays.copyOfRange(words, 1, words.length));
    }

    public void tick(int ticks) {
        scheduler.tick(ticks);
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
    public PluginManager getPluginManager()            { return pluginManager; }
    public BukkitScheduler getScheduler()              { return scheduler; }
    public List<Player> getOnlinePlayers()             { return players; }

    /**
     * The start: loads the plug-in jar named by args[0] into ./plugins, and runs each line of
     * standard input as a command typed by the player "player".
     */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        server.loadPlugin(new File(args[0]));
        Player player = server.addPlayer("player");
        player.addPermission("itemlimit.use");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            int seen = player.getMessages().size();
            server.dispatchCommand(player, line.startsWith("/") ? line.substring(1) : line);
            player.getMessages().subList(seen, player.getMessages().size()).forEach(System.out::println);
            System.out.println("Open inventory: " + player.getOpenInventory().getTitle());
        }
        server.disablePlugins();
    }
}

// Stand-in of the server API for this project: the base of a plug-in, with its description, data
// folder, config.yml and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private URLClassLoader loader;
    private FileConfiguration config;

    /** Host side: called by Server.loadPlugin before onEnable. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, URLClassLoader loader) {
        this.server      = server;
        this.description = description;
        this.dataFolder  = dataFolder;
        this.loader      = loader;
    }

    public void onEnable()  {}
    public void onDisable() {}

    public Server getServer()                     { return server;      }
    public PluginDescriptionFile getDescription() { return description; }
    public File getDataFolder()                   { return dataFolder;  }
    public Logger getLogger()                     { return Logger.getLogger(description.getName()); }
    public PluginCommand getCommand(String name)  { return server.getPluginCommand(name); }

    /** Copies config.yml from the plug-in's own jar when the data folder has none. */
    public void saveDefaultConfig() {
        File file = configFile();
        if (file.exists()) return;
        // Without config.yml in the jar, findResource gives null and this throws
        // NullPointerException; Bukkit throws IllegalArgumentException.
        try (InputStream in = loader.findResource("config.yml").openStream()) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        try {
            // Bukkit also sets the jar's config.yml as defaults here; this stub does not, so
            // absent paths give the caller's default.
            config = FileConfiguration.load(configFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }
}

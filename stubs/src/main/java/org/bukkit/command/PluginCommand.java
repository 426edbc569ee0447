// Stand-in of the server API for this project: a plug-in's command with its executor and completer.
package org.bukkit.command;

public class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String usage) {
        super(usage);
    }

    public void setExecutor(CommandExecutor executor)   { this.executor  = executor;  }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
    public CommandExecutor getExecutor()                { return executor;  }
    public TabCompleter getTabCompleter()               { return completer; }
}

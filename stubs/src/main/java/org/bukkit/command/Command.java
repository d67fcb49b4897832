/* Stand-in for the Paper/Spigot server API: a command with a name, aliases and a permission. */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private final List<String> aliases;
    private String permission;
    private CommandMap map;

    protected Command(String name, String description, String usage, List<String> aliases) {
        this.name = name; this.aliases = new ArrayList<>(aliases);
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) { return List.of(); }

    public String getName() { return name; }
    public List<String> getAliases() { return aliases; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }

    /** Binds the command to a map; false if it is bound to another one. */
    public boolean register(CommandMap commandMap) {
        if (map != null && map != commandMap) return false;
        map = commandMap;
        return true;
    }

    public boolean unregister(CommandMap commandMap) {
        if (map != commandMap) return false;
        map = null;
        return true;
    }
}

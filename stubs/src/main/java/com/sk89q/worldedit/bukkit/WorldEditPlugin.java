// Stand-in for the WorldEdit plug-in (com.sk89q.worldedit.bukkit.WorldEditPlugin), written for bcBow's stand-in server.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.bukkit.selections.CuboidSelection;
import com.sk89q.worldedit.bukkit.selections.Selection;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps one cuboid selection per player, in memory. A player sets its corners with the commands
 * pos1 and pos2 (each takes the player's block position); the selection exists once both are set.
 */
public class WorldEditPlugin extends JavaPlugin {

    private final Map<UUID, Location> pos1 = new HashMap<>();
    private final Map<UUID, Location> pos2 = new HashMap<>();

    /** The player's selection, or null when a corner is missing. */
    public Selection getSelection(Player player) {
        Location a = pos1.get(player.getUniqueId());
        Location b = pos2.get(player.getUniqueId());
        if (a == null || b == null) {
            return null;
        }
        return new CuboidSelection(a.getWorld(), a, b);
    }

    /** Replaces the player's selection by the given one's corners. */
    public void setSelection(Player player, Selection selection) {
        pos1.put(player.getUniqueId(), selection.getMinimumPoint());
        pos2.put(player.getUniqueId(), selection.getMaximumPoint());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only players can select positions.");
            return true;
        }
        Player p = (Player) sender;
        boolean first = command.getName().equalsIgnoreCase("pos1");
        Location l = p.getLocation();
        Location corner = new Location(l.getWorld(), l.getBlockX(), l.getBlockY(), l.getBlockZ());
        Map<UUID, Location> mine = first ? pos1 : pos2;
        Map<UUID, Location> other = first ? pos2 : pos1;
        mine.put(p.getUniqueId(), corner);
        // Both corners must lie in one world; a corner in another world is dropped.
        Location o = other.get(p.getUniqueId());
        if (o != null && o.getWorld() != corner.getWorld()) {
            other.remove(p.getUniqueId());
        }
        p.sendMessage((first ? "First" : "Second") + " position set to " + format(corner) + ".");
        Selection sel = getSelection(p);
        if (sel != null) {
            p.sendMessage("Selection in " + sel.getWorld().getName() + ": " + format(sel.getMinimumPoint())
                    + " - " + format(sel.getMaximumPoint()) + ".");
        }
        return true;
    }

    private static String format(Location l) {
        return "(" + l.getBlockX() + ", " + l.getBlockY() + ", " + l.getBlockZ() + ")";
    }
}

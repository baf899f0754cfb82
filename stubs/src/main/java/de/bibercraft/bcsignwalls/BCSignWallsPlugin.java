// Stand-in for the bcSignWalls plug-in (de.bibercraft.bcsignwalls), written for bcBow's stand-in server.
package de.bibercraft.bcsignwalls;

import de.bibercraft.bcsignwalls.api.SignWallController;
import de.bibercraft.bcsignwalls.wall.SignWall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Places sign walls that other plug-ins supply through a registered controller. The command
 * signwall pluginload <controller> <wall> [arg] puts the wall at the player's block position, in the
 * size its config.yml gives (width, height). Walls are kept in memory only. Clicking one of a wall's
 * signs runs that sign's commands as the player.
 */
public class BCSignWallsPlugin extends JavaPlugin implements Listener {

    private final Map<String, SignWallController> controllers = new HashMap<>();
    private final List<SignWall> placed = new ArrayList<>();

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
    }

    public void registerPluginController(String name, SignWallController controller) {
        controllers.put(name.toLowerCase(Locale.ROOT), controller);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3 || args.length > 4 || !args[0].equalsIgnoreCase("pluginload")) {
            return false;
        }
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only players can place sign walls.");
            return true;
        }
        Player p = (Player) sender;
        SignWallController controller = controllers.get(args[1].toLowerCase(Locale.ROOT));
        if (controller == null) {
            p.sendMessage("No plug-in has registered a sign wall controller named " + args[1] + ".");
            return true;
        }
        SignWall wall = controller.getWall(args[2], args.length == 4 ? args[3] : null);
        if (wall == null) {
            p.sendMessage("The controller " + args[1] + " has no wall " + args[2]
                    + (args.length == 4 ? " with argument " + args[3] : "") + ".");
            return true;
        }
        int width = getConfig().getInt("width");
        int height = getConfig().getInt("height");
        Location l = p.getLocation();
        Location origin = new Location(l.getWorld(), l.getBlockX(), l.getBlockY(), l.getBlockZ());
        p.sendMessage("Placed sign wall " + args[1] + " " + args[2] + " (" + width + "x" + height + ") at ("
                + origin.getBlockX() + ", " + origin.getBlockY() + ", " + origin.getBlockZ() + "), going +x and down.");
        wall.display(origin, width, height, getLogger());
        placed.add(wall);
        return true;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        Block b = e.getClickedBlock();
        if (b == null || (e.getAction() != Action.LEFT_CLICK_BLOCK && e.getAction() != Action.RIGHT_CLICK_BLOCK)) {
            return;
        }
        for (SignWall wall : placed) {
            List<String> commands = wall.getCommandsAt(b);
            if (commands != null) {
                e.setCancelled(true);
                for (String c : commands) {
                    getServer().dispatchCommand(e.getPlayer(), c);
                }
                return;
            }
        }
    }
}

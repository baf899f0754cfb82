/*
 * Keeps the plugin's arenas and spawn groups in two id-keyed maps and carries out the admin
 * commands that create, rename, flag, enable and delete arenas, add and remove spawn groups and
 * spawn points, and attach or detach game modes. String arguments from commands are resolved to
 * arenas or spawn groups by the lookup methods near the end, and results go back to the sender
 * through the plugin's message handler. Persistence goes through BCYamlClassIO: the manager saves
 * its own fields, and arenas save themselves or are saved as a batch. A spawn group records the id
 * of the arena it belongs to, and addGameMode only accepts groups whose arena id matches. Changes
 * that affect what arenas show publicly end with plugin.tryUpdateSignWalls().
 */
package de.brimera.bcbow.arena;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.bukkit.selections.CuboidSelection;
import com.sk89q.worldedit.bukkit.selections.Selection;

import de.bibercraft.bccore.io.BCPluginReference;
import de.bibercraft.bccore.io.yaml.clazz.BCYamlClass;
import de.bibercraft.bccore.io.yaml.clazz.BCYamlClassIO;
import de.bibercraft.bccore.io.yaml.clazz.BCYamlIOException;
import de.bibercraft.bccore.io.yaml.clazz.BCYamlKey;
import de.bibercraft.bccore.message.CoreMessage;
import de.bibercraft.bccore.utils.LocationConverter;
import de.brimera.bcbow.BCBow;
import de.brimera.bcbow.BCBowCommand;
import de.brimera.bcbow.BCBowMessage;
import de.brimera.bcbow.game.Game;
import de.brimera.bcbow.gamemode.GameMode;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.event.HandlerList;

/**
 * The manager is stored as one YAML record in the "data" file under the "other" root; the two maps
 * are marked transient and are filled by setArenas, setSpawnGroups, addArena and addSpawnGroups
 * instead.
 */
@BCYamlClass(filename = "data", version = 1, root = "other")
public class ArenaManager {

    /**
     * Every command method goes through this reference, so an instance built with the no-argument
     * constructor must have it set before any of them runs.
     */
    @BCPluginReference
    private BCBow plugin;
    /**
     * The key is fixed by hand rather than generated, so saving this manager always targets the
     * same record name.
     */
    @BCYamlKey(generated = false)
    private String key = "manager";
    /**
     * Highest spawn group id handed out so far; addSpawnGroup uses value + 1 as the new id and
     * then stores the incremented counter. It starts at 0, so the first group gets id 1. Nothing
     * in this class ever lowers it, so removing a group does not free its id for reuse.
     */
    private int lastSpawnGroupKey = 0;

    /**
     * TreeMap keeps ids in ascending order, so listings and the first-match name search always
     * visit the lowest id first.
     */
    private transient final TreeMap<Integer, Arena> arenas;
    /**
     * Holds every known spawn group by its id, including groups whose arena has been removed until
     * checkSpawnGroups drops them.
     */
    private transient final TreeMap<Integer, SpawnGroup> spawnGroups;

    /**
     * Server-wide lobby spawn set by setLobbySpawn with no arena. getWinnerLocation uses it when
     * an arena has none, and the command form of enableArena refuses to act while it is null.
     */
    private Location fallBackWinnerLoc;

    /**
     * Leaves plugin and fallBackWinnerLoc null; only the two maps are created.
     */
    public ArenaManager() {
        arenas = new TreeMap<Integer, Arena>();
        spawnGroups = new TreeMap<Integer, SpawnGroup>();
    }

    /**
     * The maps are created empty here; arenas and groups arrive later through addArena, setArenas,
     * setSpawnGroups or addSpawnGroups.
     */
    public ArenaManager(BCBow plugin) {
        this.plugin = plugin;
        this.spawnGroups = new TreeMap<Integer, SpawnGroup>();
        this.arenas = new TreeMap<Integer, Arena>();
        fallBackWinnerLoc = null;
    }

    /**
     * Resolves where winners are sent, in order of preference: the arena's own winner location,
     * then the global fallback, then the spawn point of the world holding the arena's selection,
     * and last the spawn of the server's first loaded world. The third step reads the arena
     * selection, so an arena with no selection must have already matched one of the first two
     * steps.
     */
    public Location getWinnerLocation(Arena a) {
        Location l = a.getWinnerLocation();

        if (l == null) {
            if (fallBackWinnerLoc != null) {
                l = fallBackWinnerLoc;
            } else {
                l = a.getArenaSelection().getWorld().getSpawnLocation();
                if (l == null) {
                    // Only reached when the arena world reports no spawn location; index 0 is the
                    // first world in the server's list.
                    l = plugin.getServer().getWorlds().get(0).getSpawnLocation();
                }
            }
        }
        return l;
    }

    /**
     * With an arena name or id, sets that arena's own winner location and saves the arena. With
     * null, sets the global fallback and saves the whole manager record. Either way the player's
     * current position is used.
     */
    public void setLobbySpawn(org.bukkit.entity.Player p, String arena) {

        if (arena != null) {
            Arena a = getArenaByNameOrID(arena);
            if (a != null) {
                a.setWinnerLocation(p.getLocation());
                a.save();
                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.SETLOBBYSPAWN_ARENA, p, new String[]{a.getId() + ""});
            } else {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ARENA_NOT_FOUND, p, new String[]{});
            }

        } else {
            // The field is set before the save is tried, so the in-memory fallback stays changed
            // even when writing it to disk fails below.
            fallBackWinnerLoc = p.getLocation();

            try {
                // Writes this manager's persisted fields, among them the new fallback location.
                BCYamlClassIO.getNewInstance(plugin, ArenaManager.class).save(this);
            } catch (BCYamlIOException e) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ERROR, p, new String[]{});
                e.printStackTrace();
                return;
            }
            plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.SETLOBBYSPAWN, p, new String[]{});
        }
    }

    /**
     * Looks up the game mode class by name, resolves the comma-separated spawn group ids, builds
     * the mode by reflection and attaches it to the arena. Each listed group must exist and have
     * the arena's id as its owner; the first bad id stops the command before anything changes.
     * Example: "3,5" on arena 2 works only if groups 3 and 5 both record arena 2.
     */
    public void addGameMode(org.bukkit.command.CommandSender cs, Arena a, String gameModeName, String spawngroups) {

        Class c = plugin.getGameModeController().getGameMode(gameModeName);

        if (c == null) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.UNKNOWN_MODE, cs, new String[]{gameModeName});
            return;
        }

        ArrayList<SpawnGroup> sgs = new ArrayList<SpawnGroup>();

        // An empty argument gives one empty string, which fails to parse as an id in getSpawnGroup
        // and is reported as a missing group.
        String[] split = spawngroups.split(",");
        for (String sid : split) {
            SpawnGroup sg = getSpawnGroup(sid);
            if (sg == null || sg.getArena() != a.getId()) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.SPAWNGROUP_NOT_EXISTS, cs, new String[]{sid});
                return;
            } else {
                sgs.add(sg);
            }
        }

        // Reached for input made only of commas, such as ",": split drops trailing empty strings,
        // so the loop never runs and no groups are collected.
        if (sgs.isEmpty()) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.SPAWNGROUP_NOT_EXISTS, cs, new String[]{spawngroups});
            return;
        }

        GameMode gm;

        try {
            // The mode class needs a public constructor taking (Arena, String[], BCBow); no extra
            // arguments are passed. A class without such a constructor lands in the catch below as
            // NoSuchMethodException.
            gm = (GameMode) c.getConstructor(Arena.class, String[].class, BCBow.class).newInstance(a, new String[]{}, plugin);

            for (SpawnGroup sg : sgs) {
                gm.addSpawnGroup(sg);
            }

            // The mode is attached even when it is not ready; the two messages only tell the
            // sender whether it can be played yet.
            a.addGameMode(gm);
            if (gm.isReady()) {
                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.ADDED_GAMEMODE, cs, new String[]{});
            } else {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ADDED_NOT_READY_GAMEMODE, cs, new String[]{});
            }

        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException ex) {
            // Any reflection failure, including an exception thrown inside the mode's constructor,
            // leaves the arena unchanged because addGameMode is never reached.
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ERROR_ADDING_GAMEMODE, cs, new String[]{});
            Logger.getLogger(ArenaManager.class.getName()).log(Level.SEVERE, null, ex);
        }


    }

    /**
     * The name must both be a registered mode class and match an attached mode's full or short
     * name, ignoring case. Only the first match in the arena's set is removed, and its Bukkit
     * event listeners are unregistered before it is dropped so it no longer reacts to events.
     */
    public void removeGameMode(org.bukkit.command.CommandSender cs, Arena a, String gamemode) {
        Class c = plugin.getGameModeController().getGameMode(gamemode);

        if (c == null) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.UNKNOWN_MODE, cs, new String[]{gamemode});
            return;
        }

        GameMode gm = null;
        for (GameMode mode : a.getGameModes()) {
            if (mode.getFullName().equalsIgnoreCase(gamemode)
                    || mode.getShortName().equalsIgnoreCase(gamemode)) {
                gm = mode;
                break;
            }
        }

        if (gm == null) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.UNKNOWN_MODE, cs, new String[]{gamemode});
            return;
        }

        HandlerList.unregisterAll(gm);
        // The arena's set is edited and then passed back through setGameModes, so any work that
        // setter does still runs after the removal.
        HashSet<GameMode> gamemodes = a.getGameModes();
        gamemodes.remove(gm);
        a.setGameModes(gamemodes);

        plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.REMOVED_GAMEMODE, cs, new String[]{gm.getFullName()});
        return;

    }

    /**
     * Creates an arena from the player's WorldEdit cuboid selection. A non-null name must not
     * match any existing arena name, ignoring case; a null name skips that check, so several
     * unnamed arenas can exist.
     */
    public void createArena(org.bukkit.entity.Player sender, String name) {

        //Prüfen, ob Arena schon exsitiert
        if (name != null) {
            for (int key : arenas.keySet()) {
                Arena a = arenas.get(key);
                if (a != null && a.getName() != null && a.getName().equalsIgnoreCase(name)) {
                    plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ARENA_ALREADY_EXSITS, sender, new String[]{});
                    return;
                }
            }
        }

        WorldEditPlugin worldEdit;
        // WorldEdit must be installed and loaded, since its plugin object is cast and used
        // straight away.
        worldEdit = (WorldEditPlugin) plugin.getServer().getPluginManager().getPlugin("WorldEdit");

        Selection sel = worldEdit.getSelection(sender);

        if (sel == null) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NO_SELECTION, sender, new String[]{});
            return;
        }

        if (!(sel instanceof CuboidSelection)) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NO_CUBOID_SELECTION, sender, new String[]{});
            return;
        }

        // Builds a new cuboid from the selection's world and corner points instead of keeping the
        // player's selection object.
        CuboidSelection cSel = new CuboidSelection(sel.getWorld(), sel.getMinimumPoint(), sel.getMaximumPoint());

        // Created with id -1, no spawn groups and disabled. The map key is read only after save(),
        // so the arena is stored under whatever id it holds at that point.
        Arena a = new Arena(-1, name, cSel, new ArrayList<SpawnGroup>(), false, plugin);
        a.save();

        arenas.put(a.getId(), a);

        plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.ARENA_CREATED, sender, new String[]{a.getId() + ""});
        plugin.tryUpdateSignWalls();
    }

    public void addArena(Arena a) {
        // A reloaded arena replaces the loaded one; the replaced arena's modes stop listening.
        Arena replaced = this.arenas.put(a.getId(), a);
        // The identity check keeps an arena that is added again as the same object from having its
        // own modes unregistered.
        if (replaced != null && replaced != a) {
            for (GameMode gm : replaced.getGameModes()) {
                HandlerList.unregisterAll(gm);
            }
        }
    }

    /**
     * Removes the arena from the map, then rewrites the arena file from the remaining arenas so
     * the deleted one no longer appears in it. A failed save is only logged, and the success
     * message is sent regardless. Spawn groups pointing at the removed id stay in spawnGroups
     * until checkSpawnGroups runs.
     */
    public void removeArena(org.bukkit.command.CommandSender sender, Arena arena) {
        int id = arena.getId();
        arenas.remove(id);

        try {
            BCYamlClassIO.getNewInstance(plugin, Arena.class).save(arenas.values().toArray());
        } catch (BCYamlIOException ex) {
            plugin.getLogger().log(Level.WARNING, "Failed to save arenas! Error was: {0}", ex.getMessage());
        }

        plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.ARENA_DELETED, sender, new String[]{id + ""});
        plugin.tryUpdateSignWalls();
    }

    /**
     * A null or empty name is applied with no uniqueness check and no sign wall refresh. Any other
     * name is compared against every arena, the one being renamed included, so setting an arena's
     * current name again, in any case, is refused as already existing.
     */
    public void setName(org.bukkit.command.CommandSender sender, Arena arena, String name) {

        if (name == null || name.equalsIgnoreCase("")) {
            arena.setName(name);
            plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.ARENA_SET_NAME, sender, new String[]{arena.getId() + "", arena.getName()});
            return;
        }

        //Prüfen, ob Arena schon exsitiert
        for (Arena a : arenas.values()) {
            if (a != null && a.getName() != null && a.getName().equalsIgnoreCase(name)) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ARENA_ALREADY_EXSITS, sender, new String[]{});
                return;
            }
        }

        arena.setName(name);
        plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.ARENA_SET_NAME, sender, new String[]{arena.getId() + "", arena.getName()});
        plugin.tryUpdateSignWalls();
    }

    /**
     * With no arena given, a temporary arena with id -1 and no selection is built, so the listing
     * shows the flags a fresh arena starts with.
     */
    public void showFlags(org.bukkit.command.CommandSender sender, Arena arena) {
        if (arena == null) {
            arena = new Arena(-1, "", null, new ArrayList<SpawnGroup>(), false, plugin);
        }
        plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.FLAG_INFO, sender, new String[]{});
        HashMap flags = arena.getFlags();
        for (Flag f : Flag.values()) {
            // Money flags are formatted by the economy handler, and CTF flags are stored as
            // location strings and shown as block coordinates. A CTF flag that is missing or fails
            // to parse falls through into default and is printed raw or as "null".
            switch (f) {
                case FEE:
                case REWARD_KILL:
                case REWARD_WIN:
                    if (flags.get(f) != null) {
                        sender.sendMessage(ChatColor.GOLD + f.toString() + ": " + ChatColor.AQUA + plugin.getEconomyHandler().getReadableEconomyString((Double) flags.get(f)));
                    } else {
                        sender.sendMessage(ChatColor.GOLD + f.toString() + ": " + ChatColor.AQUA + "null");
                    }
                    break;
                case CTFFLAG_RED:
                case CTFFLAG_BLUE:
                    if (flags.get(f) != null) {
                        Location l = LocationConverter.getLocation((String) flags.get(f), plugin);
                        if (l != null) {
                            sender.sendMessage(ChatColor.GOLD + f.toString() + ": " + ChatColor.AQUA + "X:" + l.getBlockX() + " Y:" + l.getBlockY() + " Z:" + l.getBlockZ());
                            // This break sits inside the success branch on purpose; every other
                            // CTF path falls through to default.
                            break;
                        }
                    }
                //no break! all not converted values should use normal way
                default:
                    if (flags.get(f) != null) {
                        sender.sendMessage(ChatColor.GOLD + f.toString() + ": " + ChatColor.AQUA + flags.get(f));
                    } else {
                        sender.sendMessage(ChatColor.GOLD + f.toString() + ": " + ChatColor.AQUA + "null");
                    }
            }

        }
    }

    /**
     * Parses the flag name in upper case and checks the value against that flag's allowed range.
     * An unknown name makes Flag.valueOf throw IllegalArgumentException, which the outer catch
     * reports. The inner catches handle NumberFormatException first, so a bad number is reported
     * as an invalid value rather than an unknown flag.
     */
    public void setFlag(org.bukkit.entity.Player sender, Arena arena, String flag, String value) {

        try {
            Flag f = Flag.valueOf(flag.toUpperCase());

            // The arena's own map is edited, and setFlags below writes it back on every path,
            // including rejected values, followed by a sign wall refresh.
            HashMap<Flag, Object> flags = arena.getFlags();

            switch (f) {
                case FEE:
                case REWARD_KILL:
                case REWARD_WIN:
                    // Money amounts must parse as a double of at least 0 and are stored as Double.
                    // "1.5" is stored as 1.5, while "-1" or "abc" is refused.
                    if (value != null) {
                        try {
                            double amount = Double.parseDouble(value);
                            if (amount >= 0) {
                                flags.put(f, amount);
                                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.FLAG_SET_TO, sender, new String[]{f.toString(), plugin.getEconomyHandler().getReadableEconomyString(amount)});
                            } else {
                                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{value, f.toString()});
                            }
                        } catch (NumberFormatException e) {
                            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{value, f.toString()});
                        }
                    } else {
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{"null", f.toString()});
                    }
                    break;

                case CTFFLAG_RED:
                case CTFFLAG_BLUE:
                    if (value != null) {
                        // The raw string, not the parsed Location, is what gets stored, which is
                        // why showFlags converts it again when listing.
                        Location sel = LocationConverter.getLocation(value, plugin);
                        // The flag location must parse and lie inside the arena.
                        if (sel == null) {
                            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{value, f.toString()});
                        } else if (arena.contains(sel)) {
                            flags.put(f, value);
                            plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.FLAG_SET_TO, sender, new String[]{f.toString(), "X:" + sel.getBlockX() + " Y:" + sel.getBlockY() + " Z:" + sel.getBlockZ()});
                        } else {
                            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{"X:" + sel.getBlockX() + " Y:" + sel.getBlockY() + " Z:" + sel.getBlockZ(), f.toString()});
                        }

                    } else {
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{"null", f.toString()});
                    }


                    break;

                case MAXPLAYERS:
                case MINPLAYERS:
                case AUTOSTART:
                    if (value != null) {
                        try {
                            // All three of these flags share a lower bound of 2: "2" is stored,
                            // "1" is refused.
                            int max = Integer.parseInt(value);
                            if (max >= 2) {
                                flags.put(f, max);
                                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.FLAG_SET_TO, sender, new String[]{f.toString(), max + ""});
                            } else {
                                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{value, f.toString()});
                            }
                        } catch (NumberFormatException e) {
                            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{value, f.toString()});
                        }
                    } else {
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{value, f.toString()});
                    }
                    break;

                case MAXTIME:
                    if (value != null) {
                        try {
                            int time = Integer.parseInt(value);
                            // The lower bound here is 30: "30" is stored, "29" is refused.
                            if (time >= 30) {
                                flags.put(f, time);
                                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.FLAG_SET_TO, sender, new String[]{f.toString(), time + ""});
                            } else {
                                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{value, f.toString()});
                            }
                        } catch (NumberFormatException e) {
                            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{value, f.toString()});
                        }
                    } else {
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{"null", f.toString()});
                    }
                    break;
                case KILLSTOWINFFA:
                case KILLSTOWINKC:
                case KILLSTOWINTDM:
                case LMS_LIFES:
                case OITC_BULLETS:
                case FLAGCAPTURES:
                    if (value != null) {
                        try {
                            // These counts must be at least 1, so "0" is refused.
                            int kills = Integer.parseInt(value);
                            if (kills >= 1) {
                                flags.put(f, kills);
                                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.FLAG_SET_TO, sender, new String[]{f.toString(), kills + ""});
                            } else {
                                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{value, f.toString()});
                            }
                        } catch (NumberFormatException e) {
                            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{value, f.toString()});
                        }
                    } else {
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{"null", f.toString()});
                    }
                    break;
                case OITC_LIFES:
                    if (value != null) {
                        try {
                            int lifes = Integer.parseInt(value);
                            // Zero is accepted here, unlike the kill and capture counts above.
                            if (lifes >= 0) {
                                flags.put(f, lifes);
                                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.FLAG_SET_TO, sender, new String[]{f.toString(), lifes + ""});
                            } else {
                                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{value, f.toString()});
                            }
                        } catch (NumberFormatException e) {
                            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{value, f.toString()});
                        }
                    } else {
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{"null", f.toString()});
                    }
                    break;
                case END_TIME:
                    if (value != null) {
                        try {
                            int time = Integer.parseInt(value);
                            // Zero is accepted; only negative numbers are refused.
                            if (time >= 0) {
                                flags.put(f, time);
                                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.FLAG_SET_TO, sender, new String[]{f.toString(), time + ""});
                            } else {
                                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{value, f.toString()});
                            }
                        } catch (NumberFormatException e) {
                            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{value, f.toString()});
                        }
                    } else {
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, new String[]{"null", f.toString()});
                    }
                    break;
                // Catches enum constants that valueOf accepts but that have no case above; they
                // are reported as unknown flags.
                default:
                    plugin.getMessageHandler().sendErrorMsg(BCBowMessage.UNKNOWN_FLAG, sender, new String[]{});
                    break;
            }
            arena.setFlags(flags);
            plugin.tryUpdateSignWalls();
        } catch (IllegalArgumentException e) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.UNKNOWN_FLAG, sender, new String[]{});
        }
    }

    /**
     * Collects the arena's id, name, spawn groups, game modes, enabled state, own winner location
     * and game state, then sends them as one header followed by seven info lines.
     */
    public void arenaInfo(org.bukkit.command.CommandSender cs, Arena a) {

        String id = a.getId() + "";
        String name = a.getName();
        if (name == null) {
            name = "";
        }

        String spawngroups = "";
        ArrayList<SpawnGroup> sgs = a.getSpawnGroups();
        for (int i = 0; i < sgs.size(); i++) {
            SpawnGroup sg = sgs.get(i);
            // Adds ", " after every id except the last, so groups 3 and 5 give "3, 5".
            spawngroups = spawngroups + sg.getID() + (i == sgs.size() - 1 ? "" : ", ");
        }

        String gamemodes = "";
        int counter = 0;

        HashSet<GameMode> gms = a.getGameModes();
        for (GameMode gm : gms) {
            // Ready modes are shown in green and the rest in red; the counter plays the role of an
            // index over the unordered set so that the last entry gets no trailing separator.
            gamemodes = gamemodes + (gm.isReady() ? ChatColor.GREEN : ChatColor.RED) + gm.getShortName() + ChatColor.AQUA + (counter == gms.size() - 1 ? "" : ", ");
            counter++;
        }

        String enabled = plugin.getMessageHandler().getTextValue((a.isEnabled() ? BCBowMessage.ENABLED : BCBowMessage.DISABLED), new String[]{});
        String winnerLoc = "-";
        // Only the arena's own location is shown here, not the global fallback that
        // getWinnerLocation would use.
        if (a.getWinnerLocation() != null) {
            winnerLoc = "X:" + a.getWinnerLocation().getBlockX() + " Y:" + a.getWinnerLocation().getBlockY() + " Z:" + a.getWinnerLocation().getBlockZ();
        }
        String gameState;
        // States are checked in a fixed order: no game object means empty, then running, starting
        // and stopping, and a game in none of those counts as waiting.
        if (a.getArenaGame() == null) {
            gameState = plugin.getMessageHandler().getTextValue(BCBowMessage.EMPTY, new String[]{});
        } else if (a.getArenaGame().isRunning()) {
            gameState = plugin.getMessageHandler().getTextValue(BCBowMessage.RUNNING, new String[]{});
        } else if (a.getArenaGame().isStarting()) {
            gameState = plugin.getMessageHandler().getTextValue(BCBowMessage.STARTING, new String[]{});
        } else if (a.getArenaGame().isStopping()) {
            gameState = plugin.getMessageHandler().getTextValue(BCBowMessage.STOPPING, new String[]{});
        } else {
            gameState = plugin.getMessageHandler().getTextValue(BCBowMessage.WAITING, new String[]{});
        }

        plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.ARENA_INFO, cs, new String[]{});
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.ID, cs, new String[]{id});
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.NAME, cs, new String[]{name});
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.SPAWNGROUPS, cs, new String[]{spawngroups});
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.ARENA_GAMEMODES, cs, new String[]{gamemodes});
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.IS_ENABLED, cs, new String[]{enabled});
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.LOBBYSPAWN, cs, new String[]{winnerLoc});
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.GAME_STATE, cs, new String[]{gameState});
        return;
    }

    /**
     * Prints each spawn of the group with a 1-based number. The number comes from indexOf, so two
     * equal locations both show the position of the first one.
     */
    public void listSpawns(org.bukkit.command.CommandSender sender, String spawngroup) {
        SpawnGroup sg = getSpawnGroup(spawngroup, sender);

        if (sg != null) {
            ArrayList<Location> spawns = sg.getSpawns();
            for (Location l : spawns) {
                plugin.getMessageHandler().sendInfoMsg(BCBowMessage.SPAWN_INFO, sender, new String[]{spawns.indexOf(l) + 1 + "", l.getBlockX() + "", l.getBlockY() + "", l.getBlockZ() + ""});
            }

            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.SPAWN_INFO_FINISHED, sender, new String[]{sg.getID() + "", spawns.size() + ""});
        }


    }

    public void addSpawn(org.bukkit.entity.Player p, String spawngroup) {
        SpawnGroup sg = getSpawnGroup(spawngroup, p);
        if (sg == null) {
            return;
        }

        Location l = p.getLocation();

        Arena a = getArena(sg.getArena());

        // Spawns outside the arena, or of a group whose arena is gone, are refused.
        if (a != null && a.contains(l)) {
            // The value returned by addSpawnPoint plus one gives the 1-based number that
            // listSpawns and removeSpawn use for the same spawn.
            int index = sg.addSpawnPoint(l) + 1;
            // Only the "spawngroups" field of the arena is written, because that is where the
            // spawns are stored.
            a.save("spawngroups");
            plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.ADDED_SPAWN, p, new String[]{index + "", sg.getID() + ""});
        } else {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.INCORRECT_POSITION, p, new String[]{});
        }
    }

    /**
     * The id is 1-based. With 3 spawns, "3" removes list index 2, while "0" or "4" is refused as
     * not existing.
     */
    public void removeSpawn(org.bukkit.command.CommandSender cs, String spawngroup, String id) {
        SpawnGroup sg = getSpawnGroup(spawngroup, cs);
        if (sg == null) {
            return;
        }
        try {
            int sID = Integer.parseInt(id);
            if (sID >= 1 && sg.getSpawns().size() >= sID) {
                sg.removeSpawnPoint(sID - 1);
                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.SPAWN_REMOVED, cs, new String[]{id});
            } else {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.SPAWN_NOT_EXISTS, cs, new String[]{id});
            }
        } catch (NumberFormatException e) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.INVALID_ID, cs, new String[]{id});
        }
        // Saves on every path that found the group, including a rejected number, while its arena
        // is still loaded.
        Arena a = getArena(sg.getArena());
        if (a != null) {
            a.save("spawngroups");
        }
        return;
    }

    /**
     * Case-insensitive name match; with duplicates, the lowest id wins because of the TreeMap
     * order. Arenas without a name never match, and a null argument matches nothing.
     */
    public Arena getArena(String name) {
        Arena a = null;
        for (Arena arena : arenas.values()) {
            if (arena.getName() != null && arena.getName().equalsIgnoreCase(name)) {
                a = arena;
                break;
            }
        }
        return a;
    }

    public Arena getArena(int id) {
        return arenas.get(id);
    }

    /**
     * A numeric string is tried as an id first and only falls back to a name lookup if no arena
     * has that id. An arena named "7" is therefore found by name only while no arena has id 7.
     */
    public Arena getArenaByNameOrID(String arena) {
        if (arena == null) {
            return null;
        }
        Arena a = null;
        try {
            Integer id = Integer.parseInt(arena);
            a = getArena(id);
        } catch (NumberFormatException ex) {
        }
        if (a == null) {
            a = getArena(arena);
        }
        return a;
    }

    /**
     * Compares by identity. Passing null returns the lowest-id arena that has no game.
     */
    public Arena getArena(Game g) {
        for (int key : arenas.keySet()) {
            Arena arena = arenas.get(key);
            if (arena.getArenaGame() == g) {
                return arena;
            }
        }
        return null;
    }

    /**
     * Command form of enabling or disabling. The global lobby spawn must be set for either
     * direction, since the else branch also refuses disabling while it is null. Enabling
     * additionally needs at least one ready game mode; disabling needs none.
     */
    public void enableArena(org.bukkit.command.CommandSender cs, Arena a, boolean b) {
        if (a.isEnabled() == b) {
            if (b) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ALREADY_ENABLED, cs, new String[]{});
            } else {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ALREADY_DISABLED, cs, new String[]{});
            }
            return;
        }

        HashSet<GameMode> gms = a.getGameModes();
        boolean isReady = false;

        if (fallBackWinnerLoc != null) {
            for (GameMode gm : gms) {
                if (gm.isReady()) {
                    isReady = true;
                    break;
                }
            }
            if (!isReady && b) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ARENA_NOT_READY, cs, new String[]{});
                return;
            }
            a.setEnabled(b);
            if (b) {
                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.ARENA_ENABLE, cs, new String[]{a.getId() + ""});
            } else {
                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.ARENA_DISABLE, cs, new String[]{a.getId() + ""});
            }
            plugin.tryUpdateSignWalls();
            return;
        } else {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.LOBBYSPAWN_NOT_SET, cs, new String[]{});
            return;
        }
    }

    /**
     * Silent form for internal callers: no messages and no lobby spawn requirement. Enabling still
     * needs at least one ready mode, and disabling always goes through.
     */
    public void enableArena(Arena a, boolean b) {
        if (a.isEnabled() == b) {
            return;
        }
        HashSet<GameMode> gms = a.getGameModes();

        boolean isReady = false;
        for (GameMode gm : gms) {
            if (gm.isReady()) {
                isReady = true;
                break;
            }
        }
        if (!isReady && b) {
            return;
        }
        a.setEnabled(b);
        plugin.tryUpdateSignWalls();
    }

    /**
     * Creates the next spawn group id for the arena. Example: with the counter at 4, the group
     * gets id 5 and the counter becomes 5. Only the counter field of the manager record is saved,
     * and a failed save is just logged while the group is still created.
     */
    public void addSpawnGroup(org.bukkit.command.CommandSender cs, Arena a) {
        SpawnGroup sg = new SpawnGroup(lastSpawnGroupKey + 1, a.getId());
        lastSpawnGroupKey++;
        try {
            BCYamlClassIO.getNewInstance(plugin, ArenaManager.class).save(this, "lastSpawnGroupKey");
        } catch (BCYamlIOException ex) {
            Logger.getLogger(ArenaManager.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The group is registered both in the arena's list and in the global map, so lookups by id
        // find it at once.
        ArrayList<SpawnGroup> spawngroups = a.getSpawnGroups();
        spawngroups.add(sg);
        a.setSpawnGroups(spawngroups);

        spawnGroups.put(sg.getID(), sg);
        plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.SPAWNGROUP_ADDED, cs, new String[]{sg.getID() + "", a.getId() + ""});
    }

    /**
     * Refused while the arena has any game object. Otherwise every game mode that uses the group
     * is detached, the arena is disabled if it was enabled and no modes remain, and the group
     * leaves the arena's list and the global map. A group whose arena no longer exists is simply
     * removed from the map.
     */
    public void removeSpawnGroup(org.bukkit.command.CommandSender cs, String spawngroup) {
        SpawnGroup sg = getSpawnGroup(spawngroup, cs);
        if (sg == null) {
            return;
        }

        Arena a = getArena(sg.getArena());
        if (a != null) {
            if (a.getArenaGame() != null) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_CURRENTLY_RUNNING, cs, new String[]{});
                return;
            }

            // The copy is walked by index from the end, so each removal cannot shift entries that
            // are still to be checked.
            ArrayList<GameMode> gms = new ArrayList<GameMode>(a.getGameModes());

            for (int i = gms.size() - 1; i >= 0; i--) {
                GameMode gm = gms.get(i);

                // Every mode using the group is dropped, not only the first, and stops listening.
                if (gm.getSpawnGroups().contains(sg)) {
                    HandlerList.unregisterAll(gm);
                    gms.remove(gm);
                }
            }
            // The arena's own set is cleared and refilled from the filtered copy, then passed back
            // through setGameModes.
            HashSet<GameMode> gamemodes = a.getGameModes();
            gamemodes.clear();
            gamemodes.addAll(gms);
            a.setGameModes(gamemodes);

            if (a.isEnabled() && gamemodes.isEmpty()) {
                a.setEnabled(false);
                plugin.tryUpdateSignWalls();
                plugin.getMessageHandler().sendInfoMsg(BCBowMessage.ARENA_DISABLE, cs, new String[]{a.getId() + ""});
            }

            ArrayList<SpawnGroup> spawngroups = a.getSpawnGroups();
            spawngroups.remove(sg);
            a.setSpawnGroups(spawngroups);
            a.save("spawngroups");
        }
        // Removal from the global map happens even when the owning arena is gone.
        spawnGroups.remove(sg.getID());
        plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.SPAWNGROUP_REMOVED, cs, new String[]{sg.getID() + ""});
    }

    /**
     * Drops groups whose arena id is no longer in the arena map, for example after removeArena.
     * Iterating over a copy lets the loop remove from the live map without a
     * ConcurrentModificationException.
     */
    public void checkSpawnGroups() {
        for (SpawnGroup sg : new ArrayList<SpawnGroup>(spawnGroups.values())) {
            if (!arenas.containsKey(sg.getArena())) {
                spawnGroups.remove(sg.getID());
            }

        }
    }

    public void listSpawnGroups(org.bukkit.command.CommandSender cs, String arena) {

        if (arena != null) {
            // An arena that cannot be resolved gets the command's usage text rather than a
            // not-found message.
            Arena a = getArenaByNameOrID(arena);

            if (a == null) {
                plugin.getMessageHandler().sendErrorMsg(CoreMessage.CORRECT_USAGE, cs, new String[]{BCBowCommand.LISTSPAWNGROUPS.getCommandHelp()});
                return;
            }

            for (SpawnGroup sg : spawnGroups.values()) {
                // Filtering resolves each group's arena and compares objects, so orphaned groups
                // never match here.
                if (getArena(sg.getArena()) == a) {
                    plugin.getMessageHandler().sendInfoMsg(BCBowMessage.SPAWNGROUP_INFO, cs, new String[]{sg.getID() + "", sg.getArena() + "", sg.getSpawns().size() + ""});
                }
            }
            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.SPAWNGROUP_INFO_FINISHED, cs, new String[]{});

        } else {

            // Without an arena, every group is listed, including orphaned ones not yet removed by
            // checkSpawnGroups.
            for (SpawnGroup sg : spawnGroups.values()) {
                plugin.getMessageHandler().sendInfoMsg(BCBowMessage.SPAWNGROUP_INFO, cs, new String[]{sg.getID() + "", sg.getArena() + "", sg.getSpawns().size() + ""});
            }
            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.SPAWNGROUP_INFO_FINISHED, cs, new String[]{});
        }
    }

    public void showFlagHelp(org.bukkit.command.CommandSender cs) {
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.AVAILABLE_FLAGS, cs, new String[]{});
        for (Flag f : Flag.values()) {
            // Each flag's description is a message key, resolved through the message handler with
            // no arguments.
            cs.sendMessage(ChatColor.GOLD + f.toString().toUpperCase() + " - " + ChatColor.AQUA + plugin.getMessageHandler().getTextValue(f.getDescription(), new String[]{}));
        }
    }

    /**
     * Returns a new list each time, so callers can change it without affecting the map.
     */
    public ArrayList<SpawnGroup> getSpawnGroups() {
        return new ArrayList<SpawnGroup>(spawnGroups.values());
    }

    /**
     * Returns the live map, unlike getArenasAsList, so changes made by the caller alter the
     * manager's state directly.
     */
    public TreeMap<Integer, Arena> getArenas() {
        return arenas;
    }

    public ArrayList<Arena> getArenasAsList() {
        return new ArrayList<Arena>(arenas.values());
    }

    /**
     * Replaces all arenas; null leaves the map empty. When ids repeat, the later arena wins.
     * Unlike addArena, replaced arenas do not have their modes' listeners unregistered.
     */
    public void setArenas(List<Arena> arenas) {
        this.arenas.clear();
        if (arenas == null) {
            return;
        }
        for (Arena a : arenas) {
            this.arenas.put(a.getId(), a);
        }
    }

    /**
     * Replaces all spawn groups by id; when ids repeat, the later group wins.
     */
    public void setSpawnGroups(List<SpawnGroup> spawngroups) {
        spawnGroups.clear();
        for (SpawnGroup sg : spawngroups) {
            spawnGroups.put(sg.getID(), sg);
        }
    }

    /**
     * Adds or replaces groups by id without clearing the map. lastSpawnGroupKey is left unchanged.
     */
    public void addSpawnGroups(SpawnGroup... sg) {
        for (SpawnGroup spawngroup : sg) {
            spawnGroups.put(spawngroup.getID(), spawngroup);
        }
    }

    /**
     * Command-facing lookup that reports a non-numeric id or a missing group to the sender and
     * returns null in both cases, so callers only need to stop on null.
     */
    public SpawnGroup getSpawnGroup(String sid, org.bukkit.command.CommandSender cs) {
        try {
            int id = Integer.parseInt(sid);
            if (spawnGroups.get(id) == null) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.SPAWNGROUP_NOT_EXISTS, cs, new String[]{sid});
            }
            return spawnGroups.get(id);

        } catch (NumberFormatException e) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.INVALID_ID, cs, new String[]{sid});
        }
        return null;
    }

    /**
     * Silent lookup that returns null for a missing group or a non-numeric id.
     */
    public SpawnGroup getSpawnGroup(String sid) {
        try {
            return spawnGroups.get(Integer.parseInt(sid));

        } catch (NumberFormatException e) {
        }
        return null;
    }

    /**
     * Returns the global fallback winner location, which stays null until setLobbySpawn is called
     * without an arena.
     */
    public Location getLobbySpawn() {
        return fallBackWinnerLoc;
    }
}

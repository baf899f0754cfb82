/*
 * Handles every Bow command after the core has matched it, routing it to the game, arena and stats
 * managers. onBCCommand casts the plugin and command to their Bow types and treats the sender as a
 * player only when the command is marked must-be-player. For commands that take an arena argument,
 * it resolves args[0] to an Arena before the switch, and stops with an error if the name is
 * unknown or, when asked, a game is running there. Each case then passes the sender, player, arena
 * and raw arguments to one manager call. Every path returns true except HELP_FLAGS with an unknown
 * topic.
 */
package de.brimera.bcbow;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.bukkit.selections.CuboidSelection;

import de.bibercraft.bccore.BCCore;
import de.bibercraft.bccore.command.BCCommand;
import de.bibercraft.bccore.command.BCCommandExecutor;
import de.bibercraft.bccore.io.yaml.clazz.BCYamlClassIO;
import de.bibercraft.bccore.io.yaml.clazz.BCYamlIOException;
import de.bibercraft.bccore.message.CoreMessage;
import de.brimera.bcbow.arena.Arena;
import de.brimera.bcbow.events.PlayerSuicideEvent;
import de.brimera.bcbow.game.Game;
import de.brimera.bcbow.game.GameManager;
import de.brimera.bcbow.stats.StatsManager;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BCBowCommandExecutor extends BCCommandExecutor {

    public BCBowCommandExecutor(BCCore plugin, BCCommand[]... commands) {
        super(plugin, commands);
    }

    @Override
    public boolean onBCCommand(CommandSender cs, BCCommand cmd, String[] args) {
        BCBow plugin = (BCBow) this.plugin;
        BCBowCommand c = (BCBowCommand) cmd;
        // Stays null for commands not marked must-be-player, so any case passing p on hands null
        // to the manager for console senders.
        Player p = null;
        if (cmd.isMustBePlayer()) {
            p = (Player) cs;
        }

        Arena a = null;
        // The arena is resolved only when at least one argument exists, so an arena command typed
        // with no arguments reaches its case with a still null.
        if (args.length > 0 && c.hasArenaArg()) {
            a = plugin.getArenaManager().getArenaByNameOrID(args[0]);
            if (a == null) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ARENA_NOT_FOUND, cs);
                return true;
            }
            // A non-null arena game marks the arena as in use; commands flagged to check it are
            // refused there before any case runs.
            if (c.isCheckRunningGame()) {
                if (a.getArenaGame() != null) {
                    plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_CURRENTLY_RUNNING, cs);
                    return true;
                }
            }
        }

        // There is no default branch, so a command without a case here does nothing and still
        // returns true.
        switch (c) {
            case VOTE:
                GameManager.addVote(plugin, p);
                break;
            case ZOMBIE:
                GameManager.zombieVote(plugin, p);
                break;
            case JOIN:
                GameManager.joinGame(plugin, p, a, null);
                break;
            case LEAVE:
                GameManager.leaveGame(plugin, p);
                break;
            case START:
                // The first argument is used when present, the second only when exactly two are
                // given; for example ["2","ctf"] passes "2" and "ctf", while ["2"] passes "2" and
                // null.
                GameManager.startGame(plugin, p, args.length >= 1 ? args[0] : null, args.length == 2 ? args[1] : null);
                break;
            case STOP:
                // An arena is looked up only for exactly one argument, and an unknown name is
                // passed as null, just like a missing argument.
                GameManager.stopGame(plugin, cs, args.length == 1 ? plugin.getArenaManager().getArenaByNameOrID(args[0]) : null);
                break;
            case SUICIDE:
                // The player's game is fetched again at each step rather than kept in a local.
                if (GameManager.getPlayerGame(plugin, p) != null) {
                    if (GameManager.getPlayerGame(plugin, p).isRunning()) {
                        PlayerSuicideEvent e = new PlayerSuicideEvent(GameManager.getPlayerGame(plugin, p), p);
                        plugin.getServer().getPluginManager().callEvent(e);
                        // Only an event no listener cancelled reaches the mode's death handling,
                        // with the player as both arguments, and the break skips the not-allowed
                        // message; a cancelled event or a game not running falls through to it.
                        if (!e.isCancelled()) {
                            GameManager.getPlayerGame(plugin, p).getMode().PlayerDied(p, p);
                            break;
                        }
                    }
                    plugin.getMessageHandler().sendErrorMsg(BCBowMessage.SUICIDE_NOT_ALLOWED, cs);
                } else {
                    plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_IN_GAME, cs);
                }
                break;
            case GAMEINFO:
                // Resolves its own arena instead of using a, so null is sent on for no argument,
                // and an error is raised only when exactly one argument fails to match.
                Arena arena = (args.length == 0 ? null : plugin.getArenaManager().getArenaByNameOrID(args[0]));
                if (arena == null && args.length == 1) {
                    plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ARENA_NOT_FOUND, cs, args[0]);
                    break;
                }
                GameManager.sendGameInfo(cs, plugin, arena);
                break;
            case ARENAINFO:
                plugin.getArenaManager().arenaInfo(cs, a);
                break;
            case LISTARENAS:
                if (!plugin.getArenaManager().getArenas().isEmpty()) {
                    for (Arena arenas : plugin.getArenaManager().getArenasAsList()) {
                        // A null or empty name adds no suffix; arena 4 named Forest prints the
                        // ARENA text, then " #4, Forest", green if enabled and red otherwise.
                        String name = (arenas.getName() == null || arenas.getName().equals("")) ? "" : ", " + arenas.getName();
                        ChatColor color = arenas.isEnabled() ? ChatColor.GREEN : ChatColor.RED;
                        cs.sendMessage(ChatColor.GOLD + "[Bow] " + color + plugin.getMessageHandler().getTextValue(BCBowMessage.ARENA) + " #" + arenas.getId() + "" + name);
                    }
                } else {
                    plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NO_ARENAS, cs);
                }
                break;
            case STATS:
                // One argument names the player to show; with any other count the sender's own
                // stats are shown, which requires a player sender.
                if (args.length == 1) {
                    StatsManager.showPlayerStats(plugin, cs, args[0]);
                } else {
                    if (cs instanceof Player) {
                        StatsManager.showPlayerStats(plugin, cs, cs.getName());
                    } else {
                        plugin.getCorePlugin().getMessageHandler().sendErrorMsg(CoreMessage.MUST_BE_EXECUTED_AS_PLAYER, cs);
                    }
                }
                break;
            case GAMEHISTORY:
                StatsManager.showGameHistory(plugin, cs, args);
                break;
            case TOP:
                StatsManager.showTopPlayers(plugin, cs, args);
                break;
            case ACHIEVEMENTS:
                // Uses the same argument rule as STATS.
                if (args.length == 1) {
                    StatsManager.showAchievements(plugin, cs, args[0]);
                } else {
                    if (cs instanceof Player) {
                        StatsManager.showAchievements(plugin, cs, cs.getName());
                    } else {
                        plugin.getCorePlugin().getMessageHandler().sendErrorMsg(CoreMessage.MUST_BE_EXECUTED_AS_PLAYER, cs);
                    }
                }
                break;
            case KICK:
                Player target = plugin.getServer().getPlayer(args[0]);
                // The target may be offline, in which case no player is found
                Game g = target == null ? null : GameManager.getPlayerGame(plugin, target);
                if (g != null) {
                    g.kickPlayer(target);
                } else {
                    // When no online player matched, the error repeats the typed name; otherwise
                    // it uses the found player's name.
                    plugin.getMessageHandler().sendErrorMsg(BCBowMessage.PLAYER_NOT_IN_GAME, cs, target == null ? args[0] : target.getName());
                }
                break;
            case CREATEGAME:
                // Uses the same join path as JOIN, but passes the second argument when exactly two
                // are given instead of always null.
                GameManager.joinGame(plugin, p, a, args.length == 2 ? args[1] : null);
                break;
            case CREATE:
                plugin.getArenaManager().createArena(p, (args.length == 0 ? null : args[0]));
                break;
            case REMOVE:
                plugin.getArenaManager().removeArena(cs, a);
                break;
            case SELECT:
                // Gets WorldEdit by plugin name and replaces the player's selection with a cuboid
                // spanning the arena selection's world and its minimum and maximum points.
                WorldEditPlugin we = (WorldEditPlugin) plugin.getServer().getPluginManager().getPlugin("WorldEdit");
                we.setSelection(p, new CuboidSelection(a.getArenaSelection().getWorld(), a.getArenaSelection().getMinimumPoint(), a.getArenaSelection().getMaximumPoint()));
                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.ARENA_SELECTED, p);
                break;
            case ADDSPAWN:
                // Spawn commands pass raw argument strings on; parsing and lookup happen in the
                // arena manager.
                plugin.getArenaManager().addSpawn(p, args[0]);
                break;
            case REMOVESPAWN:
                plugin.getArenaManager().removeSpawn(cs, args[0], args[1]);
                break;
            case LISTSPAWNS:
                plugin.getArenaManager().listSpawns(cs, args[0]);
                break;
            case ADDSPAWNGROUP:
                plugin.getArenaManager().addSpawnGroup(cs, a);
                break;
            case REMOVESPAWNGROUP:
                plugin.getArenaManager().removeSpawnGroup(cs, args[0]);
                break;
            case LISTSPAWNGROUPS:
                plugin.getArenaManager().listSpawnGroups(cs, (args.length == 0 ? null : args[0]));
                break;
            case ADDGAMEMODE:
                // args[0] was already used to resolve a, so the mode's data starts at args[1].
                plugin.getArenaManager().addGameMode(cs, a, args[1], args[2]);
                break;
            case REMOVEGAMEMODE:
                plugin.getArenaManager().removeGameMode(cs, a, args[1]);
                break;
            case SETNAME:
                plugin.getArenaManager().setName(cs, a, args[1]);
                break;
            case SETLOBBYSPAWN:
                plugin.getArenaManager().setLobbySpawn(p, (args.length == 0 ? null : args[0]));
                break;
            case FLAG:
                // The two CTF flag names, in any case, are not set here: an interaction pairing
                // the flag name with the arena ID is stored under the player's name, and the
                // player is told to click a block.
                if (args[1].equalsIgnoreCase("ctfflag_blue") || args[1].equalsIgnoreCase("ctfflag_red")) {
                    plugin.addInteraction(p.getName(), new Object[]{args[1], a.getId()});
                    plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.CLICK_BLOCK_TO_SET_FLAG, cs, args[1].toUpperCase());
                } else {
                    // Any other flag is set directly, with a third argument as its value when
                    // given, otherwise null.
                    plugin.getArenaManager().setFlag(p, a, args[1], (args.length == 3 ? args[2] : null));
                }
                break;
            case FLAGS:
                plugin.getArenaManager().showFlags(cs, a);
                break;
            case ENABLE:
                plugin.getArenaManager().enableArena(cs, a, true);
                break;
            case DISABLE:
                plugin.getArenaManager().enableArena(cs, a, false);
                break;
            case LOBBYWALL:
                // Runs a signwall command as the same sender; with args ["1"] the line becomes
                // "signwall pluginload bow lobbywall 1".
                plugin.getServer().dispatchCommand(cs, "signwall pluginload bow lobbywall" + ((args.length > 0) ? " " + args[0] : ""));
                break;
            case HELP_FLAGS:
                if (args[0].equalsIgnoreCase("flags")) {
                    plugin.getArenaManager().showFlagHelp(cs);
                } else {
                    // Any topic other than flags returns false to the base executor.
                    return false;
                }
                break;
            case RELOAD:
                // With one argument, the ID is parsed and that arena alone is loaded again from
                // YAML, if it is not loaded or has no game; a non-numeric ID becomes INVALID_ID,
                // and a NullPointerException is reported as ARENA_NOT_FOUND.
                if (args.length == 1) {
                    try {
                        if (plugin.getArenaManager().getArena(Integer.parseInt(args[0])) == null) {
                            BCYamlClassIO.getNewInstance(plugin, Arena.class).load(Integer.parseInt(args[0]));
                            plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.RELOADED, cs, args[0]);
                            // Sign walls are refreshed only after a load succeeds.
                            plugin.tryUpdateSignWalls();
                        } else if (plugin.getArenaManager().getArena(Integer.parseInt(args[0])).getArenaGame() == null) {
                            BCYamlClassIO.getNewInstance(plugin, Arena.class).load(Integer.parseInt(args[0]));
                            plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.RELOADED, cs, args[0]);
                            plugin.tryUpdateSignWalls();
                        } else {
                            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_CURRENTLY_RUNNING, cs);
                        }
                    } catch (BCYamlIOException ex) {
                        ex.printStackTrace();
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.RELOAD_FAILED, cs);
                    } catch (NumberFormatException ex) {
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.INVALID_ID, cs, args[0]);
                    } catch (NullPointerException ex) {
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ARENA_NOT_FOUND, cs);
                    }
                } else {
                    // Reloading all arenas is refused while any game exists anywhere, not only in
                    // one arena.
                    if (plugin.getGames().isEmpty()) {
                        try {
                            BCYamlClassIO.getNewInstance(plugin, Arena.class).loadAll();
                            plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.RELOADED_ALL, cs);
                            plugin.tryUpdateSignWalls();
                        } catch (BCYamlIOException ex) {
                            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.RELOAD_FAILED, cs);
                            ex.printStackTrace();
                        }
                    } else {
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_CURRENTLY_RUNNING, cs);
                    }
                }
                break;
            case SAVE:
                if (args.length == 1) {
                    // Saves the arena resolved before the switch.
                    a.save(cs);
                } else {
                    if (plugin.getGames().isEmpty()) {
                        try {
                            // The arena list is fetched twice, once to size the array and once to
                            // fill it.
                            BCYamlClassIO.getNewInstance(plugin, Arena.class).save(plugin.getArenaManager().getArenasAsList().toArray(new Arena[plugin.getArenaManager().getArenasAsList().size()]));
                            plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.SAVED_ALL, cs);
                        } catch (BCYamlIOException ex) {
                            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.SAVE_FAILED, cs);
                            ex.printStackTrace();
                        }
                    } else {
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_CURRENTLY_RUNNING, cs);
                    }
                }
                break;
        }
        return true;
    }

}

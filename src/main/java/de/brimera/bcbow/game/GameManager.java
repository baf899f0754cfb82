package de.brimera.bcbow.game;

import de.bibercraft.bccore.message.CoreMessage;
import de.brimera.bcbow.BCBow;
import de.brimera.bcbow.BCBowMessage;
import de.brimera.bcbow.arena.Arena;
import de.brimera.bcbow.arena.Flag;
import de.brimera.bcbow.gamemode.GameMode;

import java.util.ArrayList;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Aggregates the management of a game.
 */
public class GameManager {
	
    /**
     * Adds vote to a game.
     * @param plugin reference to plugin
     * @param p player who wants to cast a vote
     */
    public static void addVote(BCBow plugin, Player p) {
        // Checks run in this order, so a player outside any game always gets NOT_IN_GAME.
        // Duplicate votes are detected by player name.
        Game g = getPlayerGame(plugin, p);
        if (g == null) {
        	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_IN_GAME, p);
        } else if (g.getVotes().contains(p.getName())) {
        	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ALREADY_VOTED, p);
        } else if (g.isRunning() || g.isStarting()) {
        	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_CURRENTLY_RUNNING, p);
        } else {
            g.addVote(p);
            plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.SUCCESS_VOTED, p);
        }
    }

    /**
     * Adds vote zombie game.
     * @param plugin reference to plugin
     * @param p player who wants to cast a vote
     */
    public static void zombieVote(BCBow plugin, Player p) {
        Game g = getPlayerGame(plugin, p);
        if (g == null) {
        	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_IN_GAME, p);
        } else if (!g.getMode().getFullName().equals("Infection")) {
        	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.SPECIFIC_GAMEMODE_REQUIERED, p);
        } else if (g.getZombieVotes().contains(p.getName())) {
        	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ALREADY_ZOMBIE_VOTED, p);
        } else if (g.isRunning()) {
        	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_CURRENTLY_RUNNING, p);
        } else {
            g.addZombieVote(p);
            plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.SUCCESS_ZOMBIE_VOTED, p);
        }
    }
    
    /**
     * Execute join bow game command.
     * @param plugin plugin reference
     * @param p Player who joins the game
     * @param a Arena the player want to join
     * @param mode Shortcut for gamemode player want to play
     */
    public static void joinGame(BCBow plugin, Player p, Arena a, String mode){
    	// A player can be in at most one game at a time.
    	if (getPlayerGame(plugin, p) != null) {
    		plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ALREADY_INGAME, p);
        } else if (!a.isEnabled()) {
        	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ARENA_DISABLED, p);
        } else if (plugin.getEconomyHandler().isInit() && (Double)a.getFlags().get(Flag.FEE) > 0 && !plugin.getEconomyHandler().has(p,(Double)a.getFlags().get(Flag.FEE))) {
			plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_ENOUGH_MONEY, p);
        } else {
            GameMode gm;
            // An arena without a game gets one from this join. A named mode is matched against the
            // arena's modes by short or full name, ignoring case.
            if(a.getArenaGame() == null){
            	if (mode != null) {
                    gm = null;
                    for (GameMode gamemode : a.getGameModes()) {
                        if (gamemode.getShortName().equalsIgnoreCase(mode) || gamemode.getFullName().equalsIgnoreCase(mode)) {
                            gm = gamemode;
                            break;
                        }
                    }
                    if (gm == null) {
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.UNKNOWN_MODE, p, mode);
                        return;
                    }
                } else {
                    // With no mode named, one is picked at random. The arena needs at least one
                    // mode, because nextInt(0) throws.
                    ArrayList<GameMode> gms = new ArrayList<>(a.getGameModes());
                    gm = gms.get(new Random().nextInt(gms.size()));
                }
                // The arena must hold the game before addPlayer, because mode handlers reach the
                // game through arena.getArenaGame().
                Game g = new Game(a, gm, plugin);
                a.setArenaGame(g);
                g.addPlayer(p);
                plugin.getGames().add(g);
            } else if (a.getArenaGame().isStopping() || (a.getArenaGame().isRunning() && !a.getArenaGame().getMode().allowJoinDuringGame())) {
            	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_ALLOWED_TO_JOIN, p);
            } else if(mode != null){
            	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_CURRENTLY_RUNNING, p);
            } else if (a.getArenaGame().getPlayers().size() >= (Integer) a.getFlags().get(Flag.MAXPLAYERS)){
            	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.PLAYER_LIMIT_REACHED, p);
            } else {
                a.getArenaGame().addPlayer(p);
            }
        }
    }
    
    /**
     * Removes a player from game.
     * @param plugin plugin reference
     * @param p player who wants to leave the game
     */
    public static void leaveGame(BCBow plugin, Player p){
        Game g = getPlayerGame(plugin, p);
        if(g == null){
        	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_IN_GAME, p);
        } else {
        	g.removePlayer(p, "Left Game");
        }
    }
    
    
    /**
     * Start game from command.
     * @param plugin plugin reference
     * @param p player who triggers the start
     * @param args time to start the game in
     * @param arena arena where to start the game in
     */
    public static void startGame(BCBow plugin, Player p, String args, String arena){
        Game g = getPlayerGame(plugin,p);
        // A named arena overrides the game the sender is in.
        if(arena != null){
            Arena a = plugin.getArenaManager().getArenaByNameOrID(arena);
            if(a == null){
            	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ARENA_NOT_FOUND, p);
                return;
            }
            g = a.getArenaGame();
            if(g == null){
            	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NO_GAME_FOUND, p);
                return;
            }
        }
        if (g == null) {
        	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_IN_GAME, p);
        } else if(g.isRunning()) {
        	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_CURRENTLY_RUNNING, p);
        } else if(g.isStarting() && args != null){
        		// This adjusts a countdown that is already running. Values below 5 are raised to
        		// 5, so "3" gives 5 seconds and "30" gives 30.
        		try{
        			int time = Integer.parseInt(args);
        			if(time >= 5){
        				g.getCountDown().setSeconds(time);
        				plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.COUNTDOWN_ADJUSTED, p);
        			} else {
        				g.getCountDown().setSeconds(5);
        				plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.COUNTDOWN_ADJUSTED, p);
        			}
        		}catch(NumberFormatException e){
        			plugin.getMessageHandler().sendErrorMsg(BCBowMessage.INVALID_ID, p, args);
        			plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_CURRENTLY_RUNNING, p);
                }
        } else if(g.isStarting()) {
        	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_CURRENTLY_RUNNING, p);
        } else if (g.getPlayers().size() < (Integer) g.getArena().getFlags().get(Flag.MINPLAYERS)) {
        	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_ENOUGH_PLAYERS, p);
        } else {
            // Without a time, the game starts through its "starting" status with the game's own
            // countdown.
            if(args == null){
                g.setStatus("starting", p);
            } else {
                // Same floor of 5 seconds as for an already starting game.
                try {
                    int time = Integer.parseInt(args);
                    if (time >= 5) {
                        g.setStarting(time, p);
                    } else {
                        g.setStarting(5, p);
                    }
                } catch (NumberFormatException e) {
                	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.INVALID_ID, p, args);
                }
            }
        }
    }
    
    
    /**
     * Returns the game, the specified player is in.
     * @param plugin plugin reference
     * @param target player we want to look game for
     * @return null if player not in a game, reference to game otherwise
     */
    public static Game getPlayerGame(BCBow plugin, Player target){
        // Membership is by player name, and the first game listing the name wins.
        for(Game g : plugin.getGames()){
            if(g.getPlayers().contains(target.getName())){
                return g;
            }
        }
        return null;
    }
    
    /**
     * Executes stop game command.
     * @param plugin plugin reference
     * @param cs command sender
     * @param a arena which has to be stopped
     */
    public static void stopGame(BCBow plugin, CommandSender cs, Arena a){
    	// With an arena given, any sender, including the console, can stop its game. Without one,
    	// the sender must be a player who is in a game.
    	if(a != null){
    		if(a.getArenaGame() != null){
    			if (!a.getArenaGame().isStopping()) {
	    			a.getArenaGame().stopGame(cs.getName() + " forced stop",false);
	    		} else {
	    			plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_ALREADY_STOPPED, cs);
	    		}
    		} else {
    			plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NO_GAME_FOUND, cs);
    		}
    	} else {    	
    		if(cs instanceof Player){
    			Player p = (Player)cs;
    			Game g = getPlayerGame(plugin, p);
    			if(g != null){
    			    if(!g.isStopping()) {
                        g.stopGame(p.getName() + " forced stop",false);
                    } else {
                    	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_ALREADY_STOPPED, cs);
                    }
    			}else{
    				plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_IN_GAME, p);
    			}
    		} else {
    			plugin.getCorePlugin().getMessageHandler().sendErrorMsg(CoreMessage.MUST_BE_EXECUTED_AS_PLAYER, cs);
    		}
    	}
    }
    
    /**
     * Sends game info message to command sender.
     * @param cs command sender
     * @param plugin reference to plugin
     * @param a arena we want to know info about
     */
    public static void sendGameInfo(CommandSender cs, BCBow plugin, Arena a){
    	// The console must name an arena, since it cannot be in a game.
    	if(a == null && !(cs instanceof Player)){
        	plugin.getCorePlugin().getMessageHandler().sendErrorMsg(CoreMessage.MUST_BE_EXECUTED_AS_PLAYER, cs);
        } else {
        	Game g;
        	if(a == null){
	            g = getPlayerGame(plugin, (Player)cs);
	            if(g == null){
	            	plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_IN_GAME, cs);
	            	return;
	            }
	        } else {
	        	g = a.getArenaGame();
	        	if(g == null){
	        		plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NO_GAME_FOUND, cs);
	        		return;
	        	}
	        }
            cs.sendMessage(ChatColor.GOLD + "[Bow] " + ChatColor.AQUA + "--- " + plugin.getMessageHandler().getTextValue(BCBowMessage.GAMEINFO) + " --- ");
            // State is reported with stopping taking precedence, then waiting, then starting,
            // otherwise running.
            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.GAME_STATE, cs
            		, plugin.getMessageHandler().getTextValue(g.isStopping() ? BCBowMessage.STOPPING : g.isWaiting() ? BCBowMessage.WAITING : g.isStarting() ? BCBowMessage.STARTING : BCBowMessage.RUNNING));
            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.GAMEMODE, cs, g.getMode().getFullName());
            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.PLAYERS, cs, g.getPlayers().size() + "");
            for(String s : g.getMode().getGameInfo()){
                cs.sendMessage(ChatColor.GOLD + "[Bow] " + ChatColor.AQUA + s);
            }
        }
    }
    
}

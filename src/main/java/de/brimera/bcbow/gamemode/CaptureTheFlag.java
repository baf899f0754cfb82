/*
 * Runs a two-team capture-the-flag mode for one arena. Players are split into a blue and a red
 * list and spawned from the first or second spawn group. A team scores by breaking the enemy flag
 * block and placing that flag against its own flag block. On the first join, the join handlers
 * build the scoreboard, place the wool flag blocks, set the events switch that gates the other
 * listeners, and hand out bow, knife and team helmet. Lethal hits are sent to PlayerDied, which
 * restores carried flags and respawns players. The stop handler picks a winner from captures and
 * then kills, and the stopped handler restores the flags and clears all per-game state.
 */
package de.brimera.bcbow.gamemode;

import de.bibercraft.bccore.utils.LocationConverter;
import de.brimera.bcbow.BCBow;
import de.brimera.bcbow.BCBowMessage;
import de.brimera.bcbow.BCBowPermission;
import de.brimera.bcbow.arena.Arena;
import de.brimera.bcbow.arena.Flag;
import de.brimera.bcbow.arena.SpawnGroup;
import de.brimera.bcbow.events.GameStopEvent;
import de.brimera.bcbow.events.GameStoppedEvent;
import de.brimera.bcbow.events.PlayerJoinGameEvent;
import de.brimera.bcbow.events.PlayerJoinedGameEvent;
import de.brimera.bcbow.events.PlayerLeftGameEvent;
import de.brimera.bcbow.game.CountDownTask;
import de.brimera.bcbow.game.Game;
import de.brimera.bcbow.game.GameListener;
import de.brimera.bcbow.stats.Achievement;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;
import org.bukkit.material.Wool;

/**
 * Bukkit delivers each event to every registered listener, so each handler first filters on this
 * instance's arena id and mode name, or on the events switch and the game's player list.
 */
public class CaptureTheFlag extends GameMode implements Listener {

	/**
	 * Maximum number of Spawngroups (number of teams)
	 */
	private static final int MAXSPAWNGROUPS = 2;

	/**
	 * Compared with the game's mode full name so the handlers act only for games of this mode.
	 */
	private static final String NAME = "CaptureTheFlag";

	private static final String NAME_SHORT = "CTF";

	/**
	 * Index 0 serves the blue team and index 1 the red team, so the order in which addSpawnGroup
	 * accepts groups decides which group spawns which team.
	 */
	private final ArrayList<SpawnGroup> spawngroups;

	/**
	 * Capture count per team under the keys "blue" and "red"; the constructor, PlayerJoinedGame
	 * and GameStopped each put both keys, so the unboxing reads elsewhere find a value.
	 */
	private final HashMap<String, Integer> captures;

	/**
	 * Starts at 1 and is overwritten from the arena's FLAGCAPTURES flag when the scoreboard is
	 * created and again on the first joined player.
	 */
	private int capturesToWin;

	/**
	 * Team membership by player name; it decides name colors, spawn group, team-kill checks and
	 * which flag a player may take or capture.
	 */
	private final ArrayList<String> blue;

	private final ArrayList<String> red;

	/**
	 * Flag block locations resolved from the arena flags on the first joined player and set back
	 * to null in GameStopped; the break, place and interact handlers compare block coordinates
	 * against them.
	 */
	private Location blueFlag;

	private Location redFlag;

	/**
	 * Becomes true once the first player has joined and the flags are placed, and false again in
	 * GameStopped; while false the delegating listeners return at once and the block and interact
	 * handlers do nothing.
	 */
	private boolean events;

	/**
	 * Constructor
	 * @param arena
	 * @param flags
	 * @param plugin instance of the main class of the game
	 */
	public CaptureTheFlag(Arena arena, String[] flags, BCBow plugin) {
		super(arena, NAME_SHORT, NAME, flags, plugin);
		spawngroups = new ArrayList<SpawnGroup>();
		captures = new HashMap<String, Integer>();
		// Both keys are seeded with zero so getGameInfo and getRandomTeam can read them before any
		// capture.
		captures.put("blue", 0);
		captures.put("red", 0);
		blue = new ArrayList<String>();
		red = new ArrayList<String>();
		events = false;
		capturesToWin = 1;
	}

	/**
	 * Returns the ChatColor of a player's name.
	 * @param p Player
	 * @return ChatColor
	 */
	@Override
	public ChatColor getNameColor(Player p) {
		return getSignNameColor(p.getName());
	}

	/**
	 * Returns the ChatColor of a player's join message
	 * @param p Player
	 * @return ChatColor
	 */
	@Override
	public ChatColor getJoinColor(Player p) {
		return getSignNameColor(p.getName());
	}

	/**
	 * Returns the ChatColor of a player's name (to be shown on sign)
	 * @param player String with playername
	 * @return ChatColor
	 */
	@Override
	public ChatColor getSignNameColor(String player) {
		if (blue.contains(player)) {
			return ChatColor.BLUE;
		} else if (red.contains(player)) {
			return ChatColor.RED;
		} else {
			// A name in neither team is shown black when the server finds no online player of that
			// name, and aqua otherwise.
			if (plugin.getServer().getPlayer(player) == null) {
				return ChatColor.BLACK;
			} else {
				return ChatColor.AQUA;
			}
		}
	}

	/**
	 * Adds a spawngroup to the gamemode
	 * @param sg SpawnGroup
	 * @return true if spawngroup is added, false if the spawngroup couldn't be added
	 */
	@Override
	public boolean addSpawnGroup(SpawnGroup sg) {
		// A third group is rejected because only indexes 0 and 1 are used for blue and red.
		if (spawngroups.size() >= MAXSPAWNGROUPS) {
			return false;
		}
		if (sg.getSpawns().size() < 2) {
			return false; // two spawns are needed per group
		}
		spawngroups.add(sg);
		return true;
	}

	/**
	 * Returns an ArrayList with all SpawnGroups
	 * @return ArrayList SpawnGroup
	 */
	@Override
	public ArrayList<SpawnGroup> getSpawnGroups() {
		return spawngroups;
	}

	/**
	 * Returns the captures of each team.
	 * @return HashMap
	 */
	@Override
	public HashMap<String, Integer> getKills() {
		// Returns the live capture map keyed by team rather than per-player kills, so callers see
		// each capture as soon as onBlockPlace stores it.
		return captures;
	}

	/**
	 * Checks if all flags and spawns for the gamemode are set. 
	 * @return true if everything is ready
	 */
	@Override
	public boolean isReady() {
		// Ready needs both flag entries, exactly two spawn groups, and both flag strings
		// resolvable to a Location; any missing piece returns false.
		if (getArena().getFlags().get(Flag.CTFFLAG_BLUE) == null) {
			return false;
		}
		if (getArena().getFlags().get(Flag.CTFFLAG_RED) == null) {
			return false;
		}
		if (spawngroups.size() != MAXSPAWNGROUPS) {
			return false; // Two spawn groups are required
		}
		Location blueflag = LocationConverter.getLocation((String) getArena().getFlags().get(Flag.CTFFLAG_BLUE), plugin);
		Location redflag = LocationConverter.getLocation((String) getArena().getFlags().get(Flag.CTFFLAG_RED), plugin);
		if (blueflag == null) {
			return false;
		}
		if (redflag == null) {
			return false;
		}
		return true;
	}

	/**
	 * Returns information about the game.<br />
	 * This mode delivers information about captures and the captures needed to win.
	 * @return ArrayList with information
	 */
	@Override
	public ArrayList<String> getGameInfo() {
		ArrayList<String> list = new ArrayList<String>();
		// The list starts with the capture goal. Then, for each non-empty team, it has a score
		// line, a player count line and one "name: kills/deaths" line per member, all in team
		// color.
		list.add(ChatColor.GOLD + plugin.getMessageHandler().getTextValue(BCBowMessage.CAPTURES_TO_WIN, new String[0]) + ": " + capturesToWin);
		if (!blue.isEmpty()) {
			list.add(ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM,new String[0]) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE,new String[0]) + ": " + captures.get("blue"));
			list.add(ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.PLAYERS, new String[]{blue.size() + ""}));
			for (String player:blue) {
				list.add(ChatColor.BLUE + "- " + player +": " + getNumberOfKills(player) + "/" + getNumberOfDeaths(player));
			}
		}
		if (!red.isEmpty()) {
			list.add(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM,new String[0]) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.RED,new String[0]) + ": " + captures.get("red"));
			list.add(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.PLAYERS, new String[]{red.size() + ""}));
			for (String player:red) {
				list.add(ChatColor.RED + "- " + player +": " + getNumberOfKills(player) + "/" + getNumberOfDeaths(player));
			}
		}
		return list;
	}
	
	/**
	 * Returns true if new players can join the game while it is running.
	 * @return true is allowed
	 */
	@Override
	public boolean allowJoinDuringGame() {
		return true;
	}

	/**
	 * Listener PlayerJoinGameEvent<br />
	 * Adds the new player to a team. Because of team balance blue team gets preference.
	 * @param e PlayerJoinGameEvent
	 */
	@EventHandler
	public void onPlayerJoinsGame(PlayerJoinGameEvent e) {
		// Runs while the player is joining; the spawn is set on the event so the player appears at
		// a random point of their team's group.
		if (e.getGame().getArena().getId() == arena.getId()) {
			if (e.getGame().getMode().getFullName().equals(NAME)) {

				// A null scoreboard marks the first join of a game: the goal is read from the
				// arena, and a scoreboard with one line per team is created with the game's
				// countdown as text.
				if (e.getGame().getScoreboard() == null) {
					capturesToWin = (Integer) arena.getFlags().get(Flag.FLAGCAPTURES);
					ArrayList<String> list = new ArrayList<String>();
					list.add(ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE,new String[0]));
					list.add(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.RED,new String[0]));
					e.getGame().setScoreboard(plugin.getScoreBoardManager().newScoreboard(this,
							CountDownTask.convertToString(e.getGame().getCountDown().getSeconds()),
							capturesToWin,
							list,
							BCBowMessage.CAPTURES_TO_WIN));
				}

				// Add new player into a team
				if (getRandomTeam().equals("blue")) {
					blue.add(e.getPlayer().getName());
					e.setSpawn(spawngroups.get(0).getRandomSpawnPoint());
				} else {
					red.add(e.getPlayer().getName());
					e.setSpawn(spawngroups.get(1).getRandomSpawnPoint());
				}
			}
		}
	}

	/**
	 * Listener PlayerJoinedEvent<br />
	 * Places the flags when the first player joins.<br />
	 * Delivers new weapons and armor
	 * @param e PlayerJoinedEvent
	 */
	@EventHandler
	public void PlayerJoinedGame(PlayerJoinedGameEvent e) {
		if (e.getGame().getArena().getId() == arena.getId()) {
			if (e.getGame().getMode().getFullName().equals(NAME)) {
				// Only the first joined player of a game does this setup; the events switch keeps
				// later joins from resetting the score or placing the flags again.
				if (!events) {
					capturesToWin = (Integer) arena.getFlags().get(Flag.FLAGCAPTURES);
					captures.put("blue", 0);
					captures.put("red", 0);
					blueFlag = LocationConverter.getLocation((String) getArena().getFlags().get(Flag.CTFFLAG_BLUE), plugin);
					redFlag = LocationConverter.getLocation((String) getArena().getFlags().get(Flag.CTFFLAG_RED), plugin);
					// Each flag becomes a wool block, and its color is written through the block
					// state with update(true), which forces the data onto the block.
					blueFlag.getBlock().setType(Material.WOOL);
					BlockState bs = blueFlag.getBlock().getState();
					bs.setData(new Wool(DyeColor.BLUE));
					bs.update(true);
					
					redFlag.getBlock().setType(Material.WOOL);
					bs = redFlag.getBlock().getState();
					bs.setData(new Wool(DyeColor.RED));
					bs.update(true);
					events = true;
				}
				Player p = e.getPlayer();		
				// The kit is an infinity bow with a single arrow, which Infinity keeps from being
				// used up, and an iron sword named as the knife; the damage handler recognizes the
				// knife by its material.
				ItemStack is = new ItemStack(Material.BOW,1);
				is.addEnchantment(Enchantment.ARROW_INFINITE, 1);
				is.addEnchantment(Enchantment.DURABILITY, 3);

				ItemStack is2 = new ItemStack(Material.ARROW,1);
				ItemStack knife  = new ItemStack(Material.IRON_SWORD,1);
				ItemMeta knifeMeta = knife.getItemMeta();
				knifeMeta.setDisplayName(plugin.getMessageHandler().getTextValue(BCBowMessage.KNIFE, new String[0]));
				knife.setItemMeta(knifeMeta);
				// addItem returns the stacks that did not fit; if any are left, the player gets no
				// helmet and the method stops.
				if (!p.getInventory().addItem(is,knife,is2).isEmpty()) {
					return;
				}

				MaterialData md;
				String name;
				if (blue.contains(p.getName())) {
					md = new Wool(DyeColor.BLUE);
					name = ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM,new String[0])+ " " + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE,new String[0]);
				} else {
					md = new Wool(DyeColor.RED);
					name = ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM,new String[0])+ " " + plugin.getMessageHandler().getTextValue(BCBowMessage.RED,new String[0]);
				}
				// The team wool is worn as a helmet and also copied into hotbar slot 8, so a
				// normal player holds one wool item. The contains(WOOL, 9) checks separate that
				// from a carrier's 36 flag stacks.
				ItemStack helmet = md.toItemStack(1);
				ItemMeta meta = helmet.getItemMeta();
				meta.setDisplayName(name);
				helmet.setItemMeta(meta);
				p.getInventory().setHelmet(helmet);
				p.getInventory().setItem(8, helmet);
				p.updateInventory();
			}
		}
	}

	/**
	 * Listener PlayerLeftGameEvent<br />
	 * Removes a player from a team and checks if the game should be stopped
	 * @param e PlayerLeftGameEvent
	 */
	@EventHandler
	public void PlayerLeftGame(PlayerLeftGameEvent e) {
		if (e.getGame().getArena().getId() == arena.getId()) {
			if (e.getGame().getMode().getFullName().equals(NAME)) {
				if (blue.contains(e.getPlayer().getName())) {
					blue.remove(e.getPlayer().getName());
					// A leaving carrier's flag goes back to its block, as on his death.
					if (e.getPlayer().getInventory().contains(Material.WOOL, 9)) {
						redFlag.getBlock().setType(Material.WOOL);
						BlockState bs = redFlag.getBlock().getState();
						bs.setData(new Wool(DyeColor.RED));
						bs.update(true);
					}
					// When the leaver was the last of his team and the game runs, the game stops
					// with his name and reason, and onGameStop then compares the scores.
					if ((blue.isEmpty()) && (arena.getArenaGame().isRunning())) {
						getArena().getArenaGame().stopGame("Only one team remaining: " + e.getPlayer().getName() + " left the game (" + e.getReason() + ")", false);
					}
				} else 	if (red.contains(e.getPlayer().getName())) {
					red.remove(e.getPlayer().getName());
					// A red carrier holds the blue flag, so the blue flag block is restored here.
					if (e.getPlayer().getInventory().contains(Material.WOOL, 9)) {
						blueFlag.getBlock().setType(Material.WOOL);
						BlockState bs = blueFlag.getBlock().getState();
						bs.setData(new Wool(DyeColor.BLUE));
						bs.update(true);
					}
					if ((red.isEmpty()) && (arena.getArenaGame().isRunning())) {
						getArena().getArenaGame().stopGame("Only one team remaining: " + e.getPlayer().getName() + " left the game (" + e.getReason() + ")", false);
					}
				}
			}
		}
	}

	/**
	 * Listener GameStopEvent
	 * Sets the winners of the game.
	 * @param e GameStopEvent
	 */
	@EventHandler
	public void onGameStop(GameStopEvent e) {
		if (e.getGame().getArena().getId() == arena.getId()) {
			if (e.getGame().getMode().getFullName().equals(NAME)) {
				// Captures decide first: with 3 to 1, every blue player becomes a winner with
				// WIN_CTF and gets the team name without colors as winner data.
				int bluec = captures.get("blue");
				int redc = captures.get("red");
				if (bluec != redc) {
					String winner;
					if (bluec > redc) {
						winner = ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM,new String[0]) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE,new String[0]);
						for (String player: blue) {
							e.addWinner(plugin.getServer().getOfflinePlayer(player), Achievement.WIN_CTF);
							e.addWinnerData(plugin.getServer().getOfflinePlayer(player), ChatColor.stripColor(winner));
						}
					} else {
						winner =  ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM,new String[0]) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.RED,new String[0]);
						for (String player: red) {
							e.addWinner(plugin.getServer().getOfflinePlayer(player), Achievement.WIN_CTF);
							e.addWinnerData(plugin.getServer().getOfflinePlayer(player), ChatColor.stripColor(winner));
						}
					}
					e.setDisplayedWinner(winner);
				} else {
					// On a capture tie the summed kills decide, but only winners with more than 5
					// kills are recorded. For example, at 2:2 captures with 14 to 9 kills, blue is
					// shown as winner and only blue players with at least 6 kills are recorded. If
					// kills also tie, no winner is set.
					int bluek = 0;
					int redk = 0;
					for (String s:blue) {
						bluek += getNumberOfKills(s);
					}
					for (String s:red) {
						redk += getNumberOfKills(s);
					}
					if (redk != bluek) {
						String winner;
						if (bluek > redk) {
							winner = ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM,new String[0]) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE,new String[0]);
							for (String player: blue) {
								if (getNumberOfKills(player) > 5) {
									e.addWinner(plugin.getServer().getOfflinePlayer(player), Achievement.WIN_CTF);
									e.addWinnerData(plugin.getServer().getOfflinePlayer(player), ChatColor.stripColor(winner));
								}
							}
						} else {
							winner =  ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM,new String[0]) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.RED,new String[0]);
							for (String player: red) {
								if (getNumberOfKills(player) > 5) {
									e.addWinner(plugin.getServer().getOfflinePlayer(player), Achievement.WIN_CTF);
									e.addWinnerData(plugin.getServer().getOfflinePlayer(player), ChatColor.stripColor(winner));
								}
							}
						}
						e.setDisplayedWinner(winner);
					}
				}

			}
		}
	}

	/**
	 * Listener GameStoppedEvent
	 * Resets the mode.
	 * @param e GameStoppedEvent
	 */
	@EventHandler
	public void GameStopped (GameStoppedEvent e) {
		if (e.getGame().getArena().getId() == arena.getId()) {
			if (e.getGame().getMode().getFullName().equals(NAME)) {
				// Clearing events first turns off the delegating listeners. The flags are rebuilt
				// as wool before the locations are nulled, so the arena keeps both flags. This
				// step expects the locations set in PlayerJoinedGame.
				events = false;
				captures.clear();
				captures.put("blue", 0);
				captures.put("red", 0);
				blue.clear();
				red.clear();
				blueFlag.getBlock().setType(Material.WOOL);
				BlockState bs = blueFlag.getBlock().getState();
				bs.setData(new Wool(DyeColor.BLUE));
				bs.update(true);
				redFlag.getBlock().setType(Material.WOOL);
				bs = redFlag.getBlock().getState();
				bs.setData(new Wool(DyeColor.RED));
				bs.update(true);
				blueFlag = null;
				redFlag = null;
			}
		}
	}

	/**
	 * Stats for dying player and the killer. Respawns the player.
	 * @param p Player
	 * @param Killer Player
	 */
	@Override
	public void PlayerDied(Player p, Player Killer) {
		
		// Both flag items are rebuilt with the same color and display name as in onBlockBreak, so
		// contains finds a carried flag as an equal one-item stack.
		ItemStack bFlag = new Wool(DyeColor.BLUE).toItemStack(1);
		ItemMeta meta = bFlag.getItemMeta();
		meta.setDisplayName(ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.FLAG, new String[0]));
		bFlag.setItemMeta(meta);
		
		ItemStack rFlag = new Wool(DyeColor.RED).toItemStack(1);
		meta = rFlag.getItemMeta();
		meta.setDisplayName(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.FLAG, new String[0]));
		rFlag.setItemMeta(meta);
		
		// A dead carrier's flag goes back to its block, and every player in the game is told the
		// killer and the flag's team; a carrier holds only one flag color, so only one branch can
		// match.
		if (p.getInventory().contains(bFlag)) {
			blueFlag.getBlock().setType(Material.WOOL);
			BlockState bs = blueFlag.getBlock().getState();
			bs.setData(new Wool(DyeColor.BLUE));
			bs.update(true);
			plugin.getMessageHandler().sendInfoMsg(
					BCBowMessage.FLAG_RETURN,
					Game.convertToCSList(getArena().getArenaGame().getPlayers()),
					new String[]{getNameColor(Killer) + Killer.getName() + ChatColor.AQUA,ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE, new String[0]) + ChatColor.AQUA});
		} else if (p.getInventory().contains(rFlag)) {
			redFlag.getBlock().setType(Material.WOOL);
			BlockState bs = redFlag.getBlock().getState();
			bs.setData(new Wool(DyeColor.RED));
			bs.update(true);
			plugin.getMessageHandler().sendInfoMsg(
					BCBowMessage.FLAG_RETURN,
					Game.convertToCSList(getArena().getArenaGame().getPlayers()),
					new String[]{getNameColor(Killer) + Killer.getName() + ChatColor.AQUA,ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.RED, new String[0]) + ChatColor.AQUA});
		}
		

		super.PlayerDied(p, Killer);

		// The location stays null for a name in neither list, which leads to the kick below.
		Location l = null;
		MaterialData md = new Wool();
		String name = "";
		if (blue.contains(p.getName())) {
			l = spawngroups.get(0).getRandomSpawnPoint();
			md = new Wool(DyeColor.BLUE);
			name = ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM,new String[0]) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE,new String[0]);
    	} else if (red.contains(p.getName())) {
    		l = spawngroups.get(1).getRandomSpawnPoint();
    		md = new Wool(DyeColor.RED);
			name = ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM,new String[0]) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.RED,new String[0]);
    	}
		
    	if (l == null || !p.teleport(l)) {
			// player is in no team or could not be respawned
			getArena().getArenaGame().kickPlayer(p);
		} else {
			// Same kit as on join; a full inventory kicks the player instead of leaving him
			// unarmed.
			ItemStack is = new ItemStack(Material.BOW,1);
			is.addEnchantment(Enchantment.ARROW_INFINITE, 1);
			is.addEnchantment(Enchantment.DURABILITY, 3);

			ItemStack is2 = new ItemStack(Material.ARROW,1);
			ItemStack knife  = new ItemStack(Material.IRON_SWORD,1);
			ItemMeta knifeMeta = knife.getItemMeta();
			knifeMeta.setDisplayName(plugin.getMessageHandler().getTextValue(BCBowMessage.KNIFE, new String[0]));
			knife.setItemMeta(knifeMeta);
			if (!p.getInventory().addItem(is,knife,is2).isEmpty()) {
				getArena().getArenaGame().kickPlayer(p);
				return;
			}
			ItemStack helmet = md.toItemStack(1);
			meta = helmet.getItemMeta();
			meta.setDisplayName(name);
			helmet.setItemMeta(meta);
			p.getInventory().setHelmet(helmet);
			p.getInventory().setItem(8, helmet);
			p.updateInventory();
		} 
	}

	////////////////// EVENTS ///////////////////////////
	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		// Every block break by a player of this game is cancelled, so nothing drops; only the
		// enemy flag block is then removed by hand.
		if ((events) && (getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName()))) {
			if (getArena().getArenaGame().isRunning()) {
				Player p = e.getPlayer();	
				e.setCancelled(true);

				if (blue.contains(p.getName())) {
					// A blue player can take only the red flag: the world is compared by
					// reference, then the three block coordinates.
					if (e.getBlock().getLocation().getWorld() == redFlag.getWorld()) {
						if (e.getBlock().getX() == redFlag.getBlockX() && e.getBlock().getY() == redFlag.getBlockY() && e.getBlock().getZ() == redFlag.getBlockZ()) {

							ItemStack helmet = p.getInventory().getHelmet();
							// The inventory is emptied and all 36 slots, 0 to 35, are filled with
							// the flag item, so the carrier holds nothing but the flag; the saved
							// helmet is put back afterwards.
							p.getInventory().clear();

							ItemStack flag = new Wool(DyeColor.RED).toItemStack(1);
							ItemMeta meta = flag.getItemMeta();
							meta.setDisplayName(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.FLAG, new String[0]));
							flag.setItemMeta(meta);
							for (int i = 0; i <= 35; i++) {
								p.getInventory().setItem(i, flag);
							}
							p.getInventory().setHelmet(helmet);
							p.updateInventory();

							// Setting the block to air while the event stays cancelled removes the
							// flag without an item drop.
							e.getBlock().setType(Material.AIR);

							plugin.getMessageHandler().sendInfoMsg(
									BCBowMessage.FLAG_PICKUP,
									Game.convertToCSList(getArena().getArenaGame().getPlayers()),
									new String[]{getNameColor(p) + p.getName() + ChatColor.AQUA,ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.RED, new String[0]) + ChatColor.AQUA});
						}
					}
					
				} else if (red.contains(p.getName())) {

					// A red player taking the blue flag follows the same steps with the colors
					// swapped.
					if (e.getBlock().getLocation().getWorld() == blueFlag.getWorld()) {
						if (e.getBlock().getX() == blueFlag.getBlockX() && e.getBlock().getY() == blueFlag.getBlockY() && e.getBlock().getZ() == blueFlag.getBlockZ()) {

							ItemStack helmet = p.getInventory().getHelmet();
							p.getInventory().clear();

							ItemStack flag = new Wool(DyeColor.BLUE).toItemStack(1);
							ItemMeta meta = flag.getItemMeta();
							meta.setDisplayName(ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.FLAG, new String[0]));
							flag.setItemMeta(meta);
							for (int i = 0; i <= 35; i++) {
								p.getInventory().setItem(i, flag);
							}
							p.getInventory().setHelmet(helmet);
							p.updateInventory();

							e.getBlock().setType(Material.AIR);

							plugin.getMessageHandler().sendInfoMsg(
									BCBowMessage.FLAG_PICKUP,
									Game.convertToCSList(getArena().getArenaGame().getPlayers()),
									new String[]{getNameColor(p) + p.getName() + ChatColor.AQUA,ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE, new String[0]) + ChatColor.AQUA});

						}
					}
				}
			} else {
				e.setCancelled(true);
			}
		}
	}

	@EventHandler
	public void onBlockPlace(BlockPlaceEvent e) {
		// A capture means placing the enemy flag against one's own flag block; on the capture path
		// the place event is cancelled, so the carried wool never stays in the world.
		if ((events) && (getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName()))) {
			if (getArena().getArenaGame().isRunning()) {
				Player p = e.getPlayer();
				if (LocationComparator(blueFlag, e.getBlockAgainst().getLocation())) {
					ItemStack rFlag = new Wool(DyeColor.RED).toItemStack(1);
					ItemMeta meta = rFlag.getItemMeta();
					meta.setDisplayName(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.FLAG, new String[0]));
					rFlag.setItemMeta(meta);
					// isSimilar compares type, data and meta but not the amount, so the carried
					// one-item flag matches the built item.
					if (e.getItemInHand().isSimilar(rFlag)) {

						if (blue.contains(p.getName())) {
							// The captured red flag returns to its block, the carrier's flag
							// stacks are replaced by the normal kit and helmet, and all players
							// are told.
							redFlag.getBlock().setType(Material.WOOL);
							BlockState bs = redFlag.getBlock().getState();
							bs.setData(new Wool(DyeColor.RED));
							bs.update(true);

							ItemStack helmet = p.getInventory().getHelmet();
							p.getInventory().clear();

							ItemStack is = new ItemStack(Material.BOW,1);
							is.addEnchantment(Enchantment.ARROW_INFINITE, 1);
							is.addEnchantment(Enchantment.DURABILITY, 3);

							ItemStack is2 = new ItemStack(Material.ARROW,1);
							ItemStack knife  = new ItemStack(Material.IRON_SWORD,1);
							ItemMeta knifeMeta = knife.getItemMeta();
							knifeMeta.setDisplayName(plugin.getMessageHandler().getTextValue(BCBowMessage.KNIFE, new String[0]));
							knife.setItemMeta(knifeMeta);
							p.getInventory().addItem(is,is2,knife);

							p.getInventory().setHelmet(helmet);
							p.getInventory().setItem(8, helmet);
							p.updateInventory();
							
							plugin.getMessageHandler().sendInfoMsg(
									BCBowMessage.FLAG_CAPTURE,
									Game.convertToCSList(getArena().getArenaGame().getPlayers()),
									new String[]{ChatColor.BLUE + p.getName() + ChatColor.AQUA,ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.RED, new String[0])});

							// Example: with capturesToWin 3 and blue at 2, this capture makes 3,
							// which meets the goal and stops the game.
							int capture = captures.get("blue");
							capture++;
							captures.put("blue", capture);

							// The scoreboard line is addressed as an offline player named with the
							// colored team text used when the scoreboard was created.
							plugin.getScoreBoardManager().updateKills(arena.getArenaGame().getScoreboard(), plugin.getServer().getOfflinePlayer(ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE,new String[0])), capture);

							plugin.unlockAchievement(Achievement.CAPTURE, p, "blue");

							if (capture >= capturesToWin) {
								getArena().getArenaGame().stopGame("Team blue won!", false);
							}
							e.setCancelled(true);
						}

					} else {
						// Placing anything else against a flag is refused, and updateInventory
						// resyncs the client's view of the held item.
						e.setCancelled(true);
						p.updateInventory();
					}
				} else if (LocationComparator(redFlag, e.getBlockAgainst().getLocation())) {
					ItemStack bFlag = new Wool(DyeColor.BLUE).toItemStack(1);
					ItemMeta meta = bFlag.getItemMeta();
					meta.setDisplayName(ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.FLAG, new String[0]));
					bFlag.setItemMeta(meta);
					if (e.getItemInHand().isSimilar(bFlag)) {

						if (red.contains(p.getName())) {
							blueFlag.getBlock().setType(Material.WOOL);
							BlockState bs = blueFlag.getBlock().getState();
							bs.setData(new Wool(DyeColor.BLUE));
							bs.update(true);

							ItemStack helmet = p.getInventory().getHelmet();
							p.getInventory().clear();

							ItemStack is = new ItemStack(Material.BOW,1);
							is.addEnchantment(Enchantment.ARROW_INFINITE, 1);
							is.addEnchantment(Enchantment.DURABILITY, 3);

							ItemStack is2 = new ItemStack(Material.ARROW,1);
							ItemStack knife  = new ItemStack(Material.IRON_SWORD,1);
							ItemMeta knifeMeta = knife.getItemMeta();
							knifeMeta.setDisplayName(plugin.getMessageHandler().getTextValue(BCBowMessage.KNIFE, new String[0]));
							knife.setItemMeta(knifeMeta);
							p.getInventory().addItem(is,is2,knife);

							p.getInventory().setHelmet(helmet);
							p.getInventory().setItem(8, helmet);
							p.updateInventory();
							
							plugin.getMessageHandler().sendInfoMsg(
									BCBowMessage.FLAG_CAPTURE,
									Game.convertToCSList(getArena().getArenaGame().getPlayers()),
									new String[]{ChatColor.RED + p.getName() + ChatColor.AQUA,ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE, new String[0])});

							// Same count and goal check as the blue capture.
							int capture = captures.get("red");
							capture++;
							captures.put("red", capture);

							plugin.getScoreBoardManager().updateKills(arena.getArenaGame().getScoreboard(), plugin.getServer().getOfflinePlayer(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.RED,new String[0])), capture);

							plugin.unlockAchievement(Achievement.CAPTURE, p, "red");

							if (capture >= capturesToWin) {
								getArena().getArenaGame().stopGame("Team red won!", false);
							}
							e.setCancelled(true);
						}
					} else {
						e.setCancelled(true);
						p.updateInventory();
					}
				} else {
					// Any placement that is not against a flag block is refused.
					e.setCancelled(true);
					p.updateInventory();
				}
			} else {
				e.setCancelled(true);
			}
		}
	}

	@EventHandler
	public void onEntityDamage(EntityDamageEvent e) {
		if (!events)  {
			return;
		}
		// Like the other delegating listeners, the shared GameListener logic runs only while this
		// mode has its flags placed.
		GameListener.onEntityDamage(plugin, this, e);
		
	}
	
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onEntityDamageByEntity(EntityDamageByEntityEvent e) {
		if (!events)  {
			return;
		}
		if (e.getDamager() instanceof Projectile) {
			Projectile pro = (Projectile) e.getDamager();
			if (pro.getShooter() instanceof Player) {
				Player shooter = (Player) pro.getShooter();
				if (getArena().getArenaGame().getPlayers().contains(shooter.getName())) {
					// PLAYER SHOT AN ARROW
						
					double damage = e.getDamage() * GameListener.getDamageFactor();
					// Arrow damage from a playing shooter is scaled by the shared factor before
					// the target is checked.
					e.setDamage(damage);
					if (e.getEntity() instanceof Player) {
						Player defender = (Player) e.getEntity();
						// Hits on players outside the game, and any arrow hit before the game
						// runs, are cancelled.
						if (getArena().getArenaGame().getPlayers().contains(defender.getName())) {
							if (getArena().getArenaGame().isRunning()) {
								//Team-kill prevention
								if (	(blue.contains(shooter.getName()) && blue.contains(defender.getName())) ||
										(red.contains(shooter.getName()) && red.contains(defender.getName()))) {
									e.setCancelled(true);
								} else if ( defender.getHealth() - damage <= 0) {
									// A hit that would bring health to zero or lower becomes a
									// kill through PlayerDied, so the server's own death handling
									// does not run for it; for example, health 4 and scaled damage
									// 5 give -1. The arrow is removed first.
									pro.remove();
									e.setCancelled(true);
									PlayerDied(defender,shooter);
								}
							} else { 
								// block arrows during waiting phase
								e.setCancelled(true); 
							}
						} else {
							e.setCancelled(true);
						}
					}
				} else  if (e.getEntity() instanceof Player) {						
					Player defender = (Player) e.getEntity();
					if (getArena().getArenaGame().getPlayers().contains(defender.getName())) {
						e.setCancelled(true); // shooter outside the game can't hit a playing player
					}
				}
			} else  if (e.getEntity() instanceof Player) {						
				Player defender = (Player) e.getEntity();
				if (getArena().getArenaGame().getPlayers().contains(defender.getName())) {
					e.setCancelled(true); // DISPENSER CANT SHOT TO PLAYER
				}
			}
		} else if (e.getDamager() instanceof Player) {
			
			Player damager = (Player) e.getDamager();
			if (getArena().getArenaGame().getPlayers().contains(damager.getName()) && getArena().getArenaGame().isRunning()) {
				// DAMAGER IS A PLAYER PLAYING A RUNNING GAME
				if (damager.getItemInHand().getType() == Material.IRON_SWORD) {
					// HE IS USING HIS KNIFE
					e.setDamage(GameListener.getKnifeDamage());
					// The knife is recognized only by the iron sword material and always deals the
					// fixed knife damage. Teammates are spared, and lethal hits go through
					// PlayerDied.
					if (e.getEntity() instanceof Player) {
						// HE HITTED A PLAYER
						Player defender = (Player) e.getEntity();
						if (getArena().getArenaGame().getPlayers().contains(defender.getName())) {
							// Anti-Team-kill
							if (	(blue.contains(damager.getName()) && blue.contains(defender.getName())) ||
									(red.contains(damager.getName()) && red.contains(defender.getName()))) {
								e.setDamage(0);
								e.setCancelled(true);
							} else if ( defender.getHealth() - GameListener.getKnifeDamage() <= 0) {
								e.setCancelled(true);
								PlayerDied(defender,damager);
							}
						} else {
							e.setCancelled(true);
						}
					}
				} else if(	damager.getInventory().contains(Material.WOOL, 9)) {
					// A flag carrier, found by the wool count, deals a fixed 4 damage by hand; a
					// lethal hit unlocks HUMILIATOR before the kill is processed.
					e.setDamage(4); // flag carrier damage
					if (e.getEntity() instanceof Player) {
						// HE HITTED A PLAYER
						Player defender = (Player) e.getEntity();
						if (getArena().getArenaGame().getPlayers().contains(defender.getName())) {
							// Anti-Team-kill
							if (	(blue.contains(damager.getName()) && blue.contains(defender.getName())) ||
									(red.contains(damager.getName()) && red.contains(defender.getName()))) {
								e.setDamage(0);
								e.setCancelled(true);
							} else if ( defender.getHealth() - 4 <= 0) {
								plugin.unlockAchievement(Achievement.HUMILIATOR, damager);
								e.setCancelled(true);
								PlayerDied(defender,damager);
							}
						} else {
							e.setCancelled(true);
						}
					}
				} else {
					// Any other melee hit by a playing player is cancelled.
					e.setCancelled(true);
				}
			} else if (e.getEntity() instanceof Player) {	
				Player defender = (Player) e.getEntity();
				if (getArena().getArenaGame().getPlayers().contains(defender.getName())) {
					e.setCancelled(true); // DONT PULL EACH OTHER
				}
			}
		} else if (e.getEntity() instanceof Player) {
			// Damage from other entities to a playing player is cancelled.
			Player player = (Player) e.getEntity();
			if (getArena().getArenaGame().getPlayers().contains(player.getName())) {
				e.setCancelled(true);
			}
		}
	}

	@EventHandler
	public void onEntityShootBow(EntityShootBowEvent e) {
		if (!events)  {
			return;
		}
		GameListener.onEntityShootBow(plugin, this, e);
	}
	
	@EventHandler
	public void onFoodLevelChanged(FoodLevelChangeEvent e) {
		if (!events)  {
			return;
		}
		GameListener.onFoodLevelChanged(plugin, this, e);
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {
		if (!events)  {
			return;
		}
		GameListener.onInventoryClick(plugin, this, e);
	}

	@EventHandler
	public void PlayerCommandPreprocess(PlayerCommandPreprocessEvent e) {
		if (!events)  {
			return;
		}
		GameListener.PlayerCommandPreprocess(plugin, this, e);
	}

	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent e) {
		if (!events)  {
			return;
		}
		GameListener.onPlayerDeath(plugin, this, e);
		
	}
	
	@EventHandler
	public void onPlayerDropItem(PlayerDropItemEvent e) {
		if (!events)  {
			return;
		}
		GameListener.onPlayerDropItem(plugin, this, e);
	}

	@EventHandler
	public void onPlayerInteractEvent(PlayerInteractEvent e) {
		if ( (events) && (getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName())) ) {
			Player p = e.getPlayer();
			// Holding a bow leaves every interaction untouched so shooting works.
			if (e.getMaterial() != Material.BOW) {
				if (e.getAction() == Action.LEFT_CLICK_BLOCK || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
					// An arrow in hand works as an info item: clicking a block runs the game info
					// command when the player has the permission, and the click is left
					// uncancelled.
					if (e.getMaterial() == Material.ARROW) {
						if (e.getPlayer().hasPermission(BCBowPermission.GAMEINFO.getFullPermissionString())) {
							plugin.getServer().dispatchCommand(e.getPlayer(), "bow gameinfo");
						}
						return;
					}
					// Clicks on blocks other than the two flag blocks are cancelled; the left
					// click on the enemy flag stays allowed because onBlockBreak needs it.
					Location block = e.getClickedBlock().getLocation();
					if (!(LocationComparator(blueFlag,block) || LocationComparator(redFlag,block))) {
						e.setCancelled(true); // only the flag blocks may be clicked
					} 
				} else if (e.getAction() == Action.LEFT_CLICK_AIR && e.getMaterial() == Material.ARROW) {
					if (e.getPlayer().hasPermission(BCBowPermission.GAMEINFO.getFullPermissionString())) {
						plugin.getServer().dispatchCommand(e.getPlayer(), "bow gameinfo");
					}
				} else {
					// Other actions, such as right clicks in the air, are cancelled; with a block
					// in hand the inventory is resent so the client shows the item again.
					e.setCancelled(true);
					if (e.isBlockInHand()) {
						p.updateInventory();
					}
				}
			}
		}
	}

	@EventHandler
	public void onPlayerMoveEvent(PlayerMoveEvent e) {
		if (!events)  {
			return;
		}
		GameListener.onPlayerMoveEvent(plugin, this, e);
	}
	
	@EventHandler
	public void onPlayerPickUpItem(PlayerPickupItemEvent e) {
		if (!events)  {
			return;
		}
		GameListener.onPlayerPickUpItem(plugin, this, e);
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		if (!events)  {
			return;
		}
		GameListener.onPlayerQuit(plugin, this, e);
	}

	@EventHandler
	public void onProjectileHit(ProjectileHitEvent e) {
		if (!events)  {
			return;
		}
		GameListener.onProjectileHitEvent(plugin, this, e);
	}
	
	/////////////////HELPER//////////////
	
	private boolean LocationComparator(Location l1,Location l2) {
		// Worlds are compared by reference, then the integer block coordinates, so two points
		// inside one block match; for example, x 10.2 and 10.9 are both block 10.
		if (l1.getWorld() != l2.getWorld()) {
			return false;
		}
		if (l1.getBlockX() != l2.getBlockX()) {
			return false;
		}
		if (l1.getBlockY() != l2.getBlockY()) {
			return false;
		}
		if (l1.getBlockZ() != l2.getBlockZ()) {
			return false;
		}
		return true;
	}
	
	private String getRandomTeam() {
		// The choice is not random. It takes the smaller team first, then the team with fewer
		// captures, then the one with fewer summed kills, and blue on a full tie. For example, 3
		// blue and 2 red players give red.
		if (blue.size() != red.size()) {
			if (blue.size() > red.size()) {
				return "red";
			} else {
				return "blue";
			}
		}
		int bluec = captures.get("blue");
		int redc = captures.get("red");
		if (bluec != redc) {
			if (bluec > redc) {
				return "red";
			} else {
				return "blue";
			}
		}
		int bluek = 0;
		int redk = 0;
		for (String s:blue) {
			bluek += getNumberOfKills(s);
		}
		for (String s:red) {
			redk += getNumberOfKills(s);
		}
		if (bluek != redk) {
			if (bluek > redk) {
				return "red";
			} else {
				return "blue";
			}
		}
		return "blue";
	}
}

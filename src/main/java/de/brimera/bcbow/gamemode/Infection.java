/*
 * Runs an infection round in one arena: players who join before the start become humans with a
 * bow, arrows and a knife, and players who join during the round become zombies. When the round
 * starts, a quarter of the players (at least one) are infected, taken first from the arena game's
 * zombie votes. A human killed by a zombie, or by an arrow or knife hit that the code routes to
 * PlayerDied, moves from the humans list to the zombies list. The round stops when no humans
 * remain, and the zombie and human name lists drive the scoreboard counts, the game info and the
 * winner selection. Each custom game event is handled only when its arena id matches and the
 * mode's full name is "Infection", and the generic Bukkit handlers forward to GameListener only
 * while the events flag is set.
 */
package de.brimera.bcbow.gamemode;

import de.brimera.bcbow.BCBow;
import de.brimera.bcbow.BCBowMessage;
import de.brimera.bcbow.arena.Arena;
import de.brimera.bcbow.arena.Flag;
import de.brimera.bcbow.arena.SpawnGroup;
import de.brimera.bcbow.events.GameStartedEvent;
import de.brimera.bcbow.events.GameStopEvent;
import de.brimera.bcbow.events.GameStoppedEvent;
import de.brimera.bcbow.events.PlayerJoinGameEvent;
import de.brimera.bcbow.events.PlayerJoinedGameEvent;
import de.brimera.bcbow.events.PlayerLeftGameEvent;
import de.brimera.bcbow.events.PlayerSuicideEvent;
import de.brimera.bcbow.game.CountDownTask;
import de.brimera.bcbow.game.Game;
import de.brimera.bcbow.game.GameListener;
import de.brimera.bcbow.stats.Achievement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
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
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Infection extends GameMode implements Listener{

	/**
	 * Exactly two spawn groups are required: index 0 gives the spawn for joins before the start,
	 * and index 1 is where zombies and late joiners are placed.
	 */
	private static final int MINSPAWNGROUPS = 2;
	private static final int MAXSPAWNGROUPS = 2;
	private static final String NAME = "Infection";
	private static final String NAME_SHORT = "INF";
	private final ArrayList<SpawnGroup> spawngroups;
	/**
	 * Team membership is kept by player name, and live Player objects are looked up from the
	 * server by name when needed.
	 */
	private final ArrayList<String> zombies;
	private final ArrayList<String> humans;
	/**
	 * Counts the humans a player has infected, filled only in PlayerDied when the victim was
	 * human; onGameStop uses the presence of a key as the test for zombie winners.
	 */
	private final HashMap<String, Integer> kills;
	/**
	 * Set by the first PlayerJoinedGame and cleared in GameStopped; while false, every forwarding
	 * handler below ignores its event.
	 */
	private boolean events = false;
	
	public Infection(Arena arena, String[] flags, BCBow plugin) {
		super(arena, NAME_SHORT, NAME, flags, plugin);
		spawngroups = new ArrayList<SpawnGroup>();
		zombies = new ArrayList<String>();
		humans = new ArrayList<String>();
		kills = new HashMap<String, Integer>();
	}

	@Override
	public ChatColor getNameColor(Player p) {
		return getSignNameColor(p.getName());
	}
	
	@Override
	public ChatColor getJoinColor(Player p) {
		return getSignNameColor(p.getName());
	}

	@Override
	public ChatColor getSignNameColor(String player) {
		if(this.zombies.contains(player)) return ChatColor.DARK_GREEN;
		if(this.humans.contains(player)) return ChatColor.RED;
		if(plugin.getServer().getPlayer(player)==null) return ChatColor.BLACK;
		return ChatColor.AQUA;
	}
	
	@Override
	public boolean addSpawnGroup(SpawnGroup sg) {
		// A third group is refused with false, so the two-group layout that isReady and the spawn
		// lookups rely on is kept.
		if(spawngroups.size()>=MAXSPAWNGROUPS) return false;
		spawngroups.add(sg);
		return true;
	}

	@Override
	public ArrayList<SpawnGroup> getSpawnGroups() {
		return spawngroups;
	}

	/**
	 * Clearing first removes any human bow, knife and arrows before the zombie kit is given, so a
	 * converted player cannot keep shooting.
	 */
	private void giveZombieEquipment(Player p){
		p.getInventory().clear();
		p.getInventory().setHelmet(new ItemStack(Material.SKULL_ITEM, 1, (short)2));
		p.getInventory().setChestplate(new ItemStack(Material.DIAMOND_CHESTPLATE,1));
		p.getInventory().setLeggings(new ItemStack(Material.DIAMOND_LEGGINGS,1));
		p.getInventory().setBoots(new ItemStack(Material.DIAMOND_BOOTS, 1));
		p.getInventory().addItem(new ItemStack(Material.DIAMOND_SWORD,1));
		p.updateInventory();
		// Effect length is in ticks at 20 per second: while running it lasts the countdown's
		// remaining seconds (90 s gives 1800 ticks), otherwise the MAXTIME flag value times 20;
		// the true flag replaces any existing effect of that type.
		if(arena.getArenaGame().isRunning())
			p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED,arena.getArenaGame().getCountDown().getSeconds()*20,2), true);
		else
			p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED,(int)arena.getFlags().get(Flag.MAXTIME)*20,2), true);
		
		if(arena.getArenaGame().isRunning())
			p.addPotionEffect(new PotionEffect(PotionEffectType.JUMP,arena.getArenaGame().getCountDown().getSeconds()*20,1), true);
		else
			p.addPotionEffect(new PotionEffect(PotionEffectType.JUMP,(int)arena.getFlags().get(Flag.MAXTIME)*20,1), true);
	}
	
	@Override
	public HashMap<String, Integer> getKills() {
		return kills;
	}

	@Override
	public boolean isReady() {
		// Short-circuit order matters: the size check must come first so get(1) is never called on
		// a shorter list, and each group needs at least two spawns.
		if(spawngroups.size()<MINSPAWNGROUPS || spawngroups.get(0).getSpawns().size()<=1 || spawngroups.get(1).getSpawns().size()<=1){
			return false;
		}
		return true;
	}

	@Override
	public ArrayList<String> getGameInfo() {
		// Builds a human block, then a zombie block: a header with the team size, followed by one
		// "- name: kills/deaths" line per member.
		ArrayList<String> list = new ArrayList<String>();
		list.add(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.HUMANS) + ": " + humans.size());
		for(String player : humans){
			list.add(ChatColor.RED + "- "
					+ player
					+ ": "
					+ getNumberOfKills(player)
					+ "/"
					+ getNumberOfDeaths(player));
		}
		list.add(ChatColor.DARK_GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.ZOMBIES)+ ": " + zombies.size());
		for(String player : zombies){
			list.add(ChatColor.DARK_GREEN + "- "
					+ player
					+ ": "
					+ getNumberOfKills(player)
					+ "/"
					+ getNumberOfDeaths(player));
		}
		return list;
	}

	@Override
	public boolean allowJoinDuringGame() {
		return true;
	}

	@EventHandler 
	public void PlayerJoinsGame(PlayerJoinGameEvent e){
		// Runs before the join completes and only picks the spawn: group 0 while the game is not
		// running, group 1 (the zombie side) once it is.
		if(e.getGame().getArena().getId() == arena.getId()){
			if(e.getGame().getMode().getFullName().equals("Infection")){
				if(!e.getGame().isRunning())
					e.setSpawn(spawngroups.get(0).getRandomSpawnPoint());
				else
					e.setSpawn(spawngroups.get(1).getRandomSpawnPoint());
			}
		}
	}
	
	@EventHandler 
	public void PlayerJoinedGame(PlayerJoinedGameEvent e) {
		if(e.getGame().getArena().getId() == arena.getId()){
			if(e.getGame().getMode().getFullName().equals("Infection")){
				//First join sets up the scoreboard and enables the event handlers
				if(!events){
					ArrayList<String> lines = new ArrayList<String>();
					lines.add(ChatColor.DARK_GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.ZOMBIES));
					lines.add(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.HUMANS));
					// Passes 0 and null as the last two arguments, the same values for every
					// round.
					e.getGame().setScoreboard(plugin.getScoreBoardManager().newScoreboard(this, 
							CountDownTask.convertToString(e.getGame().getCountDown().getSeconds()), 
							0, 
							lines, 
							null));
					events = true;
				}
				if(!e.getGame().isRunning()){
					//Init of the player;
					ItemStack bow = new ItemStack(Material.BOW,1);
					bow.addEnchantment(Enchantment.ARROW_INFINITE, 1);
					bow.addEnchantment(Enchantment.DURABILITY, 3);
					ItemStack arrows = new ItemStack(Material.ARROW,1);
					ItemStack knife = new ItemStack(Material.IRON_SWORD,1);
					ItemMeta knifeMeta = knife.getItemMeta();
					knifeMeta.setDisplayName(plugin.getMessageHandler().getTextValue(BCBowMessage.KNIFE));
					knife.setItemMeta(knifeMeta);
					// addItem returns the stacks that did not fit; if any are left over, the
					// method returns before the player is added to humans or counted on the
					// scoreboard.
					if(!e.getPlayer().getInventory().addItem(bow, knife, arrows).isEmpty())
						return;
					e.getPlayer().updateInventory();
					humans.add(e.getPlayer().getName());
					// updateKills is used as a team counter: the offline player named by the
					// colored team label carries the current team size as its score.
					plugin.getScoreBoardManager().updateKills(e.getGame().getScoreboard(), plugin.getServer().getOfflinePlayer(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.HUMANS)), humans.size());
				}else{
					// Joining a running game makes the player a zombie straight away, with effects
					// lasting for the time left in the countdown.
					giveZombieEquipment(e.getPlayer());
					zombies.add(e.getPlayer().getName());
					plugin.getScoreBoardManager().updateKills(e.getGame().getScoreboard(), plugin.getServer().getOfflinePlayer(ChatColor.DARK_GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.ZOMBIES)), zombies.size());
				}
			}
		}
	}
	
	@EventHandler 
	public void PlayerLeftGame(PlayerLeftGameEvent e) {
		if(e.getGame().getArena().getId() == arena.getId()){
			if(e.getGame().getMode().getFullName().equals("Infection")){
				if(humans.contains(e.getPlayer().getName())){
					humans.remove(e.getPlayer().getName());
					plugin.getScoreBoardManager()
						 .updateKills(e.getGame().getScoreboard(), 
								 	  plugin.getServer().
								 	  getOfflinePlayer(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.HUMANS)), 
								 	  humans.size());
					// If the last human leaves and the game is not already stopping, zombies win;
					// the second stopGame argument is true only when the game has not started
					// running.
					if(humans.isEmpty()){
						if(!e.getGame().isStopping())
							if(!e.getGame().isRunning())
								e.getGame().stopGame("Last human (" + e.getPlayer().getName() + ") left the game (" + e.getReason() + ") -> Zombies won!", true);
							else
								e.getGame().stopGame("Last human (" + e.getPlayer().getName() + ") left the game (" + e.getReason() + ") -> Zombies won!", false);
					}
				}else if(zombies.contains(e.getPlayer().getName())){
					zombies.remove(e.getPlayer().getName());
					plugin.getScoreBoardManager()
						 .updateKills(e.getGame().getScoreboard(), 
								 	  plugin.getServer().
								 	  getOfflinePlayer(ChatColor.DARK_GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.ZOMBIES)), 
								 	  zombies.size());
					// When the last zombie leaves, a replacement is infected if at least two
					// humans remain, so one human is still left to play against; otherwise humans
					// win.
					if(zombies.isEmpty()){
						if(!e.getGame().isStopping()){
							if(humans.size() >= 2){
								Player player;
								// A random voter is preferred and removed from the votes, so the
								// same name cannot be drawn again later.
								if(!arena.getArenaGame().getZombieVotes().isEmpty()){
									player = plugin.getServer().getPlayer(arena.getArenaGame().getZombieVotes()
												   .get(new Random().nextInt(arena.getArenaGame().getZombieVotes().size())));
									arena.getArenaGame().getZombieVotes().remove(player.getName());
								}else{
									player = plugin.getServer().getPlayer(humans.get(
																		new Random().nextInt(humans.size())));
								}
								// Moves the chosen player from humans to zombies before equipping
								// and teleporting them to the zombie spawn group.
								humans.remove(player.getName());
								zombies.add(player.getName());
								giveZombieEquipment(player);
								player.teleport(spawngroups.get(1).getRandomSpawnPoint());
								plugin.getMessageHandler().sendInfoMsg(BCBowMessage.GOT_INFECTED, Game.convertToCSList(arena.getArenaGame().getPlayers()), player.getName());
							}else{
								if(!e.getGame().isRunning())
									e.getGame().stopGame("Last zombie (" + e.getPlayer().getName() + ") left the game (" + e.getReason() + ") -> Humans won!", true);
								else
									e.getGame().stopGame("Last zombie (" + e.getPlayer().getName() + ") left the game (" + e.getReason() + ") -> Humans won!", false);
							}
						}
					}
				}
			}
		}
	}

	@EventHandler
	public void onPlayerSuicide(PlayerSuicideEvent e){
		if(e.getGame().getArena().getId() == arena.getId()){
			if(e.getGame().getMode().getFullName().equals("Infection")){
				if(humans.contains(e.getPlayer().getName())){
					e.setCancelled(true);
				}
			}
		}
	}
	
	@EventHandler
	public void onGameStarted(GameStartedEvent e) {
		if(e.getGame().getArena().getId() == arena.getId()){
			if(e.getGame().getMode().getFullName().equals("Infection")){	
				// The local count shadows the zombies field, hence this.zombies below; for example
				// 10 players gives 2.5, truncated to 2, and 3 players gives 0, raised to 1.
				int zombies = (int)(arena.getArenaGame().getPlayers().size()*0.25);
				if(zombies < 1) zombies = 1;
				// Each pass takes a random zombie voter first and removes them from the votes;
				// only when no votes are left does it draw a random human.
				for(int i = 0; i < zombies; i++){
					Player player;
					if(!arena.getArenaGame().getZombieVotes().isEmpty()){
						player = plugin.getServer().getPlayer(arena.getArenaGame().getZombieVotes()
								   	   .get(new Random().nextInt(arena.getArenaGame().getZombieVotes().size())));	
						arena.getArenaGame().getZombieVotes().remove(player.getName());
					}else{
						player = plugin.getServer().getPlayer(humans.get(
															  new Random().nextInt(humans.size())));
					}
					humans.remove(player.getName());
					this.zombies.add(player.getName());
					giveZombieEquipment(player);
					player.teleport(spawngroups.get(1).getRandomSpawnPoint());
					plugin.getMessageHandler().sendInfoMsg(BCBowMessage.GOT_INFECTED, Game.convertToCSList(arena.getArenaGame().getPlayers()), player.getName());
				}
				// Both team counters are refreshed once after the loop rather than per infection.
				plugin.getScoreBoardManager()
						 .updateKills(e.getGame().getScoreboard(), 
								 	  plugin.getServer().
								 	  getOfflinePlayer(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.HUMANS)), 
								 	  humans.size());
				plugin.getScoreBoardManager()
						 .updateKills(e.getGame().getScoreboard(), 
								 	  plugin.getServer().
								 	  getOfflinePlayer(ChatColor.DARK_GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.ZOMBIES)), 
								 	  this.zombies.size());
			}
		}

	}
	
	@EventHandler 
	public void onGameStop(GameStopEvent e) {
		if(e.getGame().getArena().getId() == arena.getId()){
			if(e.getGame().getMode().getFullName().equals("Infection")){
				// An empty humans list means the zombies won.
				if(humans.isEmpty()){
					e.setDisplayedWinner(ChatColor.DARK_GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.ZOMBIES));
					for(String player : zombies){
						// A zombie counts as a winner only if they have an entry in kills, which
						// means they infected at least one human.
						if(kills.containsKey(player)){
							e.addWinner(plugin.getServer().getOfflinePlayer(player), Achievement.WIN_INF);
							e.addWinnerData(plugin.getServer().getOfflinePlayer(player), plugin.getMessageHandler().getTextValue(BCBowMessage.ZOMBIES));
						}
					}
				}else{
					e.setDisplayedWinner(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.HUMANS));
					// Surviving humans need more than 3 kills (at least 4) by the base class's
					// getNumberOfKills to be credited with the win.
					for(String player : humans){
						if(getNumberOfKills(player) > 3){
							e.addWinner(plugin.getServer().getOfflinePlayer(player), Achievement.WIN_INF);
							e.addWinnerData(plugin.getServer().getOfflinePlayer(player), plugin.getMessageHandler().getTextValue(BCBowMessage.HUMANS));
						}
					}
				}
			}
		}
	}
	
	@EventHandler 
	public void GameStopped(GameStoppedEvent e) {
		if(e.getGame().getArena().getId() == arena.getId()){
			if(e.getGame().getMode().getFullName().equals("Infection")){
				// Clearing the flag and all three collections lets the same instance run a fresh
				// round, with the scoreboard rebuilt on the next join.
				events = false;
				zombies.clear();
				humans.clear();
				kills.clear();
			}
		}
	}
	
	@Override
	public void PlayerDied(Player p, Player Killer) {
		// The base class records the death first, then the team logic below runs.
		super.PlayerDied(p, Killer);
		if(humans.contains(p.getName())){
			// The killer is credited only when the victim was human; starting at 1 when there is
			// no entry, otherwise adding 1.
			if(!kills.containsKey(Killer.getName()))
				kills.put(Killer.getName(), 1);
			else
				kills.put(Killer.getName(), kills.get(Killer.getName())+1);
			// The victim switches teams before the scoreboard update, so both counters reflect the
			// move.
			humans.remove(p.getName());
			zombies.add(p.getName());
			plugin.getMessageHandler().sendInfoMsg(BCBowMessage.GOT_INFECTED, Game.convertToCSList(arena.getArenaGame().getPlayers()), p.getName());
			plugin.getScoreBoardManager()
					 .updateKills(arena.getArenaGame().getScoreboard(), 
							 	  plugin.getServer().
							 	  getOfflinePlayer(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.HUMANS)), 
							 	  humans.size());
			plugin.getScoreBoardManager()
					 .updateKills(arena.getArenaGame().getScoreboard(), 
							 	  plugin.getServer().
							 	  getOfflinePlayer(ChatColor.DARK_GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.ZOMBIES)), 
							 	  zombies.size());
			giveZombieEquipment(p);
			p.teleport(spawngroups.get(1).getRandomSpawnPoint());
			
			// Converting the last human ends the round with the zombies as winners.
			if(humans.size() < 1){
				arena.getArenaGame().stopGame("Zombies won!", false);
			}
		}else{
			// A dead zombie stays a zombie: its kit and effects are renewed and it respawns in
			// group 1.
			giveZombieEquipment(p);
			p.teleport(spawngroups.get(1).getRandomSpawnPoint());
		}
	}
    
	@EventHandler
    public void onBlockBreak(BlockBreakEvent e){
    	// Each forwarding handler passes the event to GameListener with this mode only while the
    	// events flag is set.
    	if(events)
    		GameListener.onBlockBreak(plugin, this, e);
    }
    
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent e){
    	if(events)
    		GameListener.onBlockPlace(plugin, this, e);
    }
    
    @EventHandler 
    public void onEntityDamage(EntityDamageEvent e){
    	if(events)
    		GameListener.onEntityDamage(plugin, this, e);
    }
  
    /**
     * Runs at HIGHEST priority and handles damage itself: it zeroes the vanilla damage on players,
     * lowers their health by hand and routes lethal hits to PlayerDied instead of a real death.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent e){
    	if(events){
	    	//Handle damage done to player
	    	if(e.getDamager() instanceof Projectile){
	    		Projectile projectile = (Projectile)e.getDamager();
				if(projectile.getShooter() instanceof Player){
					Player shooter = (Player)projectile.getShooter();
					if(arena.getArenaGame().getPlayers().contains((shooter).getName())){
						double damage = e.getDamage();
						// The scaled value stays in the local variable for the health math; the
						// setDamage applies it only to non-player targets, because players are
						// reset to 0 just below.
						damage = damage * GameListener.getDamageFactor();
						e.setDamage(damage);
						if(e.getEntity() instanceof Player){
							Player defender = (Player)e.getEntity();
							// Zeroing the damage keeps vanilla damage from stacking on top of the
							// manual health change.
							e.setDamage(0.0);
							if(arena.getArenaGame().getPlayers().contains(defender.getName())){
								// Arrows hurt only zombies during a running game; arrows hitting
								// humans, or hitting anyone before the start, are cancelled.
								if(this.zombies.contains(defender.getName())){
									if(arena.getArenaGame().isRunning()){
										// Example: a zombie on 8 health hit for 9 gives -1, so the
										// arrow is removed, the hit cancelled and the death
										// handled through PlayerDied.
										if(defender.getHealth() - damage <= 0){
											projectile.remove();
											e.setCancelled(true);
											this.PlayerDied(defender, shooter);
										}else{
											defender.setHealth(defender.getHealth()-damage);
										}
									}else{
										e.setCancelled(true);
									}
								}else{
									e.setCancelled(true);
								}
							}else{
								e.setCancelled(true);
							}
						}
					}else{
						// The shooter is not in this game: the hit is cancelled if the victim is a
						// game player, so outsiders cannot shoot into the arena.
						if(e.getEntity() instanceof Player){
							Player defender = (Player)e.getEntity();
							if(arena.getArenaGame().getPlayers().contains(defender.getName())){
								e.setCancelled(true);
							}
						}
					}
				}else{
					// A projectile from a non-player source cannot hurt game players.
					if(e.getEntity() instanceof Player){
						Player defender = (Player)e.getEntity();
						if(arena.getArenaGame().getPlayers().contains(defender.getName())){
							e.setCancelled(true);
						}
					}
				}
			}else if(e.getDamager() instanceof Player){
				Player damager = (Player)e.getDamager();
				if(arena.getArenaGame().getPlayers().contains(damager.getName())){
					// A human holding an iron sword (the knife) deals a fixed 10 damage; against a
					// non-player entity this is left as the event damage.
					if(damager.getItemInHand().getType() == Material.IRON_SWORD && this.humans.contains(damager.getName())){
						e.setDamage(10.0);
						if(e.getEntity() instanceof Player){
							e.setDamage(0.0);
							Player defender = (Player)e.getEntity();
							if(arena.getArenaGame().getPlayers().contains(defender.getName())){
								if(this.zombies.contains(defender.getName())){
									if(arena.getArenaGame().isRunning()){
										// Example: a zombie at 20 health drops to 10 after one
										// knife hit, and the second hit gives 0, which goes to
										// PlayerDied.
										if(defender.getHealth() - 10 <= 0){
											e.setCancelled(true);
											this.PlayerDied(defender, damager);
										}else{
											defender.setHealth(defender.getHealth()-10);
										}
									}else{
										e.setCancelled(true);
									}
								}else{
									e.setCancelled(true);
								}
							}else{
								e.setCancelled(true);
							}
						}
					}else if(damager.getItemInHand().getType() == Material.DIAMOND_SWORD && this.zombies.contains(damager.getName())){
						if(e.getEntity() instanceof Player){
							Player defender = (Player)e.getEntity();
							if(this.humans.contains(defender.getName())){
								if(arena.getArenaGame().isRunning()){
									e.setCancelled(true);
									this.PlayerDied(defender, damager);
								}else{
									e.setCancelled(true);
								}
							}else{
								e.setCancelled(true);
							}
						}
					}else{
						// Any other melee hit by a game player is cancelled, such as a bare hand,
						// the wrong weapon or a hit on a teammate.
						e.setCancelled(true);
					}
				}
			}else{
				// Damage from any other entity type is cancelled for players in this game.
				if(e.getEntity() instanceof Player){
					Player defender = (Player)e.getEntity();
					if(arena.getArenaGame().getPlayers().contains(defender.getName())){
						e.setCancelled(true);
					}
				}
			}
    	}
    }
    
    @EventHandler
    public void onEntityShootBow(EntityShootBowEvent e){
    	if(events)
    		GameListener.onEntityShootBow(plugin, this, e);
    }
    
    @EventHandler
    public void onFoodLevelChanged(FoodLevelChangeEvent e){
    	if(events)
    		GameListener.onFoodLevelChanged(plugin, this, e);
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e){
    	if(events)
    		GameListener.onInventoryClick(plugin, this, e);
    }
   
    @EventHandler
    public void PlayerCommandPreprocess(PlayerCommandPreprocessEvent e){
    	if(events)
    		GameListener.PlayerCommandPreprocess(plugin, this, e);
    }
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e){
    	if(events)
    		GameListener.onPlayerDeath(plugin, this, e);
    }
    
    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent e){
    	if(events)
    		GameListener.onPlayerDropItem(plugin, this, e);
    }
	    
    @EventHandler
    public void onPlayerInteractEvent(PlayerInteractEvent e){
    	if(events)
    		GameListener.onPlayerInteractEvent(plugin, this, e);
    }
    
    @EventHandler
    public void onPlayerMoveEvent(PlayerMoveEvent e){
    	if(events)
    		GameListener.onPlayerMoveEvent(plugin, this, e);
    }
    
    @EventHandler
    public void onPlayerPickUpItem(PlayerPickupItemEvent e){
    	if(events)
    		GameListener.onPlayerPickUpItem(plugin, this, e);
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e){
    	if(events)
    		GameListener.onPlayerQuit(plugin, this, e);
    }
    
    @EventHandler
    public void onProjectileHit(ProjectileHitEvent e){
    	if(events)
    		GameListener.onProjectileHitEvent(plugin, this, e);
    }
}

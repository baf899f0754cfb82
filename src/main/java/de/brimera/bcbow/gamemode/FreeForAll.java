package de.brimera.bcbow.gamemode;

import de.brimera.bcbow.BCBow;
import de.brimera.bcbow.BCBowMessage;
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
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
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

/**
 * GameMode Implementation for FFA Gamemode
 */
public class FreeForAll extends GameMode implements Listener {

    /** Full name of gamemode */
    private static final String NAME         = "FreeForAll";
    
    /** Short name of gamemode */
    private static final String NAME_SHORT   = "FFA";
    
    /** Spawngroup, which has all spawnpoints */
    private SpawnGroup spawngroup;
    
    /** List of all spawngroups */
    private final ArrayList<SpawnGroup> spawngroups;
    
    /** Flag to indicate, that the eventhandler has to listen to the events */
    private boolean events = false;
    
    /** Map with users and kills */
    private final HashMap<String,Integer> kills = new HashMap<>();
    
    /** Kills needed to win the game */
    private Integer killsToWin;
    
    /**
     * Creates a new instance of free for all.
     * @param a Arena, where the game is played
     * @param flags flags, which are set
     * @param plugin plugin reference
     */
    public FreeForAll(Arena a, String[] flags, BCBow plugin) {
        // Spawn groups are added later through addSpawnGroup.
        super(a, NAME_SHORT, NAME,flags, plugin);
        spawngroups = new ArrayList<>();
    }
    

    /**
     * Adds a new spawngroup to mode.
     * @param sg spawngroup which should be added
     * @return always true
     */
    @Override
    public boolean addSpawnGroup(SpawnGroup sg){
        // The first group's spawns seed the combined group, and later groups append their points.
        // This way random spawns are drawn from every point of every group.
        if(spawngroup == null){
            spawngroup = new SpawnGroup(-1,sg.getSpawns(),-1);
        } else {
            for(Location l : sg.getSpawns()){
                spawngroup.addSpawnPoint(l);
            }
        }
        // The original groups are kept separately for getSpawnGroups.
        spawngroups.add(sg);
        return true;
    }

    /**
     * Returns all spawngroups.
     * @return a list with all spawngroups
     */
    @Override
    public ArrayList<SpawnGroup> getSpawnGroups() {
        return spawngroups;
    }

    /**
     * Reacts on Player death.
     * The dying player gets teleported to a random spawn point and receives a new equipment.<br>
     * If the killer is not the player itself, the killer gets one kill more.
     * @param p player who died
     * @param Killer player who killed defender
     */
    @Override
    public void PlayerDied(Player p,Player Killer) {
        super.PlayerDied(p,Killer);
        // This relies on at least one spawn group having been added, which isReady demands.
        Location l = spawngroup.getRandomSpawnPoint();
        if(p.teleport(l)){
            ItemStack is = new ItemStack(Material.BOW,1);
            is.addEnchantment(Enchantment.ARROW_INFINITE, 1);
            is.addEnchantment(Enchantment.DURABILITY, 3);
            ItemStack is2 = new ItemStack(Material.ARROW,1);
            ItemStack knife = new ItemStack(Material.IRON_SWORD, 1);
            ItemMeta knifeMeta = knife.getItemMeta();
			knifeMeta.setDisplayName(plugin.getMessageHandler().getTextValue(BCBowMessage.KNIFE));
			knife.setItemMeta(knifeMeta);
            // addItem returns the items that did not fit. Anything left over means a full
            // inventory, and the player is kicked.
            if(!p.getInventory().addItem(new ItemStack[]{is,knife,is2}).isEmpty()){
                getArena().getArenaGame().kickPlayer(p);
            }
            // A self-kill earns nothing. PlayerJoinedGame fills kills with 0, except for a player
            // whose kit did not fit, who starts from 0 here.
            if(!p.getName().equals(Killer.getName())){
                int kill = kills.getOrDefault(Killer.getName(), 0);
                kill++;
                kills.put(Killer.getName(),kill);
                // A warning goes to all players when 1 to 5 kills remain. For example, with
                // killsToWin 20 and 16 kills, it announces 4.
                if(killsToWin - kill <= 5 && killsToWin - kill > 0){
                    plugin.getMessageHandler().sendInfoMsg(BCBowMessage.WIN_IN, Game.convertToCSList(getArena().getArenaGame().getPlayers()), getNameColor(Killer) + Killer.getName() + ChatColor.AQUA, killsToWin - kill + "");
                }
                // Reaching the target stops the game. onGameStop then decides the winner from the
                // kill map.
                if(kills.get(Killer.getName()) >= killsToWin){
                    getArena().getArenaGame().stopGame(Killer.getName() + " won!",false);
                }
                plugin.getScoreBoardManager().updateKills(arena.getArenaGame().getScoreboard(), Killer,kill);
            }
        } else {
            getArena().getArenaGame().kickPlayer(p);
        }
    }
    
    
    /**
     * Handles GameStopEvent.<br>
     * Checks, if the game belongs to this arena and mode, if so the player with the most kills is set as winner,
     * unless another player has the same number of kills.
     * @param e Event which has been thrown by Bukkit.
     */
    @EventHandler
    public void onGameStop(GameStopEvent e){
        // Bukkit hands every event to every registered listener, so each handler filters by arena
        // id and mode name.
        if(e.getGame().getArena().getId() == arena.getId() && e.getGame().getMode().getFullName().equals("FreeForAll")){
            String winner = null;
            for(String s : kills.keySet()){
                int kill = kills.get(s);
                // This finds the highest kill count. Iteration order is arbitrary, so ties are
                // resolved by the check below.
                if(winner == null || kill > kills.get(winner)){
                   winner = s;
                }
            }
            if(winner != null){
                int winnerKills = kills.get(winner);
                // Any other player with the same count means nobody wins. For example, counts 7, 7
                // and 3 give no winner.
                for(String s : kills.keySet()){
                    if(!winner.equals(s) && winnerKills == kills.get(s)){
                        winner = null;
                        break;
                    }
                }
                if(winner != null) {
                    e.setDisplayedWinner(winner);
                    // The achievement needs at least half of killsToWin, using integer division.
                    // With killsToWin 15, 7 kills suffice.
                    if (killsToWin / 2 <= kills.get(winner)) {
                        e.addWinner(plugin.getServer().getOfflinePlayer(winner), Achievement.WIN_FFA);
                    } else {
                        e.addWinner(plugin.getServer().getOfflinePlayer(winner), null);
                    }
                }
            }
        }
    }
    
    /**
     * Handles GameStoppedEvent.<br>
     * Checks, if the game belongs to this arena and mode, if so events get set to false and the list of kills is reset.
     * @param e Event which has been thrown by Bukkit.
     */
    @EventHandler
    public void GameStopped(GameStoppedEvent e){
        if(e.getGame().getArena().getId() == arena.getId() && e.getGame().getMode().getFullName().equals("FreeForAll")){
            // The reset lets the next game's first join reread KILLSTOWINFFA and build a fresh
            // scoreboard.
            events = false;
            kills.clear();
        }
    }
    
    /**
     * Returns the kills.
     * @return Map of player names with their kills
     */
    @Override
    public HashMap<String, Integer> getKills() {
        return kills;
    }

    /**
     * Returns the sign name color.
     * @return black
     */
    @Override
    public ChatColor getSignNameColor(String player) {
        return ChatColor.BLACK;
    }

    /**
     * Returns name color in global chat.
     * @param p player whose name should be colored
     * @return always red
     */
    @Override
    public ChatColor getNameColor(Player p) {
        return ChatColor.RED;
    }

    /**
     * Returns join color in global chat.
     * @param p player who joins
     * @return always aqua
     */
    @Override
    public ChatColor getJoinColor(Player p) {
        return ChatColor.AQUA;
    }

    /**
     * Checks, if the game is ready.
     * @return true, if there are at least 4 spawn points, false otherwise
     */
    @Override
    public boolean isReady() {
        if(spawngroup == null){
            return false;
        }
        // The 4 spawn points are counted over all groups combined.
        if(spawngroup.getSpawns().size() < 4){
            return false;
            
        }
        return true;
    }

    /**
     * If players join, they get a random spawn point.
     * @param e Event thrown by Bukkit
     */
    @EventHandler
    public void onPlayerJoinsGame(PlayerJoinGameEvent e){
        if(e.getGame().getArena().getId() == arena.getId() && e.getGame().getMode().getFullName().equals("FreeForAll")){
            e.setSpawn(spawngroup.getRandomSpawnPoint());
        }
    }
    
    
    /**
     * Player joins, so he gets his equipment and is added to kills.
     * With the first player, eventhandling gets enabled and the scoreboard is created.
     * @param e Event thrown by Bukkit
     */
    @EventHandler
    public void PlayerJoinedGame(PlayerJoinedGameEvent e){
        if(e.getGame().getArena().getId() == arena.getId() && e.getGame().getMode().getFullName().equals("FreeForAll")){
        	// The first join of a game reads KILLSTOWINFFA, which must be an Integer. It also
        	// enables event handling and builds the scoreboard from the current countdown text.
        	// This must precede the scoreboard additions below.
        	if(!events) {
                killsToWin = (Integer)getArena().getFlags().get(Flag.KILLSTOWINFFA);
                events = true;
                String s = CountDownTask.convertToString(arena.getArenaGame().getCountDown().getSeconds());
                arena.getArenaGame().setScoreboard(plugin.getScoreBoardManager().newScoreboard(this, s, killsToWin,getArena().getArenaGame().getPlayers()));
            }
            ItemStack is = new ItemStack(Material.BOW,1);
            is.addEnchantment(Enchantment.ARROW_INFINITE, 1);
            is.addEnchantment(Enchantment.DURABILITY, 3);
            ItemStack is2 = new ItemStack(Material.ARROW,1);
            ItemStack knife = new ItemStack(Material.IRON_SWORD, 1);
            ItemMeta knifeMeta = knife.getItemMeta();
            knifeMeta.setDisplayName(plugin.getMessageHandler().getTextValue(BCBowMessage.KNIFE));
			knife.setItemMeta(knifeMeta);
            // A player whose inventory is full gets neither a scoreboard entry nor a kill entry.
            if(!e.getPlayer().getInventory().addItem(new ItemStack[]{is,knife,is2}).isEmpty()){
                return;
            }
            e.getPlayer().updateInventory();
            // A returning player keeps the kill count and is only re-added to the scoreboard.
            if(kills.containsKey(e.getPlayer().getName())){
                plugin.getScoreBoardManager().reAddPlayer(arena.getArenaGame().getScoreboard(), e.getPlayer());
            } else {
                plugin.getScoreBoardManager().addPlayer(arena.getArenaGame().getScoreboard(), e.getPlayer());
                kills.put(e.getPlayer().getName(),0);
            }
        }
    }
    
    /**
     * Player leaves game, so he gets removed from the scoreboard.
     * @param e Event thrown by Bukkit
     */
    @EventHandler
    public void PlayerLeftGame(PlayerLeftGameEvent e){
        if(e.getGame().getArena().getId() == arena.getId() && e.getGame().getMode().getFullName().equals("FreeForAll")){
            // The kills entry stays, so a player who rejoins resumes the previous count.
            plugin.getScoreBoardManager().removePlayer(arena.getArenaGame().getScoreboard(), e.getPlayer());
        }
    }

    /**
     * Checks, if someone can still join the game.
     * @return always true
     */
    @Override
    public boolean allowJoinDuringGame() {
        return true;
    }

    /**
     * Handles block break event.
     * @param e Event thrown by Bukkit
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e){
    	// events is true from the first join until GameStoppedEvent. Outside that window, this
    	// instance ignores all world events.
    	if(events) GameListener.onBlockBreak(plugin, this, e);
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent e){
    	if(events) GameListener.onBlockPlace(plugin, this, e);
    }
    
    /**
     * Handles entity damage
     * @param e Event thrown by Bukkit
     */
    @EventHandler
    public void onEntityDamage(EntityDamageEvent e){
        if(events) GameListener.onEntityDamage(plugin, this, e);
    }

    /**
     * HIGHEST priority runs after lower priorities, so its decision on the damage event prevails
     * over theirs.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent e){
    	if(events) GameListener.onEntityDamageByEntity(plugin, this, e);
    }
    
    @EventHandler
    public void onEntityShootBow(EntityShootBowEvent e){
    	if(events) GameListener.onEntityShootBow(plugin, this, e);
    }
    
    /**
     * Handles Foodlevel change
     * @param e thrown Bukkit Event
     */
    @EventHandler
    public void onFoodLevelChanged(FoodLevelChangeEvent e){
    	if(events) GameListener.onFoodLevelChanged(plugin, this, e);
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e){
    	if(events) GameListener.onInventoryClick(plugin, this, e);
    }
    
    @EventHandler
    public void PlayerCommandPreprocess(PlayerCommandPreprocessEvent e){
        if(events) GameListener.PlayerCommandPreprocess(plugin, this, e);
    }
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e){
        if (events) GameListener.onPlayerDeath(plugin, this, e);
    }
    
    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent e){
    	if(events) GameListener.onPlayerDropItem(plugin, this, e);
    }
    
    @EventHandler
    public void onPlayerInteractEvent(PlayerInteractEvent e) {
        if (events) GameListener.onPlayerInteractEvent(plugin, this, e);
    }
    
    @EventHandler
    public void onPlayerMoveEvent(PlayerMoveEvent e) {
    	if (events) GameListener.onPlayerMoveEvent(plugin, this, e);
    }
    
    @EventHandler
    public void onPlayerPickUpItem(PlayerPickupItemEvent e) {
		if (events) GameListener.onPlayerPickUpItem(plugin, this, e);
	}
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e){
    	if(events) GameListener.onPlayerQuit(plugin, this, e);
    }
    
    
    @EventHandler
    public void onProjectileHit(ProjectileHitEvent e) {
        if (events) GameListener.onProjectileHitEvent(plugin, this, e);
    }
    
    /**
     * Returns a list of strings with gameinfo for gameinfo command.
     * @return List of strings
     */
    @Override
    public ArrayList<String> getGameInfo() {
        ArrayList<String> list = new ArrayList<>();
        list.add(ChatColor.GOLD + plugin.getMessageHandler().getTextValue(BCBowMessage.KILLS_TO_WIN) + ": " + killsToWin);
        for(String s : kills.keySet()){
            // Each line shows kills over deaths, so 3 kills and 1 death read 3/1.
            list.add(ChatColor.AQUA + s + ": " + (kills.containsKey(s) ? kills.get(s) : "-") + "/" + getNumberOfDeaths(s));
        }
        return list;
    }
}

package de.brimera.bcbow.gamemode;

import de.brimera.bcbow.BCBow;
import de.brimera.bcbow.BCBowMessage;
import de.brimera.bcbow.arena.Arena;
import de.brimera.bcbow.arena.SpawnGroup;
import de.brimera.bcbow.events.GameStoppedEvent;
import de.brimera.bcbow.game.Game;
import de.brimera.bcbow.stats.Achievement;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Instances of this class represent a GameMode, like deathmatch, capture the flag, etc.
 * It can handle kills, as well as other events.
 */
public abstract class GameMode implements Listener {

    /**
     * Shortname
     */
    private final String shortName;
    /**
     * Fullname
     */
    private final String Name;
    /**
     * All flags which belongs to the GameMode for serialisation
     */
    final String[] flags;
    /**
     * Plugin instance
     */
    protected final BCBow plugin;
    /**
     * Current Arena
     */
    protected Arena arena;
    /**
     * A HashMap which holds the current killstreaks
     */
    private final HashMap<String, Integer> killstreaks;
    /**
     * A ArrayList which holds all Playerkills.
     * <ul>
     * <li>1st array position = victim
     * <li>2nd array position = murderer
     * </ul>
     */
    private final ArrayList<String[]> playerKills;

    /**
     * Registers this instance as a Bukkit listener on creation, so every GameMode object receives
     * every GameStoppedEvent until it is removed from its arena or its arena is replaced by a reload.
     */
    public GameMode(Arena arena, String shortName, String name, String[] flags, BCBow plugin) {
        this.arena = arena;
        this.shortName = shortName;
        Name = name;
        this.flags = flags;
        this.killstreaks = new HashMap<String, Integer>();
        this.playerKills = new ArrayList<String[]>();
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * This method clears the player kill list and the current killstreaks
     *
     * @param e GameStopped event
     */
    @EventHandler(priority = EventPriority.HIGH)
    public final void onGameStopped(GameStoppedEvent e) {
        // Every registered instance sees every stopped game, so state is cleared only when the
        // stopped game's arena id matches this mode's arena.
        if (e.getGame().getArena().getId() == arena.getId()) {
            killstreaks.clear();
            playerKills.clear();
        }
    }

    /**
     * This Method handle the Player died event, it also handles the player kills and the setied
     * achievements.
     *
     * @param p      Player who died
     * @param Killer Player who killed
     */
    public void PlayerDied(Player p, Player Killer) {
        // Resets the dead player's health, experience, level and inventory before any kill
        // bookkeeping; this happens for suicides too.
        p.getWorld().playEffect(p.getLocation(), Effect.SMOKE, 4);
        p.setHealth(20);
        p.setExp(0);
        p.setLevel(0);
        p.getInventory().clear();
        Killer.playSound(Killer.getLocation(), Sound.FIRE_IGNITE, 1f, 1f);
        // Checked before this death is added to playerKills below, so zero means the killer had no
        // earlier kill in this game. A suicide is no kill.
        if (!p.getName().equals(Killer.getName()) && this.getNumberOfKills(Killer.getName()) == 0) {
            plugin.unlockAchievement(Achievement.FIRST_KILL, Killer);
        }
        if (!p.getName().equals(Killer.getName())) {
            // The list is empty only if nothing, not even a suicide, has been recorded yet; after
            // an earlier suicide no first blood is announced.
            if (playerKills.isEmpty()) {
                plugin.getMessageHandler().sendCustomMsg(BCBowMessage.FIRST_BLOOD, Game
                        .convertToCSList(this.getArena().getArenaGame().getPlayers()),
                        ChatColor.BOLD, new String[]{
                                this.getNameColor(Killer) + Killer.getName() + ChatColor.AQUA,
                                this.getNameColor(p) + p.getName() + ChatColor.AQUA});
                playerKills.add(new String[]{p.getName(), Killer.getName()});
                plugin.unlockAchievement(Achievement.FIRST_BLOOD, Killer);
                // The first blood branch sets the streak to 1 directly and skips the streak and
                // denier checks further down.
                killstreaks.put(Killer.getName(), 1);
            }
            else {
                // Revenge is only recognised with at least four players in the game.
                if (this.arena.getArenaGame().getPlayers().size() >= 4) {
                    // Revenge means the most recent entry is the exact reverse of this kill: the
                    // current killer was its victim and the current victim its murderer.
                    if (Killer.getName().equals(playerKills.get(playerKills.size() - 1)[0])
                            && p.getName().equals(playerKills.get(playerKills.size() - 1)[1])) {
                        plugin.unlockAchievement(Achievement.REVENGE, Killer);
                        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.REVENGE, Game
                                        .convertToCSList(this.arena.getArenaGame().getPlayers()),
                                new String[]{
                                        this.getNameColor(Killer) + Killer.getName() + ChatColor.AQUA,
                                        this.getNameColor(p) + p.getName() + ChatColor.AQUA});
                    }
                    else {
                        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.KILL, Game
                                        .convertToCSList(this.arena.getArenaGame().getPlayers()),
                                new String[]{
                                        this.getNameColor(Killer) + Killer.getName() + ChatColor.AQUA,
                                        this.getNameColor(p) + p.getName() + ChatColor.AQUA});
                    }
                }
                else {
                    plugin.getMessageHandler().sendInfoMsg(BCBowMessage.KILL, Game
                                    .convertToCSList(this.arena.getArenaGame().getPlayers()),
                            new String[]{
                                    this.getNameColor(Killer) + Killer.getName() + ChatColor.AQUA,
                                    this.getNameColor(p) + p.getName() + ChatColor.AQUA});
                }
                // Added only after the revenge check, because that check reads the previous last
                // entry.
                playerKills.add(new String[]{p.getName(), Killer.getName()});

                // Gives the killer an entry so the unboxing get further down cannot hit a missing
                // key.
                if (!killstreaks.containsKey(Killer.getName())) {
                    killstreaks.put(Killer.getName(), 0);
                }

                // Reads the victim's streak before it is reset below; a streak of 5 or more is
                // announced as ended, and 10 or more also unlocks DENIER.
                if (killstreaks.containsKey(p.getName()) && killstreaks.get(p.getName()) >= 5) {
                    plugin.getMessageHandler().sendInfoMsg(BCBowMessage.KILLSTREAK_STOPPED, Game
                                    .convertToCSList(this.arena.getArenaGame().getPlayers()),
                            new String[]{
                                    this.getNameColor(Killer) + Killer.getName() + ChatColor.AQUA,
                                    this.getNameColor(p) + p.getName() + ChatColor.AQUA});
                    if (killstreaks.get(p.getName()) >= 10) {
                        plugin.unlockAchievement(Achievement.DENIER, Killer);
                    }
                }

                killstreaks.put(p.getName(), 0);

                int killstreak = killstreaks.get(Killer.getName());
                killstreak++;
                killstreaks.put(Killer.getName(), killstreak);
                // Announced at every multiple of five (5, 10, 15, ...), while achievements unlock
                // only at exactly 10 and 20.
                if (killstreak % 5 == 0) {
                    plugin.getMessageHandler().sendInfoMsg(BCBowMessage.KILLSTREAK, Game
                            .convertToCSList(this.arena.getArenaGame().getPlayers()), new String[]{
                            this.getNameColor(Killer) + Killer.getName() + ChatColor.AQUA,
                            ChatColor.BOLD + "" + killstreak + "" + ChatColor.RESET
                                    + ChatColor.AQUA});
                    if (killstreaks.get(Killer.getName()) == 10) {
                        plugin.unlockAchievement(Achievement.UNBELIEVABLE, Killer);
                    }
                    else if (killstreaks.get(Killer.getName()) == 20) {
                        plugin.unlockAchievement(Achievement.GODLIKE, Killer);
                    }
                }
            }
            // Sniper threshold is 75 blocks; the distance is passed with two decimals, e.g. 80.456
            // becomes "80.46".
            if (p.getLocation().distance(Killer.getLocation()) >= 75) {
                plugin.unlockAchievement(Achievement.SNIPER, Killer,
                        new Formatter().format("%.2f", p.getLocation().distance(Killer.getLocation()))
                                .toString());
            }
        }
        else {
            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.SUICIDED, Game
                            .convertToCSList(this.getArena().getArenaGame().getPlayers()),
                    new String[]{this.getNameColor(p) + p.getName() + ChatColor.AQUA});
            // A suicide is stored with a null murderer, so it counts as a death but never as a
            // kill, and it leaves the player's killstreak unchanged.
            playerKills.add(new String[]{p.getName(), null});
        }
    }

    /**
     * Removes the player from the killed array, only called for players who left the game, when it stops.
     *
     * @param p Player which left the game
     */
    public void removeFromPlayerKills(Player p) {
        // Walks backwards because remove(i) shifts later entries; going from the end keeps the
        // indices still to be visited valid.
        for (int i = playerKills.size() - 1; i >= 0; i--) {
            String[] array = playerKills.get(i);
            // Entries where the leaving player was the victim are kept with the victim blanked, so
            // the murderer keeps the kill; entries where the player was the murderer are dropped
            // entirely.
            if (array[0] != null && array[0].equals(p.getName())) {
                array[0] = null;
                playerKills.set(i, array);
            }
            if (array[1] != null && array[1].equals(p.getName())) {
                playerKills.remove(i);
            }
        }
    }

    /**
     * Returns the number of a player kills
     *
     * @param player from which you want to know the number of kills
     * @return number of kills
     */
    public int getNumberOfKills(String player) {
        int kills = 0;
        for (String[] array : playerKills) {
            if (array[1] != null) {
                if (array[1].equals(player)) {
                    kills++;
                }
            }
        }
        return kills;
    }

    /**
     * Returns the number of deaths of a player
     *
     * @param player from which you want to know the number of deaths
     * @return number of deaths
     */
    public int getNumberOfDeaths(String player) {
        int deaths = 0;
        for (String[] array : playerKills) {
            if (array[0] != null) {
                if (array[0].equals(player)) {
                    deaths++;
                }
            }
        }
        return deaths;
    }

    /**
     * Getter for shortname
     *
     * @return shortname
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * Getter for fullname
     *
     * @return fullname
     */
    public String getFullName() {
        return Name;
    }

    /**
     * Getter for current arena
     *
     * @return arena
     */
    public Arena getArena() {
        return arena;
    }

    /**
     * Getter for current plugin
     *
     * @return plugin
     */
    @Deprecated
    public BCBow getPlugin() {
        return plugin;
    }

    /**
     * Getter for current player kill list
     *
     * @return player kill list
     */
    public ArrayList<String[]> getPlayerKills() {
        // Returns the live list, so changes by the caller alter kill and death counts and first
        // blood detection.
        return this.playerKills;
    }

    /**
     * Getter for the color when player dies
     *
     * @param player
     * @return
     */
    public abstract ChatColor getNameColor(Player player);

    /**
     * Getter for the color when player joins the game
     *
     * @param player
     * @return
     */
    public abstract ChatColor getJoinColor(Player player);

    /**
     * Getter to generate the sign title line
     *
     * @param player
     * @return
     */
    public abstract ChatColor getSignNameColor(String player);

    /**
     * Adds a spawngroup that is supported by this gamemode
     *
     * @param spawnGroup the spawngroup to be supported
     * @return true if the group could be added
     */
    public abstract boolean addSpawnGroup(SpawnGroup spawnGroup);

    /**
     * Getter for all spawngroups
     *
     * @return all spawngroups
     */
    public abstract ArrayList<SpawnGroup> getSpawnGroups();

    /**
     * Setter for current arena
     *
     * @param arena current arena
     * @return true if the arena could be set
     */
    public boolean setArena(Arena arena) {
        // The arena cannot be replaced while the current arena has a game; with no current arena
        // any value, including null, is accepted.
        if (this.arena != null) {
            if (this.arena.getArenaGame() != null) {
                return false;
            }
            this.arena = arena;
            return true;
        }
        else {
            this.arena = arena;
            return true;
        }
    }

    /**
     * This method returns a list of all players in order to rank them. If you use the default
     * method you should order the list by number of kills.
     *
     * @return a list of players
     */
    public abstract HashMap<String, Integer> getKills();

    /**
     * Checks if the gameMode is ready
     *
     * @return true if ready
     */
    public abstract boolean isReady();

    /**
     * Getter for information about the gameMode the players such as kills, deaths, team score and
     * so on. </br> The number of entries should be always the same. (2x number of player) It must
     * also the necessary ChatColors. In order to display also  whether most kills, highest
     * streak, ... ( st /nd /rd / th) should be set in the same place (columns).
     *
     * @return information about the gameMode
     */
    public abstract ArrayList<String> getGameInfo();

    /**
     * Enables the players to join/leave during a game
     *
     * @return true if a player can join/leave during a game
     */
    public abstract boolean allowJoinDuringGame();
}

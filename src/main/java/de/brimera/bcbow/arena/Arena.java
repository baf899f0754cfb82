package de.brimera.bcbow.arena;

import com.sk89q.worldedit.bukkit.selections.CuboidSelection;

import de.bibercraft.bccore.io.BCPluginReference;
import de.bibercraft.bccore.io.yaml.clazz.BCYamlClass;
import de.bibercraft.bccore.io.yaml.clazz.BCYamlClassIO;
import de.bibercraft.bccore.io.yaml.clazz.BCYamlIOException;
import de.bibercraft.bccore.io.yaml.clazz.BCYamlKey;
import de.bibercraft.bccore.io.yaml.clazz.event.BCEventHandler;
import de.bibercraft.bccore.io.yaml.clazz.event.BCYamlLoadEvent;
import de.bibercraft.bccore.io.yaml.clazz.event.BCYamlUpgradeEvent;
import de.brimera.bcbow.BCBow;
import de.brimera.bcbow.BCBowMessage;
import de.brimera.bcbow.game.Game;
import de.brimera.bcbow.gamemode.GameMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.event.HandlerList;

/**
 * Representation of an arena.
 */
@BCYamlClass(filename="data",version=4,root = "arenas")
public class Arena {

    @BCYamlKey(generated = true)
    private int id;
    private String name;
    /**
     * Flags are split by value type. CTFFLAG_BLUE and CTFFLAG_RED hold Strings, FEE and the REWARD
     * flags hold Doubles, and every other flag holds an Integer. A flag lives in exactly one map.
     */
    private Map<Flag, Integer> flags_int;
    private Map<Flag, String>  flags_loc;
    private Map<Flag, Double>  flags_float;
    private List<SpawnGroup> spawngroups;
    /**
     * Transient, so a running game is never written with the arena.
     */
    private transient Game currentGame;
    private CuboidSelection arenaSelection;
    private Location winnerLoc;
    private boolean enabled;
    private List<GameMode> gamemodes;
    
    @BCPluginReference
    private BCBow plugin;

    /**
     * Creates a new Arena.
     */
    public Arena() {
        // Only currentGame is set here; the remaining fields stay unset until filled from outside,
        // and onLoad then completes registration.
        currentGame = null;
    }

    /**
     * Creates a new arena with all properties.
     * @param plugin plugin
     * @param id id of the arena
     * @param name name of the arena
     * @param flags flags of the arena
     * @param arenaSelection region of the arena
     * @param spawngroups all spawn groups
     * @param enabled if arena is enabled
     */
    public Arena(int id, String name, HashMap<Flag, Object> flags, CuboidSelection arenaSelection, ArrayList<SpawnGroup> spawngroups, boolean enabled,BCBow plugin) {
        this.id = id;
        this.name = name;
        this.flags_loc=new HashMap<>();
        this.flags_float=new HashMap<>();
        this.flags_int=new HashMap<>();
        // Routes each flag into its typed map; a value of the wrong type throws
        // ClassCastException.
        for(Flag f:flags.keySet()){
            switch(f){
                case CTFFLAG_BLUE:
                case CTFFLAG_RED:{
                    flags_loc.put(f, (String)flags.get(f));
                    break;
                }
                case FEE:
                case REWARD_KILL:
                case REWARD_WIN:{
                    flags_float.put(f, (Double)flags.get(f));
                    break;
                }
                default:{
                    flags_int.put(f, (Integer) flags.get(f));
                }
            }
        }
        gamemodes=new ArrayList<GameMode>();
        this.currentGame = null;
        this.arenaSelection = arenaSelection;
        this.spawngroups = spawngroups;
        this.enabled = enabled;
        this.plugin=plugin;
    }

    /**
     * Creates a new Arena with default flags.
     * @param plugin plugin
     * @param id id of the arena
     * @param name name of the arena
     * @param arenaSelection region of the arena
     * @param spawngroups spawngroups of the arena
     * @param enabled if arena is enabled
     */
    public Arena(int id, String name, CuboidSelection arenaSelection, ArrayList<SpawnGroup> spawngroups, boolean enabled,BCBow plugin) {
        // plugin must be assigned first, because the default flag getters below read the plugin
        // config.
        this.plugin=plugin;
        this.id = id;
        this.name = name;
        this.flags_int = getDefaultIntFlags();
        this.flags_float=getDefaultFloatFlags();
        // No CTF flag locations by default.
        this.flags_loc=new HashMap<>();
        this.gamemodes = new ArrayList<>();;
        this.currentGame = null;
        this.arenaSelection = arenaSelection;
        this.enabled = enabled;
        this.spawngroups = spawngroups;
    }

    /**
     * Gets the winner location.
     * @return location
     */
    public Location getWinnerLocation() {
        return winnerLoc;
    }

    /**
     * Gets the arena id.
     * @return id
     */
    public int getId() {
        return id;
    }

    /**
     * Gets the name of the arena.
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets all flags of the arena.
     * 
     * Guarranteed:=
     *     - Fee: double
     *     - AutoStart: int
     *     - MaxPlayers: int
     *     - MinPlayers: int
     *     - MaxTime: int
     *     - RewardKill: double
     *     - RewardWin: double
     * 
     * @return flags
     */
    public HashMap<Flag,Object> getFlags() {
        // The typed maps have disjoint keys, so merge order does not matter. The result is a fresh
        // map, and editing it does not change the arena.
        HashMap<Flag,Object> flags=new HashMap<>();
        flags.putAll(flags_int);
        flags.putAll(flags_float);
        flags.putAll(flags_loc);
        return flags;
    }

    /**
     * Gets the defined region of the arena.
     * @return region
     */
    @SuppressWarnings("null")
    public CuboidSelection getArenaSelection() {
        return arenaSelection;
    }

    /**
     * Allows to disable and enable the arena.
     * @param b true = enabled
     */
    public void setEnabled(boolean b) {
        enabled = b;
        // Each setter persists only its own field.
        save("enabled");
    }

    /**
     * Sets the location for the winner.
     * @param l where the player returns, if he won.
     */
    public void setWinnerLocation(Location l) {
        winnerLoc = l;
        save("winnerLoc");
    }

    /**
     * Checks if arena is enabled.
     * @return enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Gets the current game in the arena.
     * @return game
     */
    public Game getArenaGame() {
        return currentGame;
    }

    /**
     * Sets a game for the arena.
     * @param g game
     */
    public void setArenaGame(Game g) {
        // Not saved, since currentGame is transient.
        this.currentGame = g;
    }

    /**
     * Checks, if a location is contained within the arena.
     * @param loc location
     * @return true, when location is contained within the arena
     */
    public boolean contains(Location loc) {
        return arenaSelection.contains(loc);
    }
    
    /**
     * Add a gamemode to the arena.
     * @param gm gamemode
     */
    public void addGameMode(GameMode gm){
        // A mode with the same full name is replaced. The old instance's event listeners are
        // unregistered first so it stops receiving events. Only the first match is removed.
        GameMode override=null;
        if(gamemodes==null){
            gamemodes=new ArrayList<>();
        }
        for(GameMode mode:gamemodes){
            if(mode.getFullName().equals(gm.getFullName())){
                override=mode;
                break;
            }
        }
        if(override!=null){
            HandlerList.unregisterAll(override);
            gamemodes.remove(override);
        }
        gamemodes.add(gm);
        save("gamemodes");
    }
    
    /**
     * Gets all gamemodes of the arena.
     * @return game modes
     */
    public HashSet<GameMode> getGameModes(){
        // Returned as a copy; equal modes collapse into one set entry.
        return new HashSet<>(gamemodes);
    }
    
    /**
     * Sets the gamemodes of the arena.
     * @param gamemodes game modes
     */
    public void setGameModes(HashSet<GameMode> gamemodes){
        this.gamemodes=new ArrayList<>(gamemodes);
        save("gamemodes");
    }
    
    /**
     * Sets the gamemodes of the arena.
     * @param gamemodes game modes
     */
    public void setGameModes(ArrayList<GameMode> gamemodes){
        this.gamemodes=new ArrayList<>(gamemodes);
        save("gamemodes");
    }
       
    /** 
     * Gets flags with their default configured values.
     * @return flags
    */
    private HashMap<Flag,Integer> getDefaultIntFlags() {
        // Config values override the hard defaults, e.g. a missing "Max_Players" key yields 24.
        HashMap<Flag,Integer> flags = new HashMap<>();
        flags.put(Flag.MINPLAYERS, plugin.getConfig().getInt("Min_Players", 2));
        flags.put(Flag.MAXPLAYERS, plugin.getConfig().getInt("Max_Players", 24));
        flags.put(Flag.MAXTIME, plugin.getConfig().getInt("Max_Time", 600));
        flags.put(Flag.AUTOSTART, plugin.getConfig().getInt("Autostart", 2));
        flags.put(Flag.FLAGCAPTURES, plugin.getConfig().getInt("Captures_to_win", 1));
        flags.put(Flag.KILLSTOWINFFA, plugin.getConfig().getInt("KillsToWin.FFA", 25));
        flags.put(Flag.KILLSTOWINTDM, plugin.getConfig().getInt("KillsToWin.TDM", 50));
        flags.put(Flag.KILLSTOWINKC, plugin.getConfig().getInt("KillsToWin.KC", 50));
        flags.put(Flag.END_TIME, plugin.getConfig().getInt("End_Time", 10));
        flags.put(Flag.OITC_BULLETS, plugin.getConfig().getInt("OITC.bullets", 1));
        flags.put(Flag.OITC_LIFES, plugin.getConfig().getInt("OITC.lifes", 5));
        flags.put(Flag.LMS_LIFES, plugin.getConfig().getInt("LMS_Lifes", 3));
        return flags;
    }

    
    /**
     * Reward and fee defaults are doubles; a missing "Fee" key means no fee (0).
     */
    private HashMap<Flag,Double> getDefaultFloatFlags(){
        HashMap<Flag,Double> flags = new HashMap<>();
        flags.put(Flag.REWARD_KILL, plugin.getConfig().getDouble("Reward.Kill", 1));
        flags.put(Flag.REWARD_WIN, plugin.getConfig().getDouble("Reward.Win", 10));
        flags.put(Flag.FEE, plugin.getConfig().getDouble("Fee", 0));
        return flags;
    }
    
    /**
     * Gets all spawngroups of the arena.
     * @return the spawn groups
     */
    public ArrayList<SpawnGroup> getSpawnGroups() {
        return new ArrayList<>(spawngroups);
    }

    /**
     * Sets spawn groups of the arena.
     * @param sg spawngroups
     */
    public void setSpawnGroups(ArrayList<SpawnGroup> sg) {
        // The list is stored as given, so later changes to the caller's list also change this
        // arena.
        spawngroups = sg;
        save("spawngroups");
    }

    /**
     * Sets the name of the arena.
     * @param name name
     */
    public void setName(String name) {
        this.name = name;
        save("name");
    }

    /**
     * Sets the flags of the arena.
     * @param flags flags
     */
    public void setFlags(HashMap<Flag, Object> flags) {
        // The old values are dropped, so flags absent from the argument are removed. All three
        // maps are then saved.
        flags_int.clear();
        flags_float.clear();
        flags_loc.clear();
        for(Flag f:flags.keySet()){
            switch(f){
                case CTFFLAG_BLUE:
                case CTFFLAG_RED:{
                    flags_loc.put(f, (String)flags.get(f));
                    break;
                }
                case FEE:
                case REWARD_KILL:
                case REWARD_WIN:{
                    flags_float.put(f, (Double)flags.get(f));
                    break;
                }
                default:{
                    flags_int.put(f, (Integer) flags.get(f));
                }
            }
        }
        save("flags_int");
        save("flags_float");
        save("flags_loc");
    }
    
    @BCEventHandler
    public void onLoad(BCYamlLoadEvent e){
        
        // The arena is registered first, then its stored modes are bound to it, then its saved
        // enabled state is applied. A null list means no modes were stored.
        plugin.getArenaManager().addArena(this);
        if(gamemodes==null){
            gamemodes=new ArrayList<>();
        }else{
            for(GameMode gm:gamemodes){
                // A failed bind is logged but loading continues.
                if(!gm.setArena(this)){
                    plugin.getLogger().severe("Something went totally wrong during loading this arena...");
                }
            }
        }
        
        plugin.getArenaManager().enableArena(this, enabled);
    }

    
    @BCEventHandler
    public void onUpgrade(BCYamlUpgradeEvent e){
        // Data from version 2 gets the float flags at 0 and the newer int flags at their hard
        // defaults, not the config values.
        if(e.getFrom()==2){
            e.getMySection().set("flags_float.REWARD_KILL", 0.0);
            e.getMySection().set("flags_float.REWARD_WIN", 0.0);
            e.getMySection().set("flags_float.FEE", 0.0);
            
            e.getMySection().set("flags_int.END_TIME", 10);
            e.getMySection().set("flags_int.OITC_BULLETS", 1);
            e.getMySection().set("flags_int.OITC_LIFES", 5);
            e.getMySection().set("flags_int.LMS_LIFES", 3);
        }
        // Version 3 lacked only the kill-confirmed goal.
        if(e.getFrom()==3){
            e.getMySection().set("flags_int.KILLSTOWINKC", 50);
        }
    }
        
    /**
     * Saves the arena configuration.
     */
    public void save(){
        // Failures are logged, never thrown.
        try {
            BCYamlClassIO.getNewInstance(plugin, Arena.class).save(this);
        } catch (BCYamlIOException ex) {
            Logger.getLogger(Arena.class.getName()).log(Level.SEVERE, "Failed to save arena " + id + "! Error was: {0}", ex.getMessage());
        }
    }
       
    /**
     * Saves the arena configuration and displays a success or error message.
     * @param cs command sender
     */
    public void save(CommandSender cs){
        try {
            BCYamlClassIO.getNewInstance(plugin, Arena.class).save(this);
            // The success message is sent only after the save returned without error.
            plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.SAVED, cs, new String[]{id+""});
        } catch (BCYamlIOException ex) {
            Logger.getLogger(Arena.class.getName()).log(Level.SEVERE, "Failed to save arena " + id + "! Error was: {0}", ex.getMessage());
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.SAVE_FAILED, cs, new String[0]);
        }    
    }
    
    /**
     * Saves a specific field of this arena.
     * @param field name of the field
     */
    public void save(String field){
        try {
            // Writes just the named field; the name must match the field as declared.
            BCYamlClassIO.getNewInstance(plugin, Arena.class).save(this,field);
        } catch (BCYamlIOException ex) {
             Logger.getLogger(Arena.class.getName()).log(Level.SEVERE, "Failed to save field "+field+" of arena " + id + "! Error was: {0}", ex.getMessage());
        }
    }

}

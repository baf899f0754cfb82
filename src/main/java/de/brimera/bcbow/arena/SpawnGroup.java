package de.brimera.bcbow.arena;

import de.bibercraft.bccore.io.BCPluginReference;
import de.bibercraft.bccore.io.yaml.clazz.BCYamlClass;
import de.bibercraft.bccore.io.yaml.clazz.BCYamlKey;
import de.bibercraft.bccore.io.yaml.clazz.event.BCEventHandler;
import de.bibercraft.bccore.io.yaml.clazz.event.BCYamlLoadEvent;
import de.brimera.bcbow.BCBow;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Location;

/**
 * Representation of a SpawnGroup.
 */
@BCYamlClass(filename="data",version=2,root = "spawngroups")
public class SpawnGroup {

    /**
     * Not generated: the id comes from the constructor or setID and defaults to 0.
     */
    @BCYamlKey(generated = false)
    private int id = 0;
    
    public List<Location> spawns;
    /**
     * Holds the arena's id, not a reference to it.
     */
    private int arena;
    
    @BCPluginReference
    private BCBow plugin;
    /**
     * Transient and per instance; it only steers getRandomSpawnPoint.
     */
    private transient Location lastSpawn;

    /**
     * Creates a new SpawnGroup with default values.
     */
    public SpawnGroup() {}
    
    /**
     * Creates a new SpawnGroup.
     * @param id id of the spawngroup
     * @param arena id of the arena
     */
    public SpawnGroup(int id, int arena) {
        this.id = id;
        spawns = new ArrayList<>();
        this.arena = arena;
    }

    /**
     * Creates a new SpawnGroup.
     * @param id id of the spawngroup
     * @param spawns existing spawnpoints
     * @param arena id of the arena
     */
    public SpawnGroup(int id, ArrayList<Location> spawns, int arena) {
        this.id = id;
        this.spawns = spawns;
        this.arena = arena;
    }

    /**
     * Adds an additional spawn point to the group
     *
     * @param sp spawn point
     * @return id of the spawn point
     */
    public int addSpawnPoint(Location sp) {
        spawns.add(sp);
        // indexOf finds the first equal entry, so re-adding an equal location returns the earlier
        // index.
        return spawns.indexOf(sp);
    }

    /**
     * Removes a spawn point with a specific id
     *
     * @param index id of the spawn point
     * @return true, if successful
     */
    public boolean removeSpawnPoint(int index) {
        // An out-of-range index yields false instead of throwing.
        try {
            spawns.remove(index);
            return true;
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    /**
     * Removes a spawn point at the given location
     *
     * @param sp location of spawn point
     * @return true, if successful
     */
    public boolean removeSpawnPoint(Location sp) {
        // Removes only the first equal occurrence.
        if (spawns.contains(sp)) {
            spawns.remove(sp);
            return true;
        }
        return false;

    }

    /**
     * Gets a random spawn point in the group
     * @return spawn point
     */
    public Location getRandomSpawnPoint() {
        // With an empty list, nextInt(0) throws IllegalArgumentException. With one point, that
        // point is always returned. With two or more, it redraws until the pick is a different
        // object than the previous one, compared by identity rather than equals.
        Location sp=null;
        do{
            Random generator = new Random();
            sp=spawns.get(generator.nextInt(spawns.size()));
        }while(spawns.size()>=2 && sp==lastSpawn);
        lastSpawn=sp;
        return sp;
    }

    /**
     * Gets all spawn points in the group
     * @return spawn points
     */
    public ArrayList<Location> getSpawns() {
        // Returns a copy.
        return new ArrayList<>(spawns);
    }

    /**
     * Gets the id of the arena, the spawngroup is in
     * @return arena
     */
    public int getArena() {
        return arena;
    }

    /**
     * Gets the spawngroup id
     * @return id
     */
    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }
    
    @BCEventHandler
    public void onLoad(BCYamlLoadEvent e){
        plugin.getArenaManager().addSpawnGroups(this);
    }
}

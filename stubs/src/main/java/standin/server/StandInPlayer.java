// Stand-in for a Bukkit server (the host bcBow runs in): a player, driven from the console.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

/**
 * The same object stays in use across quits and joins (its state is kept, as a server keeps
 * player data). Every permission is granted unless the node was revoked. Equal to any
 * OfflinePlayer with the same UUID, which is derived from the name as in offline mode.
 */
class StandInPlayer extends StandInEntity implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private double health = 20;
    private int food = 20;
    private float exp;
    private int level;
    private final StandInInventory inventory = new StandInInventory();
    /** Effect type to effect and remaining ticks. */
    private final Map<PotionEffectType, Object[]> effects = new LinkedHashMap<>();
    private Scoreboard scoreboard;
    private final Set<String> revoked = new HashSet<>();
    private final List<String> sounds = new ArrayList<>();
    private int teleports;

    StandInPlayer(StandInServer server, StandInWorld world, String name) {
        super(world, world.getSpawnLocation());
        this.server = server;
        this.name = name;
        this.uuid = uuidOf(name);
        this.scoreboard = server.getScoreboardManager().getMainScoreboard();
    }

    static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(name) == this;
    }

    @Override
    public void sendMessage(String message) {
        if (isOnline()) {
            server.deliver(name, message);
        }
    }

    @Override
    public boolean hasPermission(String permission) {
        return !revoked.contains(permission.toLowerCase());
    }

    void grant(String node) {
        revoked.remove(node.toLowerCase());
    }

    void revoke(String node) {
        revoked.add(node.toLowerCase());
    }

    @Override
    public boolean teleport(Location l) {
        teleports++;
        return super.teleport(l);
    }

    int teleports() {
        return teleports;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > 20) {
            throw new IllegalArgumentException("Health must be between 0 and 20, was " + health);
        }
        this.health = health;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        if (!force && effects.containsKey(effect.getType())) {
            return false;
        }
        effects.put(effect.getType(), new Object[]{effect, effect.getDuration()});
        return true;
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        List<PotionEffect> active = new ArrayList<>();
        for (Object[] e : effects.values()) {
            PotionEffect p = (PotionEffect) e[0];
            active.add(new PotionEffect(p.getType(), (Integer) e[1], p.getAmplifier()));
        }
        return active;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    void clearEffects() {
        effects.clear();
    }

    /** Counts the effects' remaining time down by one tick. */
    void tickEffects() {
        effects.values().removeIf(e -> {
            e[1] = (Integer) e[1] - 1;
            return (Integer) e[1] <= 0;
        });
    }

    String describeEffects() {
        if (effects.isEmpty()) {
            return "none";
        }
        StringBuilder b = new StringBuilder();
        for (Object[] e : effects.values()) {
            PotionEffect p = (PotionEffect) e[0];
            b.append(b.length() == 0 ? "" : ", ").append(p.getType().getName()).append(' ')
                    .append(p.getAmplifier() + 1).append(" (").append((Integer) e[1] / 20).append("s)");
        }
        return b.toString();
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    StandInInventory inventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemInHand() {
        ItemStack s = inventory.getItem(inventory.getHeldItemSlot());
        return s == null ? new ItemStack(Material.AIR, 0) : s;
    }

    @Override
    public void updateInventory() {
        // the console shows the inventory only on look
    }

    @Override
    public int getFoodLevel() {
        return food;
    }

    @Override
    public void setFoodLevel(int level) {
        this.food = level;
    }

    @Override
    public float getExp() {
        return exp;
    }

    @Override
    public void setExp(float exp) {
        this.exp = exp;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound.name());
    }

    /** The sounds played to this player so far. */
    List<String> sounds() {
        return new ArrayList<>(sounds);
    }

    @Override
    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    @Override
    public void setScoreboard(Scoreboard scoreboard) {
        if (scoreboard == null) {
            throw new IllegalArgumentException("Scoreboard cannot be null");
        }
        this.scoreboard = scoreboard;
    }

    @Override
    public void remove() {
        // players are not removed from the world like items
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer && uuid.equals(((OfflinePlayer) o).getUniqueId());
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return "Player{" + name + "}";
    }
}

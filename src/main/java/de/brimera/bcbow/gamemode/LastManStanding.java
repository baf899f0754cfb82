/*
 * Runs a last-man-standing bow mode for one arena: every spawn group it is given is merged into
 * one shared pool of spawn points, and each joining player gets a bow, an iron sword named as a
 * knife, one arrow, and a redstone stack in slot 8 whose size shows their remaining lives. On each
 * death the player is teleported to a random pool point and re-equipped with one life item fewer,
 * and a player with no lives left is removed or ends the game. Kills are counted per player name
 * and feed the scoreboard, the info lines and the winner chosen when the game stops. The events
 * flag is set on the first join of a game and cleared once the game has stopped, and the
 * forwarding handlers at the end act only while it is set.
 */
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
import de.brimera.bcbow.game.GameListener;
import de.brimera.bcbow.game.GameManager;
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

public class LastManStanding extends GameMode implements Listener {
    private static final String NAME_SHORT = "LMS";
    private static final String NAME = "LastManStanding";
    /**
     * True from the first join of a game until GameStopped; it makes that first join read the life
     * count and build the scoreboard only once, and it gates every forwarding handler below.
     */
    private boolean events = false;
    /**
     * Starting lives per player; replaced by the arena's LMS_LIFES flag on each game's first join,
     * while remaining lives are derived as lifes minus getNumberOfDeaths(name).
     */
    private int lifes;

    /**
     * Merged pool used for join and respawn points; it stays null until the first addSpawnGroup,
     * so isReady reports false before then.
     */
    private SpawnGroup spawngroup;
    private final ArrayList<SpawnGroup> spawngroups;
    /**
     * Kills keyed by player name; a key being present also marks a player who already joined this
     * game, and the map is cleared only in GameStopped.
     */
    private final HashMap<String, Integer> kills;

    public LastManStanding(Arena a, String[] flags, BCBow plugin) {
        super(a, NAME_SHORT, NAME, flags, plugin);
        spawngroups = new ArrayList<>();
        kills = new HashMap<>();
        lifes = 3;
    }

    @Override
    public ChatColor getSignNameColor(String player) {
        return ChatColor.BLACK;
    }

    @Override
    public ChatColor getNameColor(Player p) {
        return ChatColor.RED;
    }

    @Override
    public ChatColor getJoinColor(Player p) {
        return ChatColor.AQUA;
    }

    @Override
    public boolean addSpawnGroup(SpawnGroup sg) {
        // The first group's spawn list seeds the pool with -1 for both numbers, later groups only
        // append their points, and the method accepts every group.
        if (spawngroup == null) {
            spawngroup = new SpawnGroup(-1, sg.getSpawns(), -1);
        } else {
            for (Location spawn : sg.getSpawns()) {
                spawngroup.addSpawnPoint(spawn);
            }
        }
        this.spawngroups.add(sg);
        return true;
    }

    @Override
    public ArrayList<SpawnGroup> getSpawnGroups() {
        return spawngroups;
    }

    @Override
    public HashMap<String, Integer> getKills() {
        return kills;
    }

    @Override
    public boolean isReady() {
        if (spawngroup == null) {
            return false;
        }
        // Counts points across all added groups, so two groups of two spawns each are enough.
        return spawngroup.getSpawns().size() >= 4;
    }

    @Override
    public ArrayList<String> getGameInfo() {
        final ArrayList<String> list = new ArrayList<>();
        list.add(ChatColor.GOLD + plugin.getMessageHandler().getTextValue(BCBowMessage.LIFES) + ": " + lifes);
        // Produces one line per known player in the form name: kills/deaths below the lives line.
        for (String player : kills.keySet()) {
            list.add(ChatColor.AQUA + player + ": " + (kills.containsKey(player) ? kills.get(player) : "-") + "/" + getNumberOfDeaths(player));
        }
        return list;
    }

    @Override
    public boolean allowJoinDuringGame() {
        return false;
    }

    @EventHandler
    public void onPlayerJoinsGame(PlayerJoinGameEvent e) {
        // Reacts only to games on this arena whose mode has this full name, then places the joiner
        // at a random point of the merged pool.
        if (e.getGame().getArena().getId() == arena.getId() && e.getGame().getMode().getFullName().equals(NAME)) {
            e.setSpawn(spawngroup.getRandomSpawnPoint());
        }
    }

    @EventHandler
    public void PlayerJoinedGame(PlayerJoinedGameEvent e) {
        if (e.getGame().getArena().getId() == arena.getId() && e.getGame().getMode().getFullName().equals(NAME)) {
            if (!events) {
                // The flag value is cast directly to Integer, and the scoreboard is built with the
                // current countdown text, zero, and the players present at this first join.
                lifes = (Integer) getArena().getFlags().get(Flag.LMS_LIFES);
                events = true;
                String s = CountDownTask.convertToString(arena.getArenaGame().getCountDown().getSeconds());
                e.getGame().setScoreboard(plugin.getScoreBoardManager().newScoreboard(this, s, 0, getArena().getArenaGame().getPlayers(), null));
            }

            //Add Items
            ItemStack is = new ItemStack(Material.BOW, 1);
            is.addEnchantment(Enchantment.ARROW_INFINITE, 1);
            is.addEnchantment(Enchantment.DURABILITY, 3);
            ItemStack is2 = new ItemStack(Material.ARROW, 1);
            ItemStack knife = new ItemStack(Material.IRON_SWORD, 1);
            ItemMeta knifeMeta = knife.getItemMeta();
            knifeMeta.setDisplayName(plugin.getMessageHandler().getTextValue(BCBowMessage.KNIFE));
            knife.setItemMeta(knifeMeta);
            // The stack size equals the full life count, so three lives give three redstone.
            ItemStack isLifes = new ItemStack(Material.REDSTONE, lifes);
            knifeMeta = isLifes.getItemMeta();
            knifeMeta.setDisplayName(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.LIFES));
            isLifes.setItemMeta(knifeMeta);
            // addItem returns whatever did not fit; if anything is left over, the method stops
            // here, before the life item, the scoreboard entry and the kill entry are set.
            if (!e.getPlayer().getInventory().addItem(is, knife, is2).isEmpty()) {
                return;
            }
            // Slot 8 is the last hotbar slot, where the life stack always goes.
            e.getPlayer().getInventory().setItem(8, isLifes);
            e.getPlayer().updateInventory();

            // A returning player keeps their kill count and is re-added to the scoreboard, while a
            // new player is added and starts at zero kills.
            if (kills.containsKey(e.getPlayer().getName())) {
                plugin.getScoreBoardManager().reAddPlayer(arena.getArenaGame().getScoreboard(), e.getPlayer());
            } else {
                plugin.getScoreBoardManager().addPlayer(arena.getArenaGame().getScoreboard(), e.getPlayer());
                kills.put(e.getPlayer().getName(), 0);
            }
        }
    }

    @EventHandler
    public void PlayerLeftGame(PlayerLeftGameEvent e) {
        if (e.getGame().getArena().getId() == arena.getId() && e.getGame().getMode().getFullName().equals(NAME)) {
            // Only the scoreboard entry is removed; the kill entry stays, so a rejoin in the same
            // game takes the reAddPlayer path.
            plugin.getScoreBoardManager().removePlayer(arena.getArenaGame().getScoreboard(), e.getPlayer());
        }
    }

    @Override
    public void PlayerDied(Player p, Player Killer) {
        // The base handling runs before the kill credit and before the death count is read below.
        super.PlayerDied(p, Killer);
        // Dying by one's own hand credits no kill, and the killer's name must already be a key in
        // kills, as set on join, for the unboxing to work.
        if (!p.getName().equals(Killer.getName())) {
            int kill = kills.get(Killer.getName());
            kill++;
            kills.put(Killer.getName(), kill);
            plugin.getScoreBoardManager().updateKills(arena.getArenaGame().getScoreboard(), Killer, kill);
        }
        if (p.teleport(spawngroup.getRandomSpawnPoint())) {
            //Add Items
            ItemStack is = new ItemStack(Material.BOW, 1);
            is.addEnchantment(Enchantment.ARROW_INFINITE, 1);
            is.addEnchantment(Enchantment.DURABILITY, 3);
            ItemStack is2 = new ItemStack(Material.ARROW, 1);
            ItemStack knife = new ItemStack(Material.IRON_SWORD, 1);
            ItemMeta knifeMeta = knife.getItemMeta();
            knifeMeta.setDisplayName(plugin.getMessageHandler().getTextValue(BCBowMessage.KNIFE));
            knife.setItemMeta(knifeMeta);
            // The stack shows lives left, for example lifes 3 and one death give two redstone.
            ItemStack isLifes = new ItemStack(Material.REDSTONE, lifes - getNumberOfDeaths(p.getName()));
            knifeMeta = isLifes.getItemMeta();
            knifeMeta.setDisplayName(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.LIFES));
            isLifes.setItemMeta(knifeMeta);
            // A full inventory removes the player from the arena game instead of leaving them
            // without weapons.
            if (!p.getInventory().addItem(is, knife, is2).isEmpty()) {
                getArena().getArenaGame().kickPlayer(p);
                return;
            }
            p.getInventory().setItem(8, isLifes);
            p.updateInventory();
        } else {
            // If the teleport is refused, the player is kicked from the arena game.
            getArena().getArenaGame().kickPlayer(p);
        }
        // When a player is out of lives and only two players are still in the game, the other one
        // is the last player and the game stops. With more players left, only the dead player
        // leaves.
        if (lifes - getNumberOfDeaths(p.getName()) <= 0) {
            // For example, with lifes 3 the third death gives 3 - 3 = 0, and this branch decides
            // between ending the game and only removing that player.
            if (arena.getArenaGame().getPlayers().size() == 2) {
                // The player list is copied, so removing the dead name does not change the game's
                // own list, and the one name left is announced as the last player.
                ArrayList<String> last = new ArrayList<>(arena.getArenaGame().getPlayers());
                last.remove(p.getName());
                arena.getArenaGame().stopGame(last.get(0) + " is the last player.", false);
            } else {
                GameManager.leaveGame(plugin, p);
            }
        }
    }

    @EventHandler
    public void onGameStop(GameStopEvent e) {
        if (e.getGame().getArena().getId() == arena.getId() && e.getGame().getMode().getFullName().equals(NAME)) {
            String winner = null;
            // Finds a name with the highest kill count; among equal counts the first one met in
            // map order is kept.
            for (String s : kills.keySet()) {
                int kill = kills.get(s);
                if (winner == null || kill > kills.get(winner)) {
                    winner = s;
                }
            }
            if (winner != null) {
                int winnerKills = kills.get(winner);
                // Any other player with the same count cancels the winner, so counts 5, 5 and 2
                // give no winner at all.
                for (String s : kills.keySet()) {
                    if (!winner.equals(s)) {
                        if (winnerKills == kills.get(s)) {
                            winner = null;
                            break;
                        }
                    }
                }
                if (winner != null) {
                    e.setDisplayedWinner(winner);
                    // More than three kills, so at least four, also grants the WIN_LMS
                    // achievement; otherwise the winner is recorded without one.
                    if (kills.get(winner) > 3) {
                        e.addWinner(plugin.getServer().getOfflinePlayer(winner), Achievement.WIN_LMS);
                    } else {
                        e.addWinner(plugin.getServer().getOfflinePlayer(winner), null);
                    }
                }
            }
        }
    }

    @EventHandler
    public void GameStopped(GameStoppedEvent e) {
        if (e.getGame().getArena().getId() == arena.getId() && e.getGame().getMode().getFullName().equals(NAME)) {
            // Resetting here lets the next game's first join read the lives again and build a new
            // scoreboard, and it clears every kill count.
            events = false;
            kills.clear();
        }
    }

    /**
     * Each handler from here on passes its event to the shared GameListener together with this
     * mode, but only while a game of this mode is running.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        if (events) {
            GameListener.onBlockBreak(plugin, this, e);
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent e) {
        if (events) {
            GameListener.onBlockPlace(plugin, this, e);
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent e) {
        if (events) {
            GameListener.onEntityDamage(plugin, this, e);
        }
    }

    /**
     * Highest priority makes this damage handler run after lower-priority listeners, so its result
     * is applied last.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent e) {
        if (events) {
            GameListener.onEntityDamageByEntity(plugin, this, e);
        }
    }

    @EventHandler
    public void onEntityShootBow(EntityShootBowEvent e) {
        if (events) {
            GameListener.onEntityShootBow(plugin, this, e);
        }
    }

    @EventHandler
    public void onFoodLevelChanged(FoodLevelChangeEvent e) {
        if (events) {
            GameListener.onFoodLevelChanged(plugin, this, e);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (events) {
            GameListener.onInventoryClick(plugin, this, e);
        }
    }

    @EventHandler
    public void PlayerCommandPreprocess(PlayerCommandPreprocessEvent e) {
        if (events) {
            GameListener.PlayerCommandPreprocess(plugin, this, e);
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        if (events) {
            GameListener.onPlayerDeath(plugin, this, e);
        }
    }

    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent e) {
        if (events) {
            GameListener.onPlayerDropItem(plugin, this, e);
        }
    }

    @EventHandler
    public void onPlayerInteractEvent(PlayerInteractEvent e) {
        if (events) {
            GameListener.onPlayerInteractEvent(plugin, this, e);
        }
    }

    @EventHandler
    public void onPlayerMoveEvent(PlayerMoveEvent e) {
        if (events) {
            GameListener.onPlayerMoveEvent(plugin, this, e);
        }
    }

    @EventHandler
    public void onPlayerPickUpItem(PlayerPickupItemEvent e) {
        if (events) {
            GameListener.onPlayerPickUpItem(plugin, this, e);
        }
    }

    /**
     * Quits are forwarded too, so GameListener receives a player who disconnects in the middle of
     * a game.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        if (events) {
            GameListener.onPlayerQuit(plugin, this, e);
        }
    }

    @EventHandler
    public void onProjectileHit(ProjectileHitEvent e) {
        // Projectile hits go to GameListener's onProjectileHitEvent, the one handler whose target
        // name differs from its own.
        if (events) {
            GameListener.onProjectileHitEvent(plugin, this, e);
        }
    }
}

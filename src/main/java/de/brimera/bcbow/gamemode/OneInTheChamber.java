/*
 * Runs the One in the Chamber game mode for one arena: each player gets a bow, a named iron sword
 * and a set number of arrows, and any arrow an in-game player lands on another in-game player
 * during a running game is an instant kill. Every added spawn group is merged into one shared pool
 * of spawn points, which is used both for joining and for respawning. Per-game state is set up on
 * the first join (lives and arrows from arena flags, plus the scoreboard) and reset when the game
 * has stopped. The events flag switches the generic handlers delegated to GameListener on and off.
 * Kills are counted by player name, and at stop only a sole top scorer wins.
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
import de.brimera.bcbow.events.PlayerSuicideEvent;
import de.brimera.bcbow.game.CountDownTask;
import de.brimera.bcbow.game.GameListener;
import de.brimera.bcbow.game.GameManager;
import de.brimera.bcbow.stats.Achievement;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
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

public class OneInTheChamber extends GameMode implements Listener {

    private final static String NAME_SHORT = "OITC";
    private final static String NAME = "OneInTheChamber";

    /**
     * Merged pool of all added spawn points. It is built from the first group's spawns, with -1
     * passed for the other constructor arguments, and later groups append to it.
     */
    private SpawnGroup spawngroup;
    /**
     * The groups exactly as added; getSpawnGroups returns this list itself.
     */
    private final ArrayList<SpawnGroup> spawngroups;
    /**
     * True from the first join of a game until GameStoppedEvent. While it is false, flags are not
     * reread and every delegated listener is skipped.
     */
    private boolean events = false;
    /**
     * Defaults to 5 and is overwritten from the OITC_LIFES flag on first join. A value of 0 means
     * no limit: there is no redstone counter, no elimination, joining mid-game is allowed and
     * suicide is cancelled.
     */
    private int lifes;
    /**
     * Arrows in each spawn kit, and also the size of the arrow stack a killer receives after a
     * kill.
     */
    private int bullets;
    /**
     * Kill counts keyed by player name. An entry is created with 0 on a player's first full join,
     * kept when the player leaves, and cleared only once the game has stopped.
     */
    private final HashMap<String, Integer> kills;

    public OneInTheChamber(Arena arena, String[] flags, BCBow plugin) {
        super(arena, NAME_SHORT, NAME, flags, plugin);
        this.spawngroups = new ArrayList<>();
        this.kills = new HashMap<>();
        this.bullets = 1;
        this.lifes = 5;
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
        // Returns true without checking for duplicates, so adding the same group twice puts its
        // points into the pool twice.
        if (spawngroup == null) {
            spawngroup = new SpawnGroup(-1, sg.getSpawns(), -1);
        } else {
            for (Location spawn : sg.getSpawns()) {
                spawngroup.addSpawnPoint(spawn);
            }
        }

        spawngroups.add(sg);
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
        } else {
            // Counts points summed over all added groups, so two groups of two spawns each are
            // enough.
            return spawngroup.getSpawns().size() >= 4;
        }
    }

    @Override
    public ArrayList<String> getGameInfo() {
        ArrayList<String> list = new ArrayList<>();
        list.add(ChatColor.GOLD
                + plugin.getMessageHandler().getTextValue(BCBowMessage.LIFES)
                + ": " + lifes);

        // Only players who ever joined fully have an entry. Each line shows kills/deaths, for
        // example "name: 3/1".
        for (String player : kills.keySet()) {
            list.add(ChatColor.AQUA + player + ": "
                    + (kills.containsKey(player) ? kills.get(player) : "-") + "/"
                    + getNumberOfDeaths(player));
        }

        return list;
    }

    @Override
    public boolean allowJoinDuringGame() {
        // Mid-game joining is possible only in unlimited-lives mode.
        return lifes == 0;
    }

    @EventHandler
    public void onPlayerJoinsGame(PlayerJoinGameEvent e) {
        // The handler may receive join events for any game, so it acts only when both the arena id
        // and the mode name match; the other handlers repeat this check.
        if (e.getGame().getArena().getId() == arena.getId()
                && e.getGame().getMode().getFullName().equals(NAME)) {
            if (e.getGame().isRunning() && !allowJoinDuringGame()) {
                // Players cannot join while the game is running, unless lives are unlimited.
                // Otherwise they start at a random merged spawn point.
                e.setCancelled(true);
            } else {
                e.setSpawn(spawngroup.getRandomSpawnPoint());
            }
        }
    }

    @EventHandler
    public void onPlayerJoinedGame(PlayerJoinedGameEvent e) {
        if (e.getGame().getArena().getId() == arena.getId() && e.getGame().getMode().getFullName().equals(NAME)) {
            // The first join of a game reads both flags once and creates the scoreboard with the
            // current countdown text. The casts require the flag values to be integers.
            if (!events) {
                lifes = (int) getArena().getFlags().get(Flag.OITC_LIFES);
                bullets = (int) getArena().getFlags().get(Flag.OITC_BULLETS);
                events = true;
                String s = CountDownTask.convertToString(arena.getArenaGame().getCountDown().getSeconds());
                arena.getArenaGame().setScoreboard(plugin.getScoreBoardManager().newScoreboard(this, s, 0, getArena().getArenaGame().getPlayers(), null));
            }

            ItemStack is = new ItemStack(Material.BOW, 1);
            ItemStack is2 = new ItemStack(Material.ARROW, bullets);
            ItemStack knife = new ItemStack(Material.IRON_SWORD, 1);
            ItemMeta knifeMeta = knife.getItemMeta();
            knifeMeta.setDisplayName(plugin.getMessageHandler().getTextValue(BCBowMessage.KNIFE));
            knife.setItemMeta(knifeMeta);

            // addItem returns whatever did not fit. If the inventory cannot take all three items,
            // the handler stops here, so the player gets no lives counter, no scoreboard entry and
            // no kills entry.
            if (!e.getPlayer().getInventory().addItem(new ItemStack[]{is, knife, is2}).isEmpty()) {
                return;
            }

            // Slot 8, the last hotbar slot, holds a redstone stack that shows lives, for example 5
            // redstone for 5 lives.
            if (lifes > 0) {
                ItemStack isLifes = new ItemStack(Material.REDSTONE, lifes);
                knifeMeta = isLifes.getItemMeta();
                knifeMeta.setDisplayName(ChatColor.RED
                        + plugin.getMessageHandler().getTextValue(BCBowMessage.LIFES));
                isLifes.setItemMeta(knifeMeta);
                e.getPlayer().getInventory().setItem(8, isLifes);
            }
            e.getPlayer().updateInventory();
            // A returning player keeps the earlier kill count and is re-added to the scoreboard; a
            // new player starts at 0.
            if (kills.containsKey(e.getPlayer().getName())) {
                plugin.getScoreBoardManager().reAddPlayer(arena.getArenaGame().getScoreboard(),
                        e.getPlayer());
            } else {
                plugin.getScoreBoardManager().addPlayer(arena.getArenaGame().getScoreboard(),
                        e.getPlayer());
                kills.put(e.getPlayer().getName(), 0);
            }
        }
    }

    @EventHandler
    public void onPlayerLeftGame(PlayerLeftGameEvent e) {
        if (e.getGame().getArena().getId() == arena.getId() && e.getGame().getMode().getFullName().equals(NAME)) {
            // Only the scoreboard row is removed; the kills entry stays so that a rejoin restores
            // it.
            plugin.getScoreBoardManager().removePlayer(arena.getArenaGame().getScoreboard(),
                    e.getPlayer());

        }
    }

    @EventHandler
    public void onPlayerSuicide(PlayerSuicideEvent e) {
        if (e.getGame().getArena().getId() == arena.getId() && e.getGame().getMode().getFullName().equals(NAME)) {
            // With unlimited lives, suicide is refused.
            if (lifes == 0) {
                e.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onGameStop(GameStopEvent e) {
        if (e.getGame().getArena().getId() == arena.getId() && e.getGame().getMode().getFullName().equals(NAME)) {
            String winner = null;
            // First pass keeps the first player it meets with a strictly higher count. Among equal
            // counts, the one earliest in map iteration order is kept.
            for (String s : kills.keySet()) {
                int kill = kills.get(s);
                if (winner == null || kill > kills.get(winner)) {
                    winner = s;
                }
            }
            if (winner != null) {
                int winnerKills = kills.get(winner);
                // Second pass drops the winner if anyone else has the same count, so a tie for the
                // top means no winner. For example, A=4 and B=4 gives none, while A=5 and B=2
                // gives A.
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
                    // The achievement needs at least four kills; three or fewer still win, but
                    // without it.
                    if (kills.get(winner) > 3) {
                        e.addWinner(plugin.getServer().getOfflinePlayer(winner),
                                Achievement.WIN_OITC);
                    } else {
                        e.addWinner(plugin.getServer().getOfflinePlayer(winner),
                                null);
                    }
                }
            }
        }
    }

    @EventHandler
    public void GameStopped(GameStoppedEvent e) {
        if (e.getGame().getArena().getId() == arena.getId() && e.getGame().getMode().getFullName().equals(NAME)) {
            // Clearing the flag makes the next game's first join reread the flags and build a new
            // scoreboard.
            events = false;
            kills.clear();
        }
    }

    @Override
    public void PlayerDied(Player p, Player killer) {
        super.PlayerDied(p, killer);
        // A self-kill scores nothing. Otherwise the killer's count is read from kills, incremented
        // and pushed to the scoreboard.
        if (!p.getName().equals(killer.getName())) {
            int kill = kills.get(killer.getName());
            kill++;
            kills.put(killer.getName(), kill);
            plugin.getScoreBoardManager().updateKills(arena.getArenaGame().getScoreboard(), killer, kill);
        }
        // The victim respawns at a random pool point. If the teleport fails, the victim is kicked
        // from the arena game instead.
        if (p.teleport(spawngroup.getRandomSpawnPoint())) {
            if (lifes > 0) {
                // Remaining lives are lifes minus recorded deaths, for example 5 lives and 2
                // deaths give 3 redstone.
                ItemStack isLifes = new ItemStack(Material.REDSTONE, lifes - getNumberOfDeaths(p.getName()));
                ItemMeta lifeMeta = isLifes.getItemMeta();
                lifeMeta.setDisplayName(ChatColor.RED
                        + plugin.getMessageHandler().getTextValue(BCBowMessage.LIFES));
                isLifes.setItemMeta(lifeMeta);
                p.getInventory().setItem(8, isLifes);
            }
            ItemStack is = new ItemStack(Material.BOW, 1);
            ItemStack is2 = new ItemStack(Material.ARROW, bullets);
            ItemStack knife = new ItemStack(Material.IRON_SWORD, 1);
            ItemMeta knifeMeta = knife.getItemMeta();
            knifeMeta.setDisplayName(plugin.getMessageHandler().getTextValue(BCBowMessage.KNIFE));
            knife.setItemMeta(knifeMeta);

            // The victim gets a fresh kit, and the killer is rewarded with another stack of
            // bullets arrows. On a self-kill, both are the same player.
            p.getInventory().addItem(new ItemStack[]{is, knife, is2});
            p.updateInventory();
            killer.getInventory().addItem(new ItemStack[]{is2});
            killer.updateInventory();
        } else {
            arena.getArenaGame().kickPlayer(p);
        }
        if (lifes > 0) {
            // At zero or fewer remaining lives the victim is out. If only two players are left,
            // the game stops with the killer as the last player; otherwise the victim leaves the
            // game.
            if (lifes - getNumberOfDeaths(p.getName()) <= 0) {
                if (arena.getArenaGame().getPlayers().size() == 2) {
                    arena.getArenaGame().stopGame(killer.getName() + " is the last player.", false);
                } else {
                    GameManager.leaveGame(plugin, p);
                }
            }
        }

    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        // Like the other delegating handlers, this one acts only while a game of this mode is set
        // up.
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
     * HIGHEST priority lets this decision run after handlers registered at lower priorities.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent e) {
        if (events) {
            if (e.getDamager() instanceof Projectile) {
                Projectile pro = (Projectile) e.getDamager();
                if (pro.getShooter() instanceof Player) {
                    Player shooter = (Player) pro.getShooter();
                    if (arena.getArenaGame().getPlayers().contains(shooter.getName())) {

                        // Damage from in-game shooters is scaled by the shared damage factor
                        // before the target is checked, even when the target is not a player.
                        e.setDamage(e.getDamage() * GameListener.getDamageFactor());
                        if (e.getEntity() instanceof Player) {
                            Player defender = (Player) e.getEntity();
                            if (arena.getArenaGame().getPlayers().contains(defender.getName())) {
                                // A hit between two in-game players during a running game removes
                                // the projectile, cancels the damage and counts as a kill through
                                // PlayerDied.
                                if (arena.getArenaGame().isRunning()) {
                                    pro.remove();
                                    e.setCancelled(true);
                                    PlayerDied(defender, shooter);
                                    return;
                                }
                            }
                            // Reached when an in-game shooter hits a player who is outside the
                            // game, or a game player while the game is not running; both cases are
                            // cancelled.
                            e.setCancelled(true);
                            return;
                        }
                    } else {
                        // Projectiles from players who are not in the game cannot hurt in-game
                        // players.
                        if (e.getEntity() instanceof Player) {
                            Player defender = (Player) e.getEntity();
                            if (arena.getArenaGame().getPlayers().contains(defender.getName())) {
                                e.setCancelled(true);
                            }
                        }
                    }
                } else {
                    // Projectiles without a player shooter cannot hurt in-game players either.
                    if (e.getEntity() instanceof Player) {
                        Player defender = (Player) e.getEntity();
                        if (this.getArena().getArenaGame().getPlayers().contains(defender.getName())) {
                            e.setCancelled(true);
                        }
                    }
                }
            } else {
                // Non-projectile damage, such as a knife hit, goes to the shared handler.
                GameListener.onEntityDamageByEntity(plugin, this, e);
            }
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

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        if (events) {
            GameListener.onPlayerQuit(plugin, this, e);
        }
    }

    @EventHandler
    public void onProjectileHit(ProjectileHitEvent e) {
        if (events) {
            GameListener.onProjectileHitEvent(plugin, this, e);
        }
    }
}

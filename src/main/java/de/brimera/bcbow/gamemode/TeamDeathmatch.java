/*
 * Runs a team deathmatch round in one arena with up to four colored teams, each spawning from its
 * own spawn group. A joining player is placed on the team with the fewest members, with ties going
 * to the team with the fewest kills and then to chance. Once in the game, the player receives a
 * bow, an arrow, a knife and a wool helmet in the team color. Lethal hits are caught in the damage
 * handler and passed to PlayerDied, which respawns and re-equips the victim, credits the killer's
 * team and stops the game when a team reaches the kill target. The team lists, the kills map, the
 * teams list and the events flag are shared by all handlers; they are filled from the first join
 * of a round and cleared once the game has stopped.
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
import de.brimera.bcbow.game.Game;
import de.brimera.bcbow.game.GameListener;
import de.brimera.bcbow.stats.Achievement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Location;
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
import org.bukkit.material.MaterialData;
import org.bukkit.material.Wool;

/**
 * The handlers for the game's own join, leave and stop events first compare the arena id and the
 * mode's full name, so only this arena's team deathmatch changes the state; the generic Bukkit
 * handlers depend on the events flag instead.
 */
public class TeamDeathmatch extends GameMode implements Listener {

    /**
     * Caps the spawn groups at one per team; list position decides the team, with index 0 used by
     * blue, 1 by red, 2 by green and 3 by yellow.
     */
    private static final int MAXSPAWNGROUPS = 4;
    private static final String NAME = "TeamDeathmatch";
    private static final String NAME_SHORT = "TDM";
    /**
     * Kill total a team needs to end the game, read from the arena flag when the first player of a
     * round joins.
     */
    private int killsToWin;
    /**
     * Set by the first PlayerJoinedGameEvent and reset in GameStopped; while false, every generic
     * Bukkit handler below does nothing and the damage handler ignores all hits.
     */
    private boolean events = false;
    /**
     * Team kill totals keyed by lowercase team name; an entry is created for each playable team
     * when the round starts and stays after that team empties, so the stop handler still ranks it.
     */
    private final HashMap<String, Integer> kills;
    /**
     * Player names per team; each join adds the name to one list, and the lookups below try blue,
     * red, green, then yellow.
     */
    private final ArrayList<String> blue;
    private final ArrayList<String> red;
    private final ArrayList<String> green;
    private final ArrayList<String> yellow;
    /**
     * Team names still open to new joiners, filled on the first join from the number of spawn
     * groups; a name is dropped once its team empties, so a deserted team is not refilled during
     * the round.
     */
    private final ArrayList<String> teams;
    /**
     * Spawn groups in registration order; this is the live list that getSpawnGroups hands out.
     */
    private final ArrayList<SpawnGroup> spawngroups = new ArrayList<>();

    public TeamDeathmatch(Arena a, String[] flags, BCBow plugin) {
        super(a, NAME_SHORT, NAME, flags, plugin);
        kills = new HashMap<>();
        blue = new ArrayList<>();
        red = new ArrayList<>();
        green = new ArrayList<>();
        yellow = new ArrayList<>();
        teams = new ArrayList<>();
    }

    @Override
    public ChatColor getNameColor(Player p) {
        ChatColor c;
        if (blue.contains(p.getName())) {
            c = ChatColor.BLUE;
        } else if (red.contains(p.getName())) {
            c = ChatColor.RED;
        } else if (yellow.contains(p.getName())) {
            c = ChatColor.YELLOW;
        } else if (green.contains(p.getName())) {
            c = ChatColor.GREEN;
        } else {
            c = ChatColor.AQUA;
        }
        return c;
    }

    @Override
    public ChatColor getSignNameColor(String player) {
        Player p = plugin.getServer().getPlayer(player);
        if (p == null) {
            return ChatColor.BLACK;
        }
        return getNameColor(p);
    }

    @Override
    public ChatColor getJoinColor(Player p) {
        return getNameColor(p);
    }

    @Override
    public boolean addSpawnGroup(SpawnGroup sg) {
        if (spawngroups.size() >= MAXSPAWNGROUPS) {
            return false;
        } else if (sg.getSpawns().size() < 2) {
            return false;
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
        // Returns the live map, so callers see the current team totals.
        return kills;
    }

    @Override
    public boolean isReady() {
        return spawngroups.size() >= 2;
    }

    @Override
    public ArrayList<String> getGameInfo() {
        ArrayList<String> list = new ArrayList<>();
        list.add(ChatColor.GOLD + plugin.getMessageHandler().getTextValue(BCBowMessage.KILLS_TO_WIN) + ": " + killsToWin);
        if (!blue.isEmpty()) {
            list.add(ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE) + ": " + kills.get("blue"));
            list.add(ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.PLAYERS, blue.size() + ""));
            for (String player : blue) {
                list.add(ChatColor.BLUE + "- " + player + ": " + getNumberOfKills(player) + "/" + getNumberOfDeaths(player));
            }
        }
        if (!red.isEmpty()) {
            list.add(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.RED) + ": " + kills.get("red"));
            list.add(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.PLAYERS, red.size() + ""));
            for (String player : red) {
                list.add(ChatColor.RED + "- " + player + ": " + getNumberOfKills(player) + "/" + getNumberOfDeaths(player));
            }
        }
        if (!green.isEmpty()) {
            list.add(ChatColor.GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.GREEN) + ": " + kills.get("green"));
            list.add(ChatColor.GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.PLAYERS, green.size() + ""));
            for (String player : green) {
                list.add(ChatColor.GREEN + "- " + player + ": " + getNumberOfKills(player) + "/" + getNumberOfDeaths(player));
            }
        }
        if (!yellow.isEmpty()) {
            list.add(ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.YELLOW) + ": " + kills.get("yellow"));
            list.add(ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BCBowMessage.PLAYERS, yellow.size() + ""));
            for (String player : yellow) {
                list.add(ChatColor.YELLOW + "- " + player + ": " + getNumberOfKills(player) + "/" + getNumberOfDeaths(player));
            }
        }
        return list;
    }

    @EventHandler
    public void PlayerJoinsGame(PlayerJoinGameEvent e) {
        // Events from other arenas or other modes are ignored.
        if (e.getGame().getArena().getId() == arena.getId() && e.getGame().getMode().getFullName().equals("TeamDeathmatch")) {
            // A missing scoreboard marks the first join of a round, so the kill target and the set
            // of teams are initialized only here.
            if (e.getGame().getScoreboard() == null) {
                // The flag value is cast to Integer, so the arena has to store this flag as an
                // integer.
                killsToWin = (Integer) getArena().getFlags().get(Flag.KILLSTOWINTDM);
                // The cases fall through: four groups open yellow, green, red and blue, three open
                // green, red and blue, and two open red and blue, so the teams list is ordered
                // yellow, green, red, blue.
                switch (spawngroups.size()) {
                    case 4:
                        teams.add("yellow");
                        kills.put("yellow", 0);
                    case 3:
                        teams.add("green");
                        kills.put("green", 0);
                    case 2:
                        teams.add("red");
                        kills.put("red", 0);
                        teams.add("blue");
                        kills.put("blue", 0);
                        break;
                    // With fewer than two groups, the handler returns before creating a scoreboard
                    // or placing the player on a team.
                    case 1:
                    case 0:
                        return;
                }
                // The new scoreboard starts with the countdown's remaining seconds formatted as
                // text and an empty name list; a team row is added below when that team gains its
                // first member.
                e.getGame().setScoreboard(plugin.getScoreBoardManager().newScoreboard(this, CountDownTask.convertToString(e.getGame().getCountDown().getSeconds()), killsToWin, new ArrayList<String>()));
            }
            // getRandomTeam returns a lowercase name from teams, uppercased here to match the
            // cases; each case takes the spawn from the group at that team's fixed index.
            switch (getRandomTeam().toUpperCase()) {
                case "BLUE":
                    // A team row is added to the scoreboard only when the team gets its first
                    // member; its key is an offline player named with the colored team name, the
                    // same key updateKills uses later.
                    if (blue.isEmpty()) {
                        plugin.getScoreBoardManager().addPlayer(e.getGame().getScoreboard(), plugin.getServer().getOfflinePlayer(ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE)));
                    }
                    blue.add(e.getPlayer().getName());
                    e.setSpawn(spawngroups.get(0).getRandomSpawnPoint());
                    break;
                case "RED":
                    if (red.isEmpty()) {
                        plugin.getScoreBoardManager().addPlayer(e.getGame().getScoreboard(), plugin.getServer().getOfflinePlayer(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.RED)));
                    }
                    red.add(e.getPlayer().getName());
                    e.setSpawn(spawngroups.get(1).getRandomSpawnPoint());
                    break;
                case "GREEN":
                    if (green.isEmpty()) {
                        plugin.getScoreBoardManager().addPlayer(e.getGame().getScoreboard(), plugin.getServer().getOfflinePlayer(ChatColor.GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.GREEN)));
                    }
                    green.add(e.getPlayer().getName());
                    e.setSpawn(spawngroups.get(2).getRandomSpawnPoint());
                    break;
                case "YELLOW":
                    if (yellow.isEmpty()) {
                        plugin.getScoreBoardManager().addPlayer(e.getGame().getScoreboard(), plugin.getServer().getOfflinePlayer(ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BCBowMessage.YELLOW)));
                    }
                    yellow.add(e.getPlayer().getName());
                    e.setSpawn(spawngroups.get(3).getRandomSpawnPoint());
                    break;
            }
        }
    }

    @EventHandler
    public void PlayerJoinedGame(PlayerJoinedGameEvent e) {
        if (e.getGame().getArena().getId() == arena.getId() && e.getGame().getMode().getFullName().equals("TeamDeathmatch")) {
            // Enables the generic handlers once a player is actually in the game.
            if (!events) {
                events = true;
            }
            Player p = e.getPlayer();
            // The kit is a bow with Infinity and Unbreaking III, so a single arrow is enough, plus
            // an iron sword named as the knife, which the melee handler recognizes by its
            // material.
            ItemStack is = new ItemStack(Material.BOW, 1);
            is.addEnchantment(Enchantment.ARROW_INFINITE, 1);
            is.addEnchantment(Enchantment.DURABILITY, 3);
            ItemStack is2 = new ItemStack(Material.ARROW, 1);
            ItemStack knife = new ItemStack(Material.IRON_SWORD, 1);
            ItemMeta knifeMeta = knife.getItemMeta();
            knifeMeta.setDisplayName(plugin.getMessageHandler().getTextValue(BCBowMessage.KNIFE));
            knife.setItemMeta(knifeMeta);
            // addItem returns the items that did not fit; the helmet is given only when all three
            // fit.
            if (p.getInventory().addItem(is, knife, is2).isEmpty()) {
                MaterialData md;
                String name;
                // A player found on none of blue, red or green gets the yellow helmet.
                if (blue.contains(p.getName())) {
                    md = new Wool(DyeColor.BLUE);
                    name = ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE);
                } else if (red.contains(p.getName())) {
                    md = new Wool(DyeColor.RED);
                    name = ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.RED);
                } else if (green.contains(p.getName())) {
                    md = new Wool(DyeColor.GREEN);
                    name = ChatColor.GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.GREEN);
                } else {
                    md = new Wool(DyeColor.YELLOW);
                    name = ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.YELLOW);
                }
                ItemStack helmet = md.toItemStack(1);
                ItemMeta meta = helmet.getItemMeta();
                meta.setDisplayName(name);
                helmet.setItemMeta(meta);
                p.getInventory().setHelmet(helmet);
                // The helmet is also placed in slot 8, the last hotbar slot, besides being worn.
                p.getInventory().setItem(8, helmet);
                p.updateInventory();
            }
        }
    }

    @EventHandler
    public void PlayerLeftGame(PlayerLeftGameEvent e) {
        if (e.getGame().getArena().getId() == arena.getId() && e.getGame().getMode().getFullName().equals("TeamDeathmatch")) {
            Player p = e.getPlayer();
            // The name is removed from the first team list that holds it; the final branch removes
            // it from yellow without checking, which leaves yellow unchanged if the name is absent
            // there.
            if (blue.contains(p.getName())) {
                blue.remove(p.getName());
                // An emptied team leaves the teams list, so later joiners are not sent to it.
                if (blue.isEmpty()) {
                    teams.remove("blue");
                }
            } else if (red.contains(p.getName())) {
                red.remove(p.getName());
                if (red.isEmpty()) {
                    teams.remove("red");
                }
            } else if (green.contains(p.getName())) {
                green.remove(p.getName());
                if (green.isEmpty()) {
                    teams.remove("green");
                }
            } else {
                yellow.remove(p.getName());
                if (yellow.isEmpty()) {
                    teams.remove("yellow");
                }
            }
            // Skipped while the game is stopping, so a player leaving during a stop never starts
            // another stop.
            if (!arena.getArenaGame().isStopping()) {
                // Only teams with players count; a team nobody joined does not keep the game going.
                if ((blue.isEmpty() ? 0 : 1) + (red.isEmpty() ? 0 : 1) + (green.isEmpty() ? 0 : 1) + (yellow.isEmpty() ? 0 : 1) < 2) {
                    // Fewer than two teams with players stops the game; for example, with two on
                    // blue and one on red, red's player leaving ends it. The second argument is
                    // true exactly when the game is not running.
                    arena.getArenaGame().stopGame("Only one team remaining: " + p.getName() + " left the game (" + e.getReason() + ")", !e.getGame().isRunning());
                }
            }
        }
    }

    @EventHandler
    public void onGameStop(GameStopEvent e) {
        if (e.getGame().getArena().getId() == arena.getId() && e.getGame().getMode().getFullName().equals("TeamDeathmatch")) {
            // Finds the team with the highest kill total; the strict comparison keeps the first of
            // several equal totals in HashMap iteration order, but such a tie is rejected below
            // anyway.
            String winner = null;
            for (String s : kills.keySet()) {
                if (winner == null || kills.get(s) > kills.get(winner)) {
                    winner = s;
                }
            }
            if (winner != null) {
                // If any other team matches the top total, the handler returns without naming a
                // winner or granting achievements; for example, red 10, blue 10 and green 4 yields
                // no winner.
                for (String s : kills.keySet()) {
                    if (!winner.equals(s)) {
                        if (kills.get(winner).equals(kills.get(s))) {
                            return;
                        }
                    }
                }
                // Only members of the winning team with at least five personal kills receive the
                // win achievement and the winner data; a member with four kills gets neither.
                switch (winner.toLowerCase()) {
                    case "blue":
                        e.setDisplayedWinner(ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE));
                        for (String player : blue) {
                            if (getNumberOfKills(player) >= 5) {
                                e.addWinner(plugin.getServer().getOfflinePlayer(player), Achievement.WIN_TDM);
                                e.addWinnerData(plugin.getServer().getOfflinePlayer(player), ChatColor.stripColor(e.getDisplayedWinner()));
                            }
                        }
                        break;
                    case "red":
                        e.setDisplayedWinner(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.RED));
                        for (String player : red) {
                            if (getNumberOfKills(player) >= 5) {
                                e.addWinner(plugin.getServer().getOfflinePlayer(player), Achievement.WIN_TDM);
                                e.addWinnerData(plugin.getServer().getOfflinePlayer(player), ChatColor.stripColor(e.getDisplayedWinner()));
                            }
                        }
                        break;
                    case "green":
                        e.setDisplayedWinner(ChatColor.GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.GREEN));
                        for (String player : green) {
                            if (getNumberOfKills(player) >= 5) {
                                e.addWinner(plugin.getServer().getOfflinePlayer(player), Achievement.WIN_TDM);
                                e.addWinnerData(plugin.getServer().getOfflinePlayer(player), ChatColor.stripColor(e.getDisplayedWinner()));
                            }
                        }
                        break;
                    case "yellow":
                        e.setDisplayedWinner(ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.YELLOW));
                        for (String player : yellow) {
                            if (getNumberOfKills(player) >= 5) {
                                e.addWinner(plugin.getServer().getOfflinePlayer(player), Achievement.WIN_TDM);
                                e.addWinnerData(plugin.getServer().getOfflinePlayer(player), ChatColor.stripColor(e.getDisplayedWinner()));
                            }
                        }
                        break;
                }
            }
        }
    }

    @EventHandler
    public void GameStopped(GameStoppedEvent e) {
        if (e.getGame().getArena().getId() == arena.getId() && e.getGame().getMode().getFullName().equals("TeamDeathmatch")) {
            events = false;
            kills.clear();
            teams.clear();
            blue.clear();
            red.clear();
            green.clear();
            yellow.clear();
        }
    }

    @Override
    public void PlayerDied(Player p, Player Killer) {
        super.PlayerDied(p, Killer);
        Location l;
        MaterialData md;
        String name;
        // One team lookup picks the spawn group index, the helmet color and the display name
        // together; a player on none of the first three lists is treated as yellow.
        if (blue.contains(p.getName())) {
            l = spawngroups.get(0).getRandomSpawnPoint();
            md = new Wool(DyeColor.BLUE);
            name = ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE);
        } else if (red.contains(p.getName())) {
            l = spawngroups.get(1).getRandomSpawnPoint();
            md = new Wool(DyeColor.RED);
            name = ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.RED);
        } else if (green.contains(p.getName())) {
            l = spawngroups.get(2).getRandomSpawnPoint();
            md = new Wool(DyeColor.GREEN);
            name = ChatColor.GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.GREEN);
        } else {
            l = spawngroups.get(3).getRandomSpawnPoint();
            md = new Wool(DyeColor.YELLOW);
            name = ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.YELLOW);
        }
        // If no spawn point is returned or the teleport fails, the victim is kicked from the game
        // instead of being re-equipped.
        if (l != null && p.teleport(l)) {
            ItemStack is = new ItemStack(Material.BOW, 1);
            is.addEnchantment(Enchantment.ARROW_INFINITE, 1);
            is.addEnchantment(Enchantment.DURABILITY, 3);
            ItemStack is2 = new ItemStack(Material.ARROW, 1);
            ItemStack knife = new ItemStack(Material.IRON_SWORD, 1);
            ItemMeta knifeMeta = knife.getItemMeta();
            knifeMeta.setDisplayName(plugin.getMessageHandler().getTextValue(BCBowMessage.KNIFE));
            knife.setItemMeta(knifeMeta);
            // If the kit does not fit, the victim is kicked, yet the helmet steps below still run.
            if (!p.getInventory().addItem(is, knife, is2).isEmpty()) {
                getArena().getArenaGame().kickPlayer(p);
            }
            ItemStack helmet = md.toItemStack(1);
            ItemMeta meta = helmet.getItemMeta();
            meta.setDisplayName(name);
            helmet.setItemMeta(meta);
            p.getInventory().setHelmet(helmet);
            p.getInventory().setItem(8, helmet);
            p.updateInventory();
            // A self-kill, where the victim and Killer share a name, credits no team.
            if (!p.getName().equals(Killer.getName())) {
                int kill;
                // The killer's team total goes up by one; a killer on none of blue, red or green
                // is counted for yellow.
                if (blue.contains(Killer.getName())) {
                    kill = kills.get("blue");
                    kill++;
                    kills.put("blue", kill);
                    // Every game player is warned when one to five kills remain: with killsToWin
                    // 20, kills 15 to 19 announce 5 down to 1, while kill 20 leaves 0, so there is
                    // no warning but the game stops.
                    if ((killsToWin - kill) <= 5 && (killsToWin - kill) > 0) {
                        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.WIN_IN, Game.convertToCSList(getArena().getArenaGame().getPlayers()), ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE) + ChatColor.AQUA, (killsToWin - kill) + "");
                    }
                    // stopGame is called before the scoreboard row is updated, so the final total
                    // is written after the stop has begun.
                    if (kill >= killsToWin) {
                        getArena().getArenaGame().stopGame("Team blue won!", false);
                    }
                    // The row key is the same colored team name used when the join handler created
                    // the row.
                    plugin.getScoreBoardManager().updateKills(arena.getArenaGame().getScoreboard(), plugin.getServer().getOfflinePlayer(ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE)), kill);
                } else if (red.contains(Killer.getName())) {
                    kill = kills.get("red");
                    kill++;
                    kills.put("red", kill);
                    if ((killsToWin - kill) <= 5 && (killsToWin - kill) > 0) {
                        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.WIN_IN, Game.convertToCSList(getArena().getArenaGame().getPlayers()), ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.RED) + ChatColor.AQUA, (killsToWin - kill) + "");
                    }
                    if (kill >= killsToWin) {
                        getArena().getArenaGame().stopGame("Team red won!", false);
                    }
                    plugin.getScoreBoardManager().updateKills(arena.getArenaGame().getScoreboard(), plugin.getServer().getOfflinePlayer(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.RED)), kill);
                } else if (green.contains(Killer.getName())) {
                    kill = kills.get("green");
                    kill++;
                    kills.put("green", kill);
                    if ((killsToWin - kill) <= 5 && (killsToWin - kill) > 0) {
                        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.WIN_IN, Game.convertToCSList(getArena().getArenaGame().getPlayers()), ChatColor.GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.GREEN) + ChatColor.AQUA, (killsToWin - kill) + "");
                    }
                    if (kill >= killsToWin) {
                        getArena().getArenaGame().stopGame("Team green won!", false);
                    }
                    plugin.getScoreBoardManager().updateKills(arena.getArenaGame().getScoreboard(), plugin.getServer().getOfflinePlayer(ChatColor.GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.GREEN)), kill);
                } else {
                    kill = kills.get("yellow");
                    kill++;
                    kills.put("yellow", kill);
                    if ((killsToWin - kill) <= 5 && (killsToWin - kill) > 0) {
                        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.WIN_IN, Game.convertToCSList(getArena().getArenaGame().getPlayers()), ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.YELLOW) + ChatColor.AQUA, (killsToWin - kill) + "");
                    }
                    if (kill >= killsToWin) {
                        getArena().getArenaGame().stopGame("Team yellow won!", false);
                    }
                    plugin.getScoreBoardManager().updateKills(arena.getArenaGame().getScoreboard(), plugin.getServer().getOfflinePlayer(ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BCBowMessage.YELLOW)), kill);
                }
            }
        } else {
            getArena().getArenaGame().kickPlayer(p);
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        // Passes the event to the shared GameListener handling only while events is true; each
        // generic handler below follows the same pattern.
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
     * Runs at highest priority, after lower-priority listeners, so the damage and cancellation set
     * here are the ones that stand.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent e) {
        if (events) {
            // For projectile hits, only shooters in this game deal damage, scaled by the shared
            // factor; for example, 6 damage with a factor of 2 becomes 12.
            if (e.getDamager() instanceof Projectile) {
                Projectile pro = (Projectile) e.getDamager();
                if (pro.getShooter() instanceof Player) {
                    Player shooter = (Player) pro.getShooter();
                    if (arena.getArenaGame().getPlayers().contains(shooter.getName())) {
                        double damage = e.getDamage() * GameListener.getDamageFactor();
                        e.setDamage(damage);
                        // Targets that are not players just take the scaled damage.
                        if (e.getEntity() instanceof Player) {
                            Player defender = (Player) e.getEntity();
                            // Hits on players outside the game, or made before the game is
                            // running, are cancelled.
                            if (arena.getArenaGame().getPlayers().contains(defender.getName()) && arena.getArenaGame().isRunning()) {
                                // A hit is cancelled as friendly fire when both names are in the
                                // same team list.
                                if ((blue.contains(shooter.getName()) && blue.contains(defender.getName()))
                                        || (red.contains(shooter.getName()) && red.contains(defender.getName()))
                                        || (green.contains(shooter.getName()) && green.contains(defender.getName()))
                                        || (yellow.contains(shooter.getName()) && yellow.contains(defender.getName()))) {
                                    e.setCancelled(true);
                                } else if (defender.getHealth() - damage <= 0) {
                                    pro.remove();
                                    e.setCancelled(true);
                                    PlayerDied(defender, shooter);
                                }
                            } else {
                                e.setCancelled(true);
                            }
                        }
                    } else {
                        // A shooter outside this game cannot hurt players inside it.
                        if (e.getEntity() instanceof Player) {
                            Player defender = (Player) e.getEntity();
                            if (arena.getArenaGame().getPlayers().contains(defender.getName())) {
                                e.setCancelled(true);
                            }
                        }
                    }
                } else {
                    // Projectiles from shooters that are not players cannot hurt players in this
                    // game.
                    if (e.getEntity() instanceof Player) {
                        Player defender = (Player) e.getEntity();
                        if (arena.getArenaGame().getPlayers().contains(defender.getName())) {
                            e.setCancelled(true);
                        }
                    }
                }
            } else if (e.getDamager() instanceof Player) {
                Player damager = (Player) e.getDamager();
                // Melee counts only from players in a running game.
                if (arena.getArenaGame().getPlayers().contains(damager.getName()) && arena.getArenaGame().isRunning()) {
                    ItemStack item = damager.getItemInHand();
                    // Only the iron sword hurts, and its damage is replaced by the fixed knife
                    // damage; any other held item cancels the hit, whatever the target.
                    if (item.getType() == Material.IRON_SWORD) {
                        e.setDamage(GameListener.getKnifeDamage());
                        if (e.getEntity() instanceof Player) {
                            Player defender = (Player) e.getEntity();
                            if (!arena.getArenaGame().getPlayers().contains(defender.getName())) {
                                // Players outside this game cannot be hit.
                                e.setCancelled(true);
                            } else if ((blue.contains(damager.getName()) && blue.contains(defender.getName()))
                                    || (red.contains(damager.getName()) && red.contains(defender.getName()))
                                    || (green.contains(damager.getName()) && green.contains(defender.getName()))
                                    || (yellow.contains(damager.getName()) && yellow.contains(defender.getName()))) {
                                // Hits on teammates are set to zero damage as well as cancelled.
                                e.setDamage(0.0);
                                e.setCancelled(true);
                            } else if (defender.getHealth() - GameListener.getKnifeDamage() <= 0) {
                                e.setCancelled(true);
                                PlayerDied(defender, damager);
                            }
                        }
                    } else {
                        e.setCancelled(true);
                    }
                } else {
                    // A damager outside the game, or any hit while the game is not yet running,
                    // cannot hurt players in the game.
                    if (e.getEntity() instanceof Player) {
                        Player defender = (Player) e.getEntity();
                        if (arena.getArenaGame().getPlayers().contains(defender.getName())) {
                            e.setCancelled(true);
                        }
                    }
                }
            } else {
                // Any other damager, such as a mob, cannot hurt players in this game.
                if (e.getEntity() instanceof Player) {
                    Player defender = (Player) e.getEntity();
                    if (arena.getArenaGame().getPlayers().contains(defender.getName())) {
                        e.setCancelled(true);
                    }
                }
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

    @Override
    public boolean allowJoinDuringGame() {
        return true;
    }

    /**
     * Picks a team for a joiner in two passes over teams: first the smallest member count, then,
     * among tied teams, the fewest team kills, then a random choice among teams still tied.
     * Example: yellow 2, green 1, red 1 and blue 3 players leaves green and red tied; with green
     * at 4 kills and red at 2, red is returned. Returns null when teams is empty.
     */
    private String getRandomTeam() {
        String s = null;
        int players = -1;
        ArrayList<String> sTeams = new ArrayList<>();
        for (String team : teams) {
            int tPlayers;
            if (team.equalsIgnoreCase("blue")) {
                tPlayers = blue.size();
            } else if (team.equalsIgnoreCase("red")) {
                tPlayers = red.size();
            } else if (team.equalsIgnoreCase("green")) {
                tPlayers = green.size();
            } else {
                tPlayers = yellow.size();
            }
            // The first team seeds the minimum; a smaller team replaces it and clears the tie
            // list, while an equal one records both the current pick and itself as tied.
            if (s == null) {
                players = tPlayers;
                s = team;
            } else if (tPlayers < players) {
                players = tPlayers;
                s = team;
                sTeams.clear();
            } else if (tPlayers == players) {
                if (!sTeams.contains(s)) {
                    sTeams.add(s);
                }
                sTeams.add(team);
            }
        }
        // With no tie, the single smallest team is returned directly.
        if (sTeams.size() <= 1) {
            return s;
        }
        s = null;
        int kills = -1;
        ArrayList<String> sKills = new ArrayList<>();
        for (String team : sTeams) {
            int kill;
            if (team.equalsIgnoreCase("blue")) {
                kill = this.kills.get("blue");
            } else if (team.equalsIgnoreCase("red")) {
                kill = this.kills.get("red");
            } else if (team.equalsIgnoreCase("green")) {
                kill = this.kills.get("green");
            } else {
                kill = this.kills.get("yellow");
            }
            // The same scan for a minimum and its ties runs over the tied teams' kill totals.
            if (s == null) {
                kills = kill;
                s = team;
            } else if (kill < kills) {
                kills = kill;
                s = team;
                sKills.clear();
            } else if (kill == kills) {
                if (!sKills.contains(s)) {
                    sKills.add(s);
                }
                sKills.add(team);
            }
        }
        if (sKills.size() <= 1) {
            return s;
        }
        // When several teams are equal in both size and kills, one is picked uniformly at random.
        return sKills.get(new Random().nextInt(sKills.size()));
    }
}

/*
 * Runs a team bow mode in which a kill only scores once a player of another team picks up the wool
 * that the victim dropped. The first join of a game builds the teams from the spawn groups. Each
 * join puts the player on the team with the fewest players, and joining hands out a bow, a knife
 * and a wool helmet. The damage handler turns hits that would kill into calls to PlayerDied, which
 * respawns the victim and drops his team's wool at the death spot. The pickup handler adds that
 * wool to the picker's team total and stops the game once killsToWin is reached. onGameStop then
 * picks the winning team and GameStopped clears all team state. Every handler shares the per-team
 * name lists, the kills map, the dropped-item list and the events flag.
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
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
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
 * Handles events for one arena: each game event handler first compares the arena id and the mode
 * name, so events of other games are ignored, while the world event handlers act only while the
 * events flag is set.
 */
public class Confirmed extends GameMode implements Listener{

    /**
     * Team kill totals keyed by lowercase team name; entries are made only on the first join of a
     * game and cleared only when it has stopped, so a team that empties keeps its count.
     */
    private final HashMap<String, Integer> kills;
    /**
     * Player names per team; these lists, not the teams list, decide a player's color, spawn
     * group, wool and friendly fire, always looked up by name.
     */
    private final ArrayList<String> blue;
    private final ArrayList<String> red;
    private final ArrayList<String> green;
    private final ArrayList<String> yellow;
    /**
     * Wool entities dropped on deaths; only items in this list score when picked up, and all of
     * them are removed from the world when the game stops.
     */
    private final ArrayList<Item> items;

    // maximum number of spawngroups (one per team)
    private static final int MAXSPAWNGROUPS = 4;

    // the current available spawngroups
    private final ArrayList<SpawnGroup> spawngroups;

    // stores the teams, which started this game
    private final ArrayList<String> teams;

    // if the events are started
    private boolean events;

    // name/short name of this gamemode
    private static final String NAME = "KillConfirmed";
    private static final String NAME_SHORT = "KC";

    //How much kills needed to win
    private int killsToWin;

    /**
     * Create a new instance of the Confirmed gamemode
     * @param arena is the arena of this gamemode
     * @param flags are the flags, which have been set in this game instance
     * @param plugin is the instance of BCBow
     */
    public Confirmed(Arena arena, String[] flags, BCBow plugin){
        super(arena, NAME_SHORT, NAME, flags, plugin);

        // Every collection starts empty and events is off; teams, kill entries and killsToWin are
        // only filled on the first join of a game.
        events = false;

        spawngroups = new ArrayList<>();
        kills = new HashMap<>();
        blue = new ArrayList<>();
        red = new ArrayList<>();
        green = new ArrayList<>();
        yellow = new ArrayList<>();
        teams = new ArrayList<>();
        items = new ArrayList<>();
    }

    @Override
    public ChatColor getNameColor(Player p) {
        // Membership is tested in the order blue, red, yellow, green; a player on no list gets
        // aqua.
        ChatColor c;
        if(blue.contains(p.getName()))
            c = ChatColor.BLUE;
        else if(red.contains(p.getName()))
            c = ChatColor.RED;
        else if(yellow.contains(p.getName()))
            c = ChatColor.YELLOW;
        else if(green.contains(p.getName()))
            c = ChatColor.GREEN;
        else
            c = ChatColor.AQUA;

        return c;
    }

    @Override
    public ChatColor getSignNameColor(String player) {
        Player p = plugin.getServer().getPlayer(player);
        // if the player is null, he's offline so that's the reason, why signnamecolor is black
        if(p == null)
            return ChatColor.BLACK;
        return getNameColor(p);
    }

    @Override
    public ChatColor getJoinColor(Player p) {
        return getNameColor(p);
    }

    @Override
    public boolean addSpawnGroup(SpawnGroup sg) {
        // At most four groups, and the index of a group fixes its team: 0 blue, 1 red, 2 green, 3
        // yellow, as used by the join and death handlers.
        if(spawngroups.size() >= MAXSPAWNGROUPS)
            return false;
        // A group with fewer than two spawn points is rejected and not stored.
        if(sg.getSpawns().size() < 2) 
            return false;
        else
            spawngroups.add(sg);
        return true;
    }

    @Override
    public ArrayList<SpawnGroup> getSpawnGroups() {
        return this.spawngroups;
    }

    @Override
    public HashMap<String, Integer> getKills() {
        return this.kills;
    }

    @Override
    public boolean isReady() {
        // Two groups are enough to play, which gives only the red and blue teams.
        return (spawngroups.size() >= 2);
    }

    @Override
    public ArrayList<String> getGameInfo() {
        // Builds status lines: the kill goal, then for each team with players its kill total, its
        // player count and one line per player as kills/deaths; a team with no players is left out
        // even if it still holds kills.
        ArrayList<String> list = new ArrayList<>();
        list.add(ChatColor.GOLD + plugin.getMessageHandler().getTextValue(BCBowMessage.KILLS_TO_WIN) + ": " + this.killsToWin);
        if(!blue.isEmpty()){
            list.add(ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE)+ ": " + kills.get("blue"));
            list.add(ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.PLAYERS, blue.size()+""));
            for(String player : blue){
                list.add(ChatColor.BLUE + "- " + player + ": " + getNumberOfKills(player) +"/"+getNumberOfDeaths(player));
            }
        }
        if(!red.isEmpty()){
            list.add(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.RED)+ ": " + kills.get("red"));
            list.add(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.PLAYERS, red.size()+""));
            for(String player : red) {
                list.add(ChatColor.RED + "- " + player + ": " + getNumberOfKills(player) + "/" + getNumberOfDeaths(player));
            }
        }
        if(!green.isEmpty()){
            list.add(ChatColor.GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.GREEN)+ ": " + kills.get("green"));
            list.add(ChatColor.GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.PLAYERS, green.size()+""));
            for(String player : green) {
                list.add(ChatColor.GREEN + "- " + player + ": " + getNumberOfKills(player) + "/" + getNumberOfDeaths(player));
            }
        }
        if(!yellow.isEmpty()){
            list.add(ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.YELLOW)+ ": " + kills.get("yellow"));
            list.add(ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BCBowMessage.PLAYERS, yellow.size()+""));
            for(String player : yellow) {
                list.add(ChatColor.YELLOW + "- " + player + ": " + getNumberOfKills(player) + "/" + getNumberOfDeaths(player));
            }
        }

        return list;
    }

    @EventHandler
    public void PlayerJoinsGame(PlayerJoinGameEvent e){
        // test if the event is for this game
        if(e.getGame().getArena().getId() != this.arena.getId() || !e.getGame().getMode().getFullName().equals(NAME))
            return;

        // A null scoreboard marks the first join of this game, so teams, kill entries and
        // killsToWin are set up only once; GameStopped clears them for the next round.
        if(e.getGame().getScoreboard() == null){
            // get flags from arena
            killsToWin = (Integer)getArena().getFlags().get(Flag.KILLSTOWINKC);

            // create a team for each available spawngroup
            switch(this.spawngroups.size()){
                // With fewer than two spawn groups no teams are made, and the joining player gets
                // no team and no spawn.
                case 0:
                case 1:
                    return;
                // Cases fall through, so each size adds its own team and every smaller one; e.g.
                // three groups add green, red, blue in that order, which is also the order
                // getRandomTeam walks. addSpawnGroup caps the size at four, so no default case is
                // needed.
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
            }
            // create the scoreboard
            e.getGame().setScoreboard(plugin.getScoreBoardManager()
                    .newScoreboard(this, CountDownTask.convertToString(e.getGame().getCountDown().getSeconds()), killsToWin, new ArrayList<String>()));
        }

        // The first member of a team also adds the team's colored line to the scoreboard; the
        // spawn comes from the group index tied to that team.
        switch(getRandomTeam().toUpperCase()){
            case "BLUE":
                if(blue.isEmpty())
                    plugin.getScoreBoardManager().addPlayer(e.getGame().getScoreboard(),
                            plugin.getServer().getOfflinePlayer(ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE)));
                blue.add(e.getPlayer().getName());
                e.setSpawn(spawngroups.get(0).getRandomSpawnPoint());
                break;
            case "RED":
                if(red.isEmpty())
                    plugin.getScoreBoardManager().addPlayer(e.getGame().getScoreboard(),
                            plugin.getServer().getOfflinePlayer(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.RED)));
                red.add(e.getPlayer().getName());
                e.setSpawn(spawngroups.get(1).getRandomSpawnPoint());
                break;
            case "GREEN":
                if(green.isEmpty())
                    plugin.getScoreBoardManager().addPlayer(e.getGame().getScoreboard(),
                            plugin.getServer().getOfflinePlayer(ChatColor.GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.GREEN)));
                green.add(e.getPlayer().getName());
                e.setSpawn(spawngroups.get(2).getRandomSpawnPoint());
                break;
            case "YELLOW":
                if(yellow.isEmpty())
                    plugin.getScoreBoardManager().addPlayer(e.getGame().getScoreboard(),
                            plugin.getServer().getOfflinePlayer(ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BCBowMessage.YELLOW)));
                yellow.add(e.getPlayer().getName());
                e.setSpawn(spawngroups.get(3).getRandomSpawnPoint());
                break;
        }
    }

    @EventHandler
    public void PlayerJoinedGame(PlayerJoinedGameEvent e){
        // test if the event is for this game
        if(e.getGame().getArena().getId() != this.arena.getId() || !e.getGame().getMode().getFullName().equals(NAME))
            return;
        // start events on first join
        if(!events)
            events = true;

        // The kit is an infinity bow with unbreaking III, one arrow (infinity still needs one
        // arrow in the inventory to shoot) and an iron sword named as the knife, which the damage
        // handler recognises by its type.
        Player p = e.getPlayer();
        ItemStack is = new ItemStack(Material.BOW, 1);
        is.addEnchantment(Enchantment.ARROW_INFINITE, 1);
        is.addEnchantment(Enchantment.DURABILITY, 3);
        ItemStack is2 = new ItemStack(Material.ARROW, 1);

        ItemStack knife = new ItemStack(Material.IRON_SWORD, 1);
        ItemMeta knifeMeta = knife.getItemMeta();
        knifeMeta.setDisplayName(plugin.getMessageHandler().getTextValue(BCBowMessage.KNIFE));
        knife.setItemMeta(knifeMeta);
        // If the inventory cannot take all three items the handler returns, and the player gets no
        // team helmet.
        if(!p.getInventory().addItem(is, knife, is2).isEmpty())
            return;
        // A player on none of the first three lists is given yellow wool, matching the yellow
        // fallback used elsewhere.
        MaterialData md;
        String name;
        if(blue.contains(p.getName())) {
            md = new Wool(DyeColor.BLUE);
            name = ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE);
        }
        else if(red.contains(p.getName())) {
            md = new Wool(DyeColor.RED);
            name = ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.RED);
        }
        else if(green.contains(p.getName())) {
            md = new Wool(DyeColor.GREEN);
            name = ChatColor.GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.GREEN);
        }
        else {
            md = new Wool(DyeColor.YELLOW);
            name = ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.YELLOW);
        }
        ItemStack helmet = md.toItemStack(1);
        ItemMeta meta = helmet.getItemMeta();
        meta.setDisplayName(name);
        helmet.setItemMeta(meta);
        // The team wool is worn as helmet and also put in slot 8, the last hotbar slot.
        p.getInventory().setHelmet(helmet);
        p.getInventory().setItem(8, helmet);
        p.updateInventory();
    }

    @EventHandler
    public void PlayerLeftGame(PlayerLeftGameEvent e){
        // test if the event is for this game
        if(e.getGame().getArena().getId() != this.arena.getId() || !e.getGame().getMode().getFullName().equals(NAME))
            return;
        // Removing the last player of a team drops it from the team list, so later joins never go
        // to it, but its kill count stays in kills and still counts when the winner is decided.
        // Anyone not in blue, red or green is removed from yellow. When fewer than two teams
        // have players the game is stopped, unless it is already stopping, so a leave during a
        // stop does not start another one. The second argument is true when the game has not
        // started running yet.
        Player p = e.getPlayer();
        if(blue.contains(p.getName())) {
            blue.remove(p.getName());
            if (blue.isEmpty())
                teams.remove("blue");
        }
        else if(red.contains(p.getName())) {
            red.remove(p.getName());
            if (red.isEmpty())
                teams.remove("red");
        }
        else if(green.contains(p.getName())) {
            green.remove(p.getName());
            if (green.isEmpty())
                teams.remove("green");
        }
        else {
            yellow.remove(p.getName());
            if (yellow.isEmpty())
                teams.remove("yellow");
        }
        // force stop of the game when only one team with players remains
        if(!arena.getArenaGame().isStopping() && (blue.isEmpty() ? 0 : 1) + (red.isEmpty() ? 0 : 1) + (green.isEmpty() ? 0 : 1) + (yellow.isEmpty() ? 0 : 1) < 2)
            arena.getArenaGame().stopGame("Only one team remaining: " + p.getName() + " left the game (" + e.getReason() + ")",
                    !e.getGame().isRunning());

    }

    @EventHandler
    public void onGameStop(GameStopEvent e){
        // test if the event is for this game
        if(e.getGame().getArena().getId() != this.arena.getId() || !e.getGame().getMode().getFullName().equals(NAME))
            return;

        // Dropped wool is removed before the winner is chosen, so no wool that could still score
        // outlives the game.
        for(Item i : items)
            i.remove();
        items.clear();

        // Picks the team with the most kills; the strict comparison keeps the first team met among
        // equals, and the loop below then looks for any other team with the same total.
        String winner = null;
        for(String s: kills.keySet()){
            if(winner == null || kills.get(s) > kills.get(winner))
                winner = s;
        }
        if(winner != null){
            for(String s: kills.keySet()){
                if(!winner.equals(s)){
                    // On a tie the handler returns with no displayed winner and no winners added;
                    // e.g. blue 12, red 12, green 5 ends without a winner, while blue 12, red 11
                    // makes blue win.
                    if(kills.get(winner).equals(kills.get(s))){ // if tied
                        return;
                    }
                }
            }
            // Only players still on the winning team's list are considered, and of those only the
            // ones with at least five personal kills get the WIN_KC achievement and the winner
            // data.
            switch(winner.toLowerCase()){
                case "blue":
                    e.setDisplayedWinner(ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE));
                    for(String player : blue){
                        if(getNumberOfKills(player) >= 5) {
                            e.addWinner(plugin.getServer().getOfflinePlayer(player), Achievement.WIN_KC);
                            e.addWinnerData(plugin.getServer().getOfflinePlayer(player), ChatColor.stripColor(e.getDisplayedWinner()));
                        }
                    }
                    break;
                case "red":
                    e.setDisplayedWinner(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.RED));
                    for(String player : red){
                        if(getNumberOfKills(player) >= 5) {
                            e.addWinner(plugin.getServer().getOfflinePlayer(player), Achievement.WIN_KC);
                            e.addWinnerData(plugin.getServer().getOfflinePlayer(player), ChatColor.stripColor(e.getDisplayedWinner()));
                        }
                    }
                    break;
                case "green":
                    e.setDisplayedWinner(ChatColor.GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.GREEN));
                    for(String player : green){
                        if(getNumberOfKills(player) >= 5) {
                            e.addWinner(plugin.getServer().getOfflinePlayer(player), Achievement.WIN_KC);
                            e.addWinnerData(plugin.getServer().getOfflinePlayer(player), ChatColor.stripColor(e.getDisplayedWinner()));
                        }
                    }
                    break;
                case "yellow":
                    e.setDisplayedWinner(ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.YELLOW));
                    for(String player : yellow){
                        if(getNumberOfKills(player) >= 5) {
                            e.addWinner(plugin.getServer().getOfflinePlayer(player), Achievement.WIN_KC);
                            e.addWinnerData(plugin.getServer().getOfflinePlayer(player), ChatColor.stripColor(e.getDisplayedWinner()));
                        }
                    }
                    break;
            }
        }
    }

    @EventHandler
    public void GameStopped(GameStoppedEvent e){
        // test if the event is for this game
        if(e.getGame().getArena().getId() != this.arena.getId() || !e.getGame().getMode().getFullName().equals(NAME))
            return;
        // stop the events, if the game was stopped
        events = false;
        // Resets all team state so the next game starts with no teams and no kills; with events
        // off the forwarding handlers below stop acting.
        kills.clear();
        teams.clear();
        blue.clear();
        red.clear();
        green.clear();
        yellow.clear();
    }

    /**
     * Called, when a player dies
     * @param p the respawning player
     * @param Killer the player, who killed the respawning player
     */
    @Override
    public void PlayerDied(Player p, Player Killer){
        super.PlayerDied(p, Killer);
        // get previous location
        Location previous = p.getLocation();

        Location l;
        MaterialData md;
        String name;

        // The spawn group and wool color follow the same index mapping as on join; a player on
        // none of the first three lists counts as yellow and respawns from group 3.
        if(blue.contains(p.getName())){
            l = spawngroups.get(0).getRandomSpawnPoint();
            md = new Wool(DyeColor.BLUE);
            name = ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE);
        }
        else if(red.contains(p.getName())){
            l = spawngroups.get(1).getRandomSpawnPoint();
            md = new Wool(DyeColor.RED);
            name = ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.RED);
        }
        else if(green.contains(p.getName())){
            l = spawngroups.get(2).getRandomSpawnPoint();
            md = new Wool(DyeColor.GREEN);
            name = ChatColor.GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.GREEN);
        }
        else{
            l = spawngroups.get(3).getRandomSpawnPoint();
            md = new Wool(DyeColor.YELLOW);
            name = ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.YELLOW);
        }

        // A null spawn point or a failed teleport kicks the player instead of respawning him.
        if(l != null && p.teleport(l)){
            // drop the wool, unless the killed player is the killer
            if(!p.getName().equals(Killer.getName()))
                items.add(previous.getWorld().dropItem(previous, md.toItemStack(1)));

            // add the weapons
            ItemStack is = new ItemStack(Material.BOW, 1);
            is.addEnchantment(Enchantment.ARROW_INFINITE, 1);
            is.addEnchantment(Enchantment.DURABILITY, 3);
            ItemStack is2 = new ItemStack(Material.ARROW, 1);

            ItemStack knife = new ItemStack(Material.IRON_SWORD, 1);
            ItemMeta knifeMeta = knife.getItemMeta();
            knifeMeta.setDisplayName(plugin.getMessageHandler().getTextValue(BCBowMessage.KNIFE));
            knife.setItemMeta(knifeMeta);
            // Gives the same kit as on join; if it does not fit, the player is kicked from the
            // game.
            if(!p.getInventory().addItem(is, knife, is2).isEmpty()){
                getArena().getArenaGame().kickPlayer(p);
            }

            // add helmet
            ItemStack helmet = md.toItemStack(1);
            ItemMeta meta = helmet.getItemMeta();
            meta.setDisplayName(name);
            helmet.setItemMeta(meta);
            p.getInventory().setHelmet(helmet);
            p.getInventory().setItem(8, helmet);
            p.updateInventory();

        }
        else
            getArena().getArenaGame().kickPlayer(p);
    }


    /* --------------- Section events from GameListener ----------------------*/


    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        // only called, when these events have been registered
        if(events)
            GameListener.onBlockBreak(plugin, this, e);
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent e) {
        // only called, when these events have been registered
        if(events)
            GameListener.onBlockPlace(plugin, this, e);
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent e) {
        // only called, when these events have been registered
        if(events)
            GameListener.onEntityDamage(plugin, this, e);
    }

    /**
     * Special method for dealing EDBE events
     * @param e is the event
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent e) {
        // only called, when these events have been registered
        if(!events)
            return;

        // Three kinds of damager are handled: projectiles, players and everything else. An in-game
        // player can only be hurt by another in-game player while the game runs; every other hit
        // on an in-game player is cancelled. The handler runs at HIGHEST priority, so its damage
        // and cancel decisions come after the lower-priority listeners.
        if (e.getDamager() instanceof Projectile) {
            Projectile pro = (Projectile) e.getDamager();
            // archery damage
            if (pro.getShooter() instanceof Player) {
                Player shooter = (Player) pro.getShooter();
                if (arena.getArenaGame().getPlayers().contains(shooter.getName())) {
                    // Arrow damage is scaled by the factor before any other check, so the lethal
                    // test below uses the scaled value; the scaling also applies when the target
                    // is not a player.
                    double damage = e.getDamage() * GameListener.getDamageFactor();
                    e.setDamage(damage);
                    if (e.getEntity() instanceof Player) {
                        Player defender = (Player) e.getEntity();
                        // A hit on a player outside this game, or any hit before the game runs, is
                        // cancelled.
                        if (arena.getArenaGame().getPlayers().contains(defender.getName()) && arena.getArenaGame().isRunning()) {
                            // A hit on a teammate is cancelled, with membership checked team by
                            // team.
                            if ((blue.contains(shooter.getName()) && blue.contains(defender.getName()))
                                    || (red.contains(shooter.getName()) && red.contains(defender.getName()))
                                    || (green.contains(shooter.getName()) && green.contains(defender.getName()))
                                    || (yellow.contains(shooter.getName()) && yellow.contains(defender.getName())))
                                e.setCancelled(true);
                            else if (defender.getHealth() - damage <= 0) {
                                // A hit that would bring health to zero or below is cancelled and
                                // goes to PlayerDied, which respawns the victim and drops his
                                // wool, so he never really dies; e.g. health 3.0 against a scaled
                                // 4.5 gives -1.5 and takes this path. The arrow is removed so it
                                // cannot hit again.
                                pro.remove();
                                e.setCancelled(true);
                                PlayerDied(defender, shooter);
                            }
                        } else
                            e.setCancelled(true);
                    }
                } else {
                    // The shooter is a player outside this game, so in-game players cannot be hit
                    // by him.
                    if (e.getEntity() instanceof Player) {
                        Player defender = (Player) e.getEntity();
                        if (arena.getArenaGame().getPlayers().contains(defender.getName()))
                            e.setCancelled(true);
                    }
                }
            } else {
                // Arrows from non-player shooters never hurt in-game players.
                if (e.getEntity() instanceof Player) {
                    Player defender = (Player) e.getEntity();
                    if (arena.getArenaGame().getPlayers().contains(defender.getName()))
                        e.setCancelled(true);
                }
            }
        } else {

            if (e.getDamager() instanceof Player) {
                // melee damage by a player
                Player damager = (Player) e.getDamager();
                // Melee only counts when the attacker is in this game and the game is running.
                if (arena.getArenaGame().getPlayers().contains(damager.getName()) && arena.getArenaGame().isRunning()) {
                    // deny attacks while not having knife in hand
                    ItemStack item = damager.getItemInHand();
                    // Only an iron sword can hurt, and its damage is replaced by the fixed knife
                    // damage whatever the swing dealt; any other item in hand cancels the hit.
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
                                // A hit on a teammate is cancelled, and its damage is also set to
                                // zero.
                                e.setDamage(0);
                                e.setCancelled(true);
                            } else if (defender.getHealth() - GameListener.getKnifeDamage() <= 0) {
                                // The lethal test uses the plain knife damage; e.g. health 5.0
                                // against a knife damage of 5.0 gives 0, so the hit is cancelled
                                // and handled by PlayerDied.
                                e.setCancelled(true);
                                PlayerDied(defender, damager);
                            }
                        }
                    } else
                        e.setCancelled(true);
                } else {
                    // The attacker is outside this game or the game is not running, so in-game
                    // players are protected.
                    if (e.getEntity() instanceof Player) {
                        Player defender = (Player) e.getEntity();
                        if (arena.getArenaGame().getPlayers().contains(defender.getName()))
                            e.setCancelled(true);
                    }
                }
            } else {
                // Damage from mobs and other non-player entities never hurts in-game players.
                if (e.getEntity() instanceof Player) {
                    Player defender = (Player) e.getEntity();
                    if (arena.getArenaGame().getPlayers().contains(defender.getName()))
                        e.setCancelled(true);
                }
            }
        }
    }

    @EventHandler
    public void onEntityShootBow(EntityShootBowEvent e) {
        // only called, when these events have been registered
        if(events)
            GameListener.onEntityShootBow(plugin, this, e);
    }

    @EventHandler
    public void onFoodLevelChanged(FoodLevelChangeEvent e) {
        // only called, when these events have been registered
        if(events)
            GameListener.onFoodLevelChanged(plugin, this, e);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        // only called, when these events have been registered
        if(events)
            GameListener.onInventoryClick(plugin, this, e);
    }

    @EventHandler
    public void PlayerCommandPreprocess(PlayerCommandPreprocessEvent e) {
        // only called, when these events have been registered
        if(events)
            GameListener.PlayerCommandPreprocess(plugin, this, e);
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        // only called, when these events have been registered
        if(events)
            GameListener.onPlayerDeath(plugin, this, e);
    }

    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent e) {
        // only called, when these events have been registered
        if(events)
            GameListener.onPlayerDropItem(plugin, this, e);
    }

    @EventHandler
    public void onPlayerInteractEvent(PlayerInteractEvent e) {
        // only called, when these events have been registered
        if(events)
            GameListener.onPlayerInteractEvent(plugin, this, e);
    }

    @EventHandler
    public void onPlayerMoveEvent(PlayerMoveEvent e) {
        // only called, when these events have been registered
        if(events)
            GameListener.onPlayerMoveEvent(plugin, this, e);
    }

    /**
     * Special method for dealing with player wool catching events
     * @param e is the event
     */
    @EventHandler
    public void onPlayerPickUpItem(PlayerPickupItemEvent e) {
        // only called, when these events have been registered
        // and player is relevant for game
        if(!events || !arena.getArenaGame().getPlayers().contains(e.getPlayer().getName()))
            return;

        // cancel anyway
        e.setCancelled(true);

        // if not a inter-game wool, return
        if(!items.contains(e.getItem())){
            // Wool that is not in items is never scored, and it stays in the world because the
            // pickup was cancelled.
            return;
        }
        // get the killer
        Player Killer = e.getPlayer();

        // player tries to kill
        Wool data = (Wool)e.getItem().getItemStack().getData();
        // The stack amount is what scores: dropped wool lying close together can merge into one
        // stack, so one pickup can confirm several kills, and the message then shows the count as
        // (xN).
        int amount = e.getItem().getItemStack().getAmount();
        if(blue.contains(Killer.getName())){
            // Wool of the picker's own team denies the kill: no points, only a message and a
            // lower-pitched sound (0.5 against 1); the wool is still removed at the end of the
            // handler.
            if(data.getColor() == DyeColor.BLUE){
                if(amount == 1)
                    plugin.getMessageHandler().sendInfoMsg(BCBowMessage.KILL_DENIED, Killer);
                else
                    Killer.sendMessage(ChatColor.GOLD + "[Bow] " + ChatColor.AQUA + plugin.getMessageHandler().getTextValue(BCBowMessage.KILL_DENIED) + " (x" + amount + ")");
                Killer.playSound(Killer.getLocation(), Sound.LEVEL_UP, 1, (float)0.5);
            }
            else{
                if(amount == 1)
                    plugin.getMessageHandler().sendInfoMsg(BCBowMessage.KILL_CONFIRMED, Killer);
                else
                    Killer.sendMessage(ChatColor.GOLD + "[Bow] " + ChatColor.AQUA + plugin.getMessageHandler().getTextValue(BCBowMessage.KILL_CONFIRMED) + " (x" + amount + ")");
                Killer.playSound(Killer.getLocation(), Sound.LEVEL_UP, 1, 1);
                // Adds the whole amount to the team total. E.g. with killsToWin 20, a two-item
                // stack takes 14 to 16, and 20 - 16 = 4 lies in 1..5, so every player in the game
                // gets WIN_IN with 4; reaching 20 or more sends no warning, since the gap is then
                // 0 or less, and stops the game.
                int kill = kills.get("blue");
                kill += amount;
                kills.put("blue", kill);
                if(killsToWin-kill <= 5 && killsToWin-kill > 0)
                    plugin.getMessageHandler().sendInfoMsg(BCBowMessage.WIN_IN, Game.convertToCSList(getArena().getArenaGame().getPlayers()), ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE)
                            + ChatColor.AQUA, killsToWin - kill + "");
                // The game is stopped before the scoreboard update below, which still runs with
                // the new total.
                if(kill >= killsToWin){
                    // blue won
                    getArena().getArenaGame().stopGame("Team blue won!", false);
                }
                plugin.getScoreBoardManager().updateKills(arena.getArenaGame().getScoreboard(), plugin.getServer().getOfflinePlayer(ChatColor.BLUE + plugin.getMessageHandler().getTextValue(BCBowMessage.BLUE)), kill);
            }
        }
        else if(red.contains(Killer.getName())){
            if(data.getColor() == DyeColor.RED){
                if(amount == 1)
                    plugin.getMessageHandler().sendInfoMsg(BCBowMessage.KILL_DENIED, Killer);
                else
                    Killer.sendMessage(ChatColor.GOLD + "[Bow] " + ChatColor.AQUA + plugin.getMessageHandler().getTextValue(BCBowMessage.KILL_DENIED) + " (x" + amount + ")");
                Killer.playSound(Killer.getLocation(), Sound.LEVEL_UP, 1, (float)0.5);
            }
            else{
                if(amount == 1)
                    plugin.getMessageHandler().sendInfoMsg(BCBowMessage.KILL_CONFIRMED, Killer);
                else
                    Killer.sendMessage(ChatColor.GOLD + "[Bow] " + ChatColor.AQUA + plugin.getMessageHandler().getTextValue(BCBowMessage.KILL_CONFIRMED) + " (x" + amount + ")");
                Killer.playSound(Killer.getLocation(), Sound.LEVEL_UP, 1, 1);
                // Same scoring for red: the total is kept under "red" and shown on the red
                // scoreboard line.
                int kill = kills.get("red");
                kill += amount;
                kills.put("red", kill);
                if(killsToWin-kill <= 5 && killsToWin-kill > 0)
                    plugin.getMessageHandler().sendInfoMsg(BCBowMessage.WIN_IN, Game.convertToCSList(getArena().getArenaGame().getPlayers()), ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.RED)
                            + ChatColor.AQUA, killsToWin - kill + "");
                if(kill >= killsToWin){
                    // red won
                    getArena().getArenaGame().stopGame("Team red won!", false);
                }
                plugin.getScoreBoardManager().updateKills(arena.getArenaGame().getScoreboard(), plugin.getServer().getOfflinePlayer(ChatColor.RED + plugin.getMessageHandler().getTextValue(BCBowMessage.RED)), kill);
            }
        }
        else if(green.contains(Killer.getName())) {
            if(data.getColor() == DyeColor.GREEN){
                if(amount == 1)
                    plugin.getMessageHandler().sendInfoMsg(BCBowMessage.KILL_DENIED, Killer);
                else
                    Killer.sendMessage(ChatColor.GOLD + "[Bow] " + ChatColor.AQUA + plugin.getMessageHandler().getTextValue(BCBowMessage.KILL_DENIED) + " (x" + amount + ")");
                Killer.playSound(Killer.getLocation(), Sound.LEVEL_UP, 1, (float)0.5);
            }
            else{
                if(amount == 1)
                    plugin.getMessageHandler().sendInfoMsg(BCBowMessage.KILL_CONFIRMED, Killer);
                else
                    Killer.sendMessage(ChatColor.GOLD + "[Bow] " + ChatColor.AQUA + plugin.getMessageHandler().getTextValue(BCBowMessage.KILL_CONFIRMED) + " (x" + amount + ")");
                Killer.playSound(Killer.getLocation(), Sound.LEVEL_UP, 1, 1);
                // Same scoring for green, under the "green" entry and scoreboard line.
                int kill = kills.get("green");
                kill += amount;
                kills.put("green", kill);
                if(killsToWin-kill <= 5 && killsToWin-kill > 0)
                    plugin.getMessageHandler().sendInfoMsg(BCBowMessage.WIN_IN, Game.convertToCSList(getArena().getArenaGame().getPlayers()), ChatColor.GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.GREEN)
                            + ChatColor.AQUA, killsToWin - kill + "");
                if(kill >= killsToWin){
                    // green won
                    getArena().getArenaGame().stopGame("Team green won!", false);
                }
                plugin.getScoreBoardManager().updateKills(arena.getArenaGame().getScoreboard(), plugin.getServer().getOfflinePlayer(ChatColor.GREEN + plugin.getMessageHandler().getTextValue(BCBowMessage.GREEN)), kill);
            }
        }
        else
        {
            // A picker on none of the first three lists lands here and scores for yellow, matching
            // the yellow fallback in the joined and death handlers.
            if(data.getColor() == DyeColor.YELLOW){
                if(amount == 1)
                    plugin.getMessageHandler().sendInfoMsg(BCBowMessage.KILL_DENIED, Killer);
                else
                    Killer.sendMessage(ChatColor.GOLD + "[Bow] " + ChatColor.AQUA + plugin.getMessageHandler().getTextValue(BCBowMessage.KILL_DENIED) + " (x" + amount + ")");
                Killer.playSound(Killer.getLocation(), Sound.LEVEL_UP, 1, (float)0.5);
            }
            else{
                if(amount == 1)
                    plugin.getMessageHandler().sendInfoMsg(BCBowMessage.KILL_CONFIRMED, Killer);
                else
                    Killer.sendMessage(ChatColor.GOLD + "[Bow] " + ChatColor.AQUA + plugin.getMessageHandler().getTextValue(BCBowMessage.KILL_CONFIRMED) + " (x" + amount + ")");
                Killer.playSound(Killer.getLocation(), Sound.LEVEL_UP, 1, 1);
                int kill = kills.get("yellow");
                kill += amount;
                kills.put("yellow", kill);
                if(killsToWin-kill <= 5 && killsToWin-kill > 0)
                    plugin.getMessageHandler().sendInfoMsg(BCBowMessage.WIN_IN, Game.convertToCSList(getArena().getArenaGame().getPlayers()), ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + plugin.getMessageHandler().getTextValue(BCBowMessage.YELLOW)
                            + ChatColor.AQUA, killsToWin - kill + "");
                if(kill >= killsToWin){
                    // yellow won
                    getArena().getArenaGame().stopGame("Team yellow won!", false);
                }
                plugin.getScoreBoardManager().updateKills(arena.getArenaGame().getScoreboard(), plugin.getServer().getOfflinePlayer(ChatColor.YELLOW + plugin.getMessageHandler().getTextValue(BCBowMessage.YELLOW)), kill);
            }
        }
        // The entity and its list entry are removed after both the deny and the confirm branch, so
        // each piece of wool can score at most once.
        e.getItem().remove();
        items.remove(e.getItem());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        // only called, when these events have been registered
        if(events)
            GameListener.onPlayerQuit(plugin, this, e);
    }

    /**
     * Forwards projectile hits only while this game's events are on.
     */
    @EventHandler
    public void onProjectileHit(ProjectileHitEvent e) {
        // only called, when these events have been registered
        if(events)
            GameListener.onProjectileHitEvent(plugin, this, e);
    }

    /**
     * Returns, if it's possible to rejoin a running game
     * @return true, if the gameMode supports rejoining
     */
    @Override
    public boolean allowJoinDuringGame() {
        // Players may join while a game runs; they pass through PlayerJoinsGame, which puts them
        // on the team with the fewest players.
        return true;
    }


    /**
     * Get a random team, which should be joined
     * @return team name
     */
    private String getRandomTeam(){
        // The first pass finds the lowest player count over the teams list in its order; sTeams
        // collects the teams tied at that count and is cleared whenever a lower count turns up.
        // E.g. teams [green, red, blue] with 1, 1 and 2 players: green sets the minimum, red ties
        // so sTeams becomes [green, red], and blue is larger and ignored.
        String s = null;
        int players = -1;
        ArrayList<String> sTeams = new ArrayList<>();
        for(String team : teams){
            int tPlayers;
            if(team.equalsIgnoreCase("blue"))
                tPlayers = blue.size();
            else if (team.equalsIgnoreCase("red"))
                tPlayers = red.size();
            else if(team.equalsIgnoreCase("green"))
                tPlayers = green.size();
            else
                tPlayers = yellow.size();
            if(s == null) {
                players = tPlayers;
                s = team;
            }
            else if(tPlayers < players) {
                players = tPlayers;
                s = team;
                sTeams.clear();
            }
            else if(tPlayers == players){
                if(!sTeams.contains(s))
                    sTeams.add(s);
                sTeams.add(team);
            }
        }

        // With no tie sTeams stays empty, and the first team with the lowest count is returned.
        if(sTeams.size() <= 1)
            return s;

        // when multiple teams are found, which have same amount of players, which team to join?
        // simple solution: check how many kills a team has, which of them is lower?
        s = null;
        // The local kills shadows the field, so the map is read as this.kills. Tied teams are
        // compared by kill total the same way; e.g. green 7 and red 4 return red.
        int kills = -1;
        int kill;
        ArrayList<String> sKills = new ArrayList<>();
        for(String team : sTeams){
            if(team.equalsIgnoreCase("blue"))
                kill = this.kills.get("blue");
            else if (team.equalsIgnoreCase("red"))
                kill = this.kills.get("red");
            else if(team.equalsIgnoreCase("green"))
                kill = this.kills.get("green");
            else
                kill = this.kills.get("yellow");
            if(s == null) {
                kills = kill;
                s = team;
            }
            else if(kill < kills) {
                kills = kill;
                s = team;
                sKills.clear();
            }
            else if(kill == kills){
                if(!sKills.contains(s))
                    sKills.add(s);
                sKills.add(team);
            }
        }

        if(sKills.size() <= 1)
            return s;

        // if - even after sKills check - a tie has been made, find a random team among them
        return sKills.get(new Random().nextInt(sKills.size()));
    }
}

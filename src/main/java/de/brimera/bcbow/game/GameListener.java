package de.brimera.bcbow.game;

import de.brimera.bcbow.BCBow;
import de.brimera.bcbow.BCBowMessage;
import de.brimera.bcbow.BCBowPermission;
import de.brimera.bcbow.gamemode.GameMode;

import java.util.ArrayList;

import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.block.Action;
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
import org.bukkit.util.Vector;

/**
 * Static handlers for one game mode's arena game. Each acts only when a player involved is in that
 * game's player list, which is matched by name.
 */
public class GameListener {

    /**
     * Arrow velocity multiplier, applied per axis. A velocity of (0.5, 0.2, 1.0) becomes (4.5,
     * 1.8, 9.0).
     */
    private static final Vector factor = new Vector(9, 9, 9);
    /**
     * Arrow damage from participating shooters is scaled by this, e.g. 10.0 becomes 8.7.
     */
    private static final double damagefactor = 0.87;
    /**
     * Fixed damage for an iron sword hit. It replaces whatever damage the event carried.
     */
    private static final double knifedamage = 8.0;

    public static void onBlockBreak(final BCBow plugin, final GameMode gm, final BlockBreakEvent e) {
        if (gm.getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName())) {
            // if the player tries to break something set that event to cancelled
            e.setCancelled(true);
        }
    }

    public static void onBlockPlace(final BCBow plugin, final GameMode gm, final BlockPlaceEvent e) {
        if (gm.getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName())) {
            // if the player tries to place something set that event to cancelled
            e.setCancelled(true);
            // Resends the inventory so the client still shows the block that was not placed.
            e.getPlayer().updateInventory();
        }
    }

    public static void onEntityDamage(BCBow plugin, GameMode gm, EntityDamageEvent e) {
        if (e.getEntity() instanceof Player) {
            Player p = (Player) e.getEntity();
            if (gm.getArena().getArenaGame().getPlayers().contains(p.getName()) && !(e instanceof EntityDamageByEntityEvent)) {
                // participating players only take damage caused by other entities
                e.setCancelled(true);
            }
        }
    }

    /**
     * Participants' arrows are scaled and their lethal hits intercepted. Participants' iron sword
     * hits get fixed damage. Any other damage to a participant is cancelled.
     */
    public static void onEntityDamageByEntity(BCBow plugin, GameMode gm, EntityDamageByEntityEvent e) {
        if (e.getDamager() instanceof Projectile) {
            Projectile pro = (Projectile) e.getDamager();
            if (pro.getShooter() instanceof Player) {
                Player shooter = (Player) pro.getShooter();
                if (gm.getArena().getArenaGame().getPlayers().contains(shooter.getName())) {
                    // only if a participating player has shot the arrow, the damage gets multiplied by the damagefactor
                    double damage = e.getDamage() * damagefactor;
                    e.setDamage(damage);
                    // if a player get shot the game should calculate witch type of death he must die
                    if (e.getEntity() instanceof Player) {
                        Player defender = (Player) e.getEntity();
                        if (gm.getArena().getArenaGame().getPlayers().contains(defender.getName())
                                && gm.getArena().getArenaGame().isRunning()) {
                            // The lethal check uses the already scaled damage. The kill goes
                            // through gm.PlayerDied instead of a normal death, and cancelling
                            // keeps the damage from applying.
                            if (defender.getHealth() - damage <= 0) {
                                // if the player is going to die
                                // remove pro, to hide the "stepping" on the
                                // defender
                                pro.remove();

                                // cancel, no damage will apply
                                e.setCancelled(true);
                                gm.PlayerDied(defender, shooter);
                            }
                        } else {
                            // a participating player shot the arena but wasn't
                            // a target
                            e.setCancelled(true);
                        }
                    }
                } else {
                    if (e.getEntity() instanceof Player) {
                        Player defender = (Player) e.getEntity();
                        if (gm.getArena().getArenaGame().getPlayers().contains(defender.getName())) {
                            // if a defending player doesn't participates in the
                            // game and get shot some entity deny it
                            e.setCancelled(true);
                        }
                    }
                }
            } else {
                // Projectiles without a player shooter never hurt participants.
                if (e.getEntity() instanceof Player) {
                    Player defender = (Player) e.getEntity();
                    if (gm.getArena().getArenaGame().getPlayers().contains(defender.getName())) {
                        e.setCancelled(true);
                    }
                }
            }
        } else if (e.getDamager() instanceof Player) {
            Player damager = (Player) e.getDamager();
            if (gm.getArena().getArenaGame().getPlayers().contains(damager.getName())) {
                // if a participating player used a sword, the player gets the knife damage
                if (damager.getItemInHand()
                        .getType() == Material.IRON_SWORD) {
                    // Damage is set before the target check, so non-player targets also take
                    // knifedamage.
                    e.setDamage(knifedamage);
                    if (e.getEntity() instanceof Player) {
                        Player defender = (Player) e.getEntity();
                        if (gm.getArena().getArenaGame().getPlayers().contains(defender.getName())
                                && gm.getArena().getArenaGame().isRunning()) {

                            // Same lethal interception as for arrows. A defender at 8.0 health or
                            // less is handed to gm.PlayerDied.
                            if (defender.getHealth() - knifedamage <= 0) {
                                e.setCancelled(true);
                                gm.PlayerDied(defender, damager);
                            }
                        } else {
                            // a participating player hit someone who wasn't
                            // a target
                            e.setCancelled(true);
                        }
                    }
                } else {
                    // Participants can only melee with an iron sword. Hits with any other held
                    // item are cancelled.
                    e.setCancelled(true);
                }
            } else {
                // Non-participants cannot melee participants.
                if (e.getEntity() instanceof Player) {
                    Player defender = (Player) e.getEntity();
                    if (gm.getArena().getArenaGame().getPlayers().contains(defender.getName())) {
                        e.setCancelled(true);
                    }
                }
            }
        } else {
            // Damage from any other kind of entity never reaches participants.
            if (e.getEntity() instanceof Player) {
                Player defender = (Player) e.getEntity();
                if (gm.getArena().getArenaGame().getPlayers().contains(defender.getName())) {
                    e.setCancelled(true);
                }
            }
        }
    }

    public static void onEntityShootBow(BCBow plugin, GameMode gm, EntityShootBowEvent e) {
        // if participating player shot an arrow cancel it, if the game isn't
        // running
        if (e.getProjectile() instanceof Arrow && e.getEntity() instanceof Player) {
            Player p = (Player) e.getEntity();
            if (gm.getArena().getArenaGame().getPlayers().contains(p.getName())) {
                if (gm.getArena().getArenaGame().isRunning()) {
                    // if the game is running multiply the velocity, so the shoot length will be increased
                    Arrow a = (Arrow) e.getProjectile();
                    // Each component is multiplied by 9 while the game runs. Shots made before
                    // that are cancelled below.
                    a.setVelocity(a.getVelocity().multiply(factor));
                } else {
                    e.setCancelled(true);
                }
            }
        }
    }

    public static void onFoodLevelChanged(BCBow plugin, GameMode gm, FoodLevelChangeEvent e) {
        if (e.getEntity() instanceof Player) {
            Player p = (Player) e.getEntity();
            if (gm.getArena().getArenaGame().getPlayers().contains(p.getName())) {
                // participating players always keep a full food level
                p.setFoodLevel(20);
                e.setCancelled(true);
            }
        }
    }

    public static void onInventoryClick(BCBow plugin, GameMode gm, InventoryClickEvent e) {
        if (e.getWhoClicked() instanceof Player) {
            Player p = (Player) e.getWhoClicked();
            if (gm.getArena().getArenaGame().getPlayers().contains(p.getName())) {
                // if a player tries to move his inventory, deny it
                e.setCancelled(true);
                // Resyncs the client after the cancelled click.
                p.updateInventory();
            }
        }
    }

    public static void PlayerCommandPreprocess(BCBow plugin, GameMode gm, PlayerCommandPreprocessEvent e) {
        if (gm.getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName())) {
            // if a player has the bypass permission no command will be denied
            if (!e.getPlayer().hasPermission(BCBowPermission.COMMANDBYPASS.getFullPermissionString())) {
                // remove the slashes and make the command lower case
                String msg = e.getMessage().replace("/", "").toLowerCase();
                // If this list is empty, every command is blocked for participants without the
                // bypass permission.
                ArrayList<String> aCmd = plugin.getAllowedCmds();
                // search for every the allowed command
                for (String allowedCmd : aCmd) {
                    if (msg.startsWith(allowedCmd.toLowerCase())) {
                        // if the used command is allowed, let it pass
                        return;
                    }
                }
                // if the command is disabled send a message and cancel the command
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.COMMAND_DISABLED, e.getPlayer(), new String[]{});
                e.setCancelled(true);
            }
        }
    }

    public static void onPlayerDeath(BCBow plugin, GameMode gm, PlayerDeathEvent e) {
        if (gm.getArena().getArenaGame().getPlayers().contains(e.getEntity().getName())) {
            gm.getArena().getArenaGame().removePlayer(e.getEntity(), "Player died");
        }
    }

    public static void onPlayerDropItem(BCBow plugin, GameMode gm, PlayerDropItemEvent e) {
        if (gm.getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName())) {
            // if some participating player tries to drop some item, the event will be cancelled
            e.setCancelled(true);
        }
    }

    public static void onPlayerInteractEvent(BCBow plugin, GameMode gm, PlayerInteractEvent e) {
        if (gm.getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName())) {
            // Bow use is never cancelled here. A left click with an arrow shows game info to
            // players with the permission and is not cancelled either way. Every other interaction
            // is cancelled.
            if (e.getMaterial() != Material.BOW) {
                if ((e.getAction() == Action.LEFT_CLICK_BLOCK || e.getAction() == Action.LEFT_CLICK_AIR)
                        && e.getMaterial() == Material.ARROW) {
                    // if a participating player left clicks while holding an arrow, the player will see some game information
                    if (e.getPlayer().hasPermission(BCBowPermission.GAMEINFO.getFullPermissionString())) {
                        plugin.getServer().dispatchCommand(e.getPlayer(), "bow gameinfo");
                    }
                } else {
                    e.setCancelled(true);
                }
            }
        }
    }

    public static void onPlayerMoveEvent(BCBow plugin, GameMode gm, PlayerMoveEvent e) {
        // Runs only when the player enters another block column. Vertical movement and head turns
        // are ignored.
        if (e.getFrom().getBlockX() != e.getTo().getBlockX() || e.getFrom().getBlockZ() != e.getTo().getBlockZ()) {
            if (gm.getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName())) {
                // Before the game runs, and when it is not stopping, participants are held at
                // their block.
                if (!gm.getArena().getArenaGame().isRunning() && !gm.getArena().getArenaGame().isStopping()) {
                    e.getPlayer().teleport(e.getFrom());
                } else {
                    // search for the located position
                    if (!gm.getArena().getArenaSelection().contains(e.getTo())) {
                        // if this position is not contained in the cube, teleport the player back
                        e.getPlayer().teleport(e.getFrom());
                        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.NOT_ALLOWED_TO_LEAVE_ARENA, e.getPlayer(), new String[]{});
                    }
                }
            }
        }
    }

    public static void onPlayerPickUpItem(BCBow plugin, GameMode gm, PlayerPickupItemEvent e) {
        if (gm.getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName())) {
            // if a player tries to pickup some item, cancel the event
            e.setCancelled(true);
        }
    }

    public static void onPlayerQuit(BCBow plugin, GameMode gm, PlayerQuitEvent e) {
        if (gm.getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName())) {
            // if a participating player disconnects while a game is available remove this player from the game
            gm.getArena().getArenaGame().removePlayer(e.getPlayer(), "Disconnected");
        }
    }

    public static void onProjectileHitEvent(BCBow plugin, GameMode gm, ProjectileHitEvent e) {
        if (e.getEntity() instanceof Arrow) {
            if (e.getEntity()
                    .getShooter() instanceof Player) {
                if (gm.getArena().getArenaGame().getPlayers().contains(
                        ((Player) e.getEntity().getShooter()).getName())) {
                    if (e.getEntity().getNearbyEntities(0, 0, 0).size() <= 1) {
                        // only removes the arrow if at most one
                        // entity touches it
                        e.getEntity().remove();
                    }
                }
            }
        }
    }

    /**
     * Returns the shared static vector. Calling multiply on it would change the factor for all
     * later shots.
     */
    public static Vector getVectorFactor() {
        return factor;
    }

    public static double getDamageFactor() {
        return damagefactor;
    }

    public static double getKnifeDamage() {
        return knifedamage;
    }

}

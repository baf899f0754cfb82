// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class EntityShootBowEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    private final LivingEntity shooter;
    private final Entity projectile;
    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    /**
     * Carries no bow item or draw force, which Bukkit's event exposes through getBow and getForce.
     */
    public EntityShootBowEvent(LivingEntity shooter, Entity projectile) {
        this.shooter = shooter;
        this.projectile = projectile;
    }

    public LivingEntity getEntity() {
        return shooter;
    }

    public Entity getProjectile() {
        return projectile;
    }
}

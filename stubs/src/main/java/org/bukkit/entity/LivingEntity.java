// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.entity;

import java.util.Collection;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Entity {

    /** Between 0 and 20. */
    double getHealth();

    void setHealth(double health);

    boolean addPotionEffect(PotionEffect effect, boolean force);

    /** The effects with the time they have left. */
    Collection<PotionEffect> getActivePotionEffects();

    void removePotionEffect(PotionEffectType type);
}

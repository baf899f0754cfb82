// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.entity;

import org.bukkit.potion.PotionEffect;

public interface LivingEntity extends Entity {

    /** Between 0 and 20. */
    double getHealth();

    void setHealth(double health);

    boolean addPotionEffect(PotionEffect effect, boolean force);
}

// Stand-in for a Bukkit server (the host bcBow runs in): an arrow shot by a player.
package standin.server;

import org.bukkit.Location;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.LivingEntity;

class StandInArrow extends StandInEntity implements Arrow {

    private final LivingEntity shooter;

    StandInArrow(StandInWorld world, Location location, LivingEntity shooter) {
        super(world, location);
        this.shooter = shooter;
    }

    @Override
    public LivingEntity getShooter() {
        return shooter;
    }

    @Override
    public String toString() {
        return "Arrow{at " + xyz(location()) + "}";
    }
}

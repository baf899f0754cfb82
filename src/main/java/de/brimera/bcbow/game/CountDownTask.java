/*
 * Drives a game's countdown: each second it writes the remaining time into the game's scoreboard
 * and refreshes sign walls, and on selected seconds it warns players. The game's starting flag
 * picks the phase, so one class serves both the start countdown and the end-of-game countdown.
 */
package de.brimera.bcbow.game;

import de.bibercraft.bccore.utils.BCCountDownTask;
import de.brimera.bcbow.BCBow;
import de.brimera.bcbow.BCBowMessage;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class CountDownTask extends BCCountDownTask {

    private final Game g;

    private final BCBow plugin;

    public CountDownTask(BCBow plugin, int sec, Game g) {
        super(plugin, sec);
        this.g = g;
        this.plugin = plugin;

    }

    @Override
    public void onAllSeconds(int sec) {
        // The seconds are formatted by convertToString, so 75 shows as 1:15.
        plugin.getScoreBoardManager().updateTime(g.getScoreboard(), g.getMode(), CountDownTask.convertToString(sec));
        plugin.tryUpdateSignWalls();
    }

    @Override
    public void onInfoSecond(int sec) {
        if (g.isStarting()) {
            // if the game is starting show warnings
            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.START_IN, Game.convertToCSList(g.getPlayers()), new String[]{sec + ""});
            // Below six seconds each player also hears a ping at pitch 1.0.
            if (sec <= 5) {
                // play sound to show near end
                for (String s : g.getPlayers()) {
                    Player p = plugin.getServer().getPlayer(s);
                    p.playSound(p.getLocation(), Sound.NOTE_PLING, 1.0f, 1.0f);
                }
            }
        } else {
            // for gameend show other message
            if ((sec <= 60 && sec > 30 && sec % 10 == 0) || (sec <= 30 && sec > 10 && sec % 5 == 0)
                    || (sec <= 10)) {
                plugin.getMessageHandler().sendInfoMsg(BCBowMessage.END_IN, Game.convertToCSList(g.getPlayers()), new String[]{sec + ""});
            }
        }
    }

    @Override
    public void onFinish() {
        if (g.isStarting()) {
            for (String s : g.getPlayers()) {
                Player p = plugin.getServer().getPlayer(s);
                // Pitch 2.0 sets the final ping apart from the countdown pings.
                p.playSound(p.getLocation(), Sound.NOTE_PLING, 1.0f, 2.0f);
            }
            g.setStatus("running", null);
        } else {
            // stopGame is handed to the scheduler, which runs it on the main server thread at a
            // later tick instead of inside this callback.
            plugin.getServer().getScheduler().runTask(plugin, new Runnable() {
                @Override
                public void run() {
                    g.stopGame("Time ran up!", false);
                }
            });
        }
    }

    /**
     * Minutes are not padded and seconds always take two digits: 65 gives 1:05 and 600 gives
     * 10:00.
     */
    public static String convertToString(int sec) {
        String res = sec / 60 + ":";
        if (sec % 60 < 10) {
            res += "0" + sec % 60;
        } else {
            res += sec % 60;
        }
        return res;
    }

}

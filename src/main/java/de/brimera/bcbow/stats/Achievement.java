/*
 * Defines the bow plugin's fixed set of achievements for the shared achievement framework. Each
 * constant pairs a point value, a title message, a description message and a repetition state. The
 * framework reads these through the accessors, and the constant's own name serves as its
 * achievement id.
 */
package de.brimera.bcbow.stats;

import de.bibercraft.bccore.achievement.BCAchievement;
import de.bibercraft.bccore.message.BCMessage;
import de.brimera.bcbow.BCBowMessage;

/**
 * StatsManager adds value times the number of times earned to a player's points. It also treats
 * any id containing win_ as a win, so the WIN_ constants drive the win count and renaming them
 * changes both figures.
 */
public enum Achievement implements BCAchievement {
    FIRST_GAME(5, BCBowMessage.AC_FIRST_GAME_TITLE, BCBowMessage.AC_FIRST_GAME_DESC, State.NOT_REPEATING), 
    FIRST_KILL(5, BCBowMessage.AC_FIRST_KILL_TITLE, BCBowMessage.AC_FIRST_KILL_DESC, State.NOT_REPEATING),
    FIRST_BLOOD(1, BCBowMessage.AC_FIRST_BLOOD_TITLE, BCBowMessage.AC_FIRST_BLOOD_DESC, State.REPEATING_FIRST_TIME),
    UNBELIEVABLE(10, BCBowMessage.AC_UNBELIEVABLE_TITLE, BCBowMessage.AC_UNBELIEVABLE_DESC, State.REPEATING_EVERY),
    GODLIKE(20, BCBowMessage.AC_GODLIKE_TITLE, BCBowMessage.AC_GODLIKE_DESC, State.REPEATING_EVERY),
    DENIER(3, BCBowMessage.AC_DENIER_TITLE, BCBowMessage.AC_DENIER_DESC, State.REPEATING_FIRST_TIME),
    HUMILIATOR(10, BCBowMessage.AC_HUMILIATOR_TITLE, BCBowMessage.AC_HUMILIATOR_DESC, State.NOT_REPEATING),
    SNIPER(5, BCBowMessage.AC_SNIPER_TITLE, BCBowMessage.AC_SNIPER_DESC, State.REPEATING_EVERY),
    REVENGE(5, BCBowMessage.AC_REVENGE_TITLE, BCBowMessage.AC_REVENGE_DESC, State.NOT_REPEATING),
    CAPTURE(3, BCBowMessage.AC_CAPTURE_TITLE, BCBowMessage.AC_CAPTURE_DESC, State.REPEATING_FIRST_TIME),
    WIN_FFA(5, BCBowMessage.AC_WIN_FFA_TITLE, BCBowMessage.AC_WIN_FFA_DESC, State.REPEATING_SILENT),
    WIN_TDM(5, BCBowMessage.AC_WIN_TDM_TITLE, BCBowMessage.AC_WIN_TDM_DESC, State.REPEATING_SILENT),
    WIN_CTF(5, BCBowMessage.AC_WIN_CTF_TITLE, BCBowMessage.AC_WIN_CTF_DESC, State.REPEATING_SILENT),
    WIN_INF(5, BCBowMessage.AC_WIN_INF_TITLE, BCBowMessage.AC_WIN_INF_DESC, State.REPEATING_SILENT),
    WIN_OITC(5, BCBowMessage.AC_WIN_OITC_TITLE, BCBowMessage.AC_WIN_OITC_DESC, State.REPEATING_SILENT),
    WIN_LMS(5, BCBowMessage.AC_WIN_LMS_TITLE, BCBowMessage.AC_WIN_LMS_DESC, State.REPEATING_SILENT),
    WIN_KC(5, BCBowMessage.AC_WIN_KC_TITLE, BCBowMessage.AC_WIN_KC_DESC, State.REPEATING_SILENT),
    /**
     * DRAW is worth 0 points, so StatsManager counts draws separately without adding anything to a
     * player's points.
     */
    DRAW(0, BCBowMessage.AC_DRAW_TITLE, BCBowMessage.AC_DRAW_DESC, State.REPEATING_SILENT);

    private final State state;
    private final int value;

    private final BCBowMessage title;
    private final BCBowMessage msg;

    /**
     * All four fields are final and set only here, so each constant's data stays fixed once the
     * enum is loaded.
     */
    private Achievement(int value, BCBowMessage title, BCBowMessage msg, State state) {
        this.value = value;
        this.title = title;
        this.msg = msg;
        this.state = state;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public BCMessage getTitle() {
        return title;
    }

    @Override
    public BCBowMessage getMessage() {
        return msg;
    }

    public BCAchievement.State getState() {
        return this.state;
    }

    @Override
    public String getAchievementId() {
        // The enum does not override toString, so the id equals the constant name, for example
        // WIN_FFA. Ids therefore stay stable only while the constant names stay unchanged.
        return this.toString();
    }
}

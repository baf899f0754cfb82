// Replaces bcCore (the maker's library) for bcBow: an achievement players can unlock.
package de.bibercraft.bccore.achievement;

import de.bibercraft.bccore.message.BCMessage;

public interface BCAchievement {

    /**
     * @return the points one unlock is worth
     */
    int getValue();

    BCMessage getTitle();

    /**
     * @return the description
     */
    BCMessage getMessage();

    /**
     * @return the id the unlocks are stored under
     */
    String getAchievementId();

    State getState();

    /**
     * How often an achievement counts and when its unlock is announced to the player.
     */
    enum State {
        /**
         * Counts once, announced then; later unlocks are ignored.
         */
        NOT_REPEATING,
        /**
         * Counts every time, announced the first time only.
         */
        REPEATING_FIRST_TIME,
        /**
         * Counts and is announced every time.
         */
        REPEATING_EVERY,
        /**
         * Counts every time, never announced.
         */
        REPEATING_SILENT
    }
}

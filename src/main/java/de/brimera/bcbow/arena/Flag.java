/*
 * Lists the settings an arena can hold, each paired with the message that describes it, which
 * getDescription returns.
 */
package de.brimera.bcbow.arena;

import de.brimera.bcbow.BCBowMessage;

/**
 * Different modifiers for games.
 */
public enum Flag {

    MINPLAYERS(BCBowMessage.DESC_FLAG_MINPLAYERS),
    MAXPLAYERS(BCBowMessage.DESC_FLAG_MAXPLAYERS),
    MAXTIME(BCBowMessage.DESC_FLAG_MAXTIME),
    AUTOSTART(BCBowMessage.DESC_FLAG_AUTOSTART),
    /**
     * Arena stores REWARD_KILL, REWARD_WIN and FEE as doubles, and any constant its switch does
     * not name goes to the int map, so a new non-integer flag needs its own case there.
     */
    REWARD_KILL(BCBowMessage.DESC_FLAG_REWARD_KILL),
    REWARD_WIN(BCBowMessage.DESC_FLAG_REWARD_WIN),
    FEE(BCBowMessage.DESC_FLAG_FEE),
    END_TIME(BCBowMessage.DESC_FLAG_END_TIME),
    
    FLAGCAPTURES(BCBowMessage.DESC_FLAG_FLAGCAPTURES),
    
    KILLSTOWINFFA(BCBowMessage.DESC_FLAG_KILLSTOWINFFA),
    KILLSTOWINTDM(BCBowMessage.DESC_FLAG_KILLSTOWINTDM),
    KILLSTOWINKC(BCBowMessage.DESC_FLAG_KILLSTOWINKC),
    
    /**
     * Arena keeps both flag positions as strings.
     */
    CTFFLAG_BLUE(BCBowMessage.DESC_FLAG_CTFFLAG_BLUE),
    CTFFLAG_RED(BCBowMessage.DESC_FLAG_CTFFLAG_RED),
    
    OITC_BULLETS(BCBowMessage.DESC_FLAG_OITC_BULLETS),
    OITC_LIFES(BCBowMessage.DESC_FLAG_OITC_LIFES),
    
    LMS_LIFES(BCBowMessage.DESC_FLAG_LMS_LIFES);

    private final BCBowMessage desc;

    Flag(BCBowMessage desc) {
        this.desc = desc;
    }

    /**
     * Gets the description id.
     * @return description
     */
    public BCBowMessage getDescription(){
        return desc;
    }

}

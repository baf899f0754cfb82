/*
 * Fills a lobby sign wall with one row per arena, starting at a given arena key. getContent picks
 * up to height arenas and then lays out each row. Rows with no arena get blank signs. A one-column
 * wall shows a single sign per arena. Wider walls use a title and state sign, then a sign with
 * mode, join, player count and countdown, then player-list signs with four names each. A clickable
 * "bow join <id>" command is attached only when the arena currently accepts joins.
 */
package de.brimera.bcbow.signwalls;

import de.bibercraft.bccore.utils.StringUtils;
import de.bibercraft.bcsignwalls.wall.BcWallSign;
import de.bibercraft.bcsignwalls.wall.SignWall;
import de.brimera.bcbow.BCBow;
import de.brimera.bcbow.BCBowMessage;
import de.brimera.bcbow.arena.Arena;
import de.brimera.bcbow.arena.Flag;
import de.brimera.bcbow.game.CountDownTask;

import java.util.ArrayList;

import org.bukkit.ChatColor;

public class ArenaWall extends SignWall {

    private final BCBow plugin;
    /**
     * Lowest arena key shown on this wall; arenas with smaller keys are skipped.
     */
    private final int startId;
    
    public ArenaWall(BCBow plugin, int startId) {
        super();
        this.plugin = plugin;
        this.startId = startId;
    }
    
    @Override
    public BcWallSign[][] getContent(int width, int height) {
        BcWallSign[][] content = new BcWallSign[height][width];

        // One slot per row. Rows beyond the number of matching arenas stay null and become blank
        // signs further down.
        Arena[] arenas = new Arena[height];
        int curIdx = 0;
        // Arenas are taken in the iteration order of the key set. For example, keys 1,2,3,4,5 with
        // startId 2 and height 3 give rows for 2, 3 and 4, and the loop then stops.
        for(int key:plugin.getArenaManager().getArenas().keySet()) {
            if(key >= startId) {
                arenas[curIdx] = plugin.getArenaManager().getArena(key);
                curIdx++;
            }
            if(curIdx >= arenas.length) {
                break;
            }
        }
        for(int row = 0;row < height;row++) {
            if(arenas[row] == null) {
                for(int col = 0;col < width;col++) {
                    content[row][col] = new BcWallSign();
                }
            }else if(width == 1) {
                String[] signContent = new String[4];
                ArrayList<String> signCommands = new ArrayList<>();
                // An unnamed arena falls back to the ARENA text plus its id, trimmed as a whole
                // with secSubString. A set name is used as it is.
                signContent[0] = ChatColor.BOLD+(arenas[row].getName() == null || arenas[row].getName().equals("")?StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.ARENA)+" "+arenas[row].getId(), 0, 14):arenas[row].getName());
                // Join is greyed out and gets no command when the arena is disabled or full
                // (players at or above MAXPLAYERS) or stopping. It is also greyed out while
                // running if the mode forbids joining mid-game.
                if(!arenas[row].isEnabled() || (arenas[row].getArenaGame() != null && ((arenas[row].getArenaGame().getPlayers().size() >= (int) arenas[row].getFlags().get(Flag.MAXPLAYERS)) || arenas[row].getArenaGame().isStopping() || (arenas[row].getArenaGame().isRunning()&& !arenas[row].getArenaGame().getMode().allowJoinDuringGame())))) {
                    signContent[1] = ChatColor.DARK_GRAY+"["+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.JOIN), 0, 14) +"]";
                }else{
                    signContent[1] = ChatColor.GREEN+"["+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.JOIN), 0, 14) +"]";
                    signCommands.add("bow join "+arenas[row].getId());
                }
                // Shows current/maximum players, with 0 when no game exists.
                signContent[2] = ((arenas[row].getArenaGame() == null)?0:arenas[row].getArenaGame().getPlayers().size())+"/"+arenas[row].getFlags().get(Flag.MAXPLAYERS);

                // The state line is checked in this order: disabled, no game, starting, running,
                // stopping, and otherwise waiting.
                if(!arenas[row].isEnabled()) {
                    signContent[3] = ChatColor.DARK_RED+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.DISABLED), 0, 16);
                }else if(arenas[row].getArenaGame() == null) {
                    signContent[3] = ChatColor.GREEN+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.EMPTY), 0, 16);
                }else if(arenas[row].getArenaGame().isStarting()) {
                    signContent[3] = ChatColor.GREEN+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.STARTING), 0, 16);
                }else if(arenas[row].getArenaGame().isRunning()) {
                    signContent[3] = ChatColor.GREEN+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.RUNNING), 0, 16);
                }else if(arenas[row].getArenaGame().isStopping()) {
                    signContent[3] = ChatColor.DARK_RED+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.STOPPING), 0, 16);
                }else{
                    signContent[3] = ChatColor.GREEN+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.WAITING), 0, 16);
                }
                content[row][0] = new BcWallSign(signContent,signCommands);
            }else{
                String[] signContent = new String[4];
                ArrayList<String> signCommands = new ArrayList<>();
                // Unlike the one-column case, only the ARENA text is trimmed here, and the id is
                // appended after it.
                signContent[1] = ChatColor.BOLD+(arenas[row].getName() == null || arenas[row].getName().equals("")?StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.ARENA), 0, 14)+" "+arenas[row].getId():arenas[row].getName());
                if(!arenas[row].isEnabled()) {
                    signContent[2] = ChatColor.DARK_RED+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.DISABLED), 0, 16);
                }else if(arenas[row].getArenaGame() == null) {
                    signContent[2] = ChatColor.GREEN+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.EMPTY), 0, 16);
                }else if(arenas[row].getArenaGame().isRunning()) {
                    signContent[2] = ChatColor.GREEN+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.RUNNING), 0, 16);
                }else if(arenas[row].getArenaGame().isStarting()) {
                    signContent[2] = ChatColor.GREEN+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.STARTING), 0, 16);
                }else if(arenas[row].getArenaGame().isStopping()) {
                    signContent[2] = ChatColor.DARK_RED+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.STOPPING), 0, 16);
                }else{
                    signContent[2] = ChatColor.GREEN+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.WAITING), 0, 16);
                }
                content[row][0] = new BcWallSign(signContent,signCommands);
                // Fresh arrays for the second sign, so the first sign's lines and commands are not
                // touched.
                signContent = new String[4];
                signCommands = new ArrayList<>();
                if(arenas[row].getArenaGame() != null && arenas[row].getArenaGame().getMode() != null) {
                    signContent[0] = StringUtils.secSubString(arenas[row].getArenaGame().getMode().getFullName(), 0, 14);
                }
                if(!arenas[row].isEnabled() || (arenas[row].getArenaGame() != null && ((arenas[row].getArenaGame().getPlayers().size() >= (int) arenas[row].getFlags().get(Flag.MAXPLAYERS)) || arenas[row].getArenaGame().isStopping() || (arenas[row].getArenaGame().isRunning()&& !arenas[row].getArenaGame().getMode().allowJoinDuringGame())))) {
                    signContent[1] = ChatColor.DARK_GRAY+"["+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.JOIN), 0, 14) +"]";
                }else{
                    signContent[1] = ChatColor.GREEN+"["+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.JOIN), 0, 14) +"]";
                    signCommands.add("bow join "+arenas[row].getId());
                }
                if(arenas[row].getArenaGame() != null) {
                    signContent[3] = StringUtils.secSubString(CountDownTask.convertToString(arenas[row].getArenaGame().getCountDown().getSeconds()), 0, 14);
                }
                signContent[2] = ((arenas[row].getArenaGame() == null)?0:arenas[row].getArenaGame().getPlayers().size())+"/"+arenas[row].getFlags().get(Flag.MAXPLAYERS);
                content[row][1] = new BcWallSign(signContent,signCommands);
                // Player-list signs start at column 2 and hold four entries each. Current players
                // come first, in their mode colour, followed by players who left, in grey.
                if(arenas[row].getArenaGame() != null) {
                    boolean fillUpOnly = false;
                    for(int col = 2;col < width;col++) {
                        if(!fillUpOnly) {
                            signContent = new String[4];
                            ArrayList<String> leftPlayers = arenas[row].getArenaGame().getLeftPlayers();
                            for(int i = 0;i<4;i++) {
                                if((col-2)*4+i < arenas[row].getArenaGame().getPlayers().size()) {
                                    String player = arenas[row].getArenaGame().getPlayers().get((col-2)*4+i);
                                    signContent[i] = arenas[row].getArenaGame().getMode().getSignNameColor(player)+player;
                                }else if((col-2)*4+i - arenas[row].getArenaGame().getPlayers().size() < leftPlayers.size()){
                                    signContent[i] = ChatColor.DARK_GRAY+""+leftPlayers.get((col-2)*4+i - arenas[row].getArenaGame().getPlayers().size());
                                }else{
                                    break;
                                }
                            }
                            // all players and left players are shown, remaining signs stay empty
                            if((col-1)*4 - (arenas[row].getArenaGame().getPlayers().size()) >= leftPlayers.size() ) {
                                fillUpOnly = true;
                            }
                            content[row][col] = new BcWallSign(signContent);
                        }else{
                            content[row][col] = new BcWallSign();
                        }
                    }
                }else{
                    // With no game there are no players to list, so every column from 2 on is
                    // blank.
                    for(int col = 2;col < width;col++) {
                        content[row][col] = new BcWallSign();
                    }
                }
            }
        }
        return content;
    }
}

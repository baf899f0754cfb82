// Stand-in for a Bukkit server (the host bcBow runs in): scoreboards with String entries.
package standin.server;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

class StandInScoreboards implements ScoreboardManager {

    private final Board main = new Board();

    @Override
    public Scoreboard getMainScoreboard() {
        return main;
    }

    @Override
    public Scoreboard getNewScoreboard() {
        return new Board();
    }

    /** The sidebar of the board as lines: title, then entries by falling score; null if none. */
    static List<String> sidebar(Scoreboard board) {
        Objective o = board == null ? null : board.getObjective(DisplaySlot.SIDEBAR);
        if (o == null) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        lines.add(o.getDisplayName());
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(((Obj) o).scores.entrySet());
        entries.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        for (Map.Entry<String, Integer> e : entries) {
            lines.add(e.getKey() + ": " + e.getValue());
        }
        return lines;
    }

    static final class Board implements Scoreboard {

        private final Map<String, Obj> objectives = new LinkedHashMap<>();
        private final Map<DisplaySlot, Obj> slots = new EnumMap<>(DisplaySlot.class);

        @Override
        public Objective registerNewObjective(String name, String criteria) {
            if (objectives.containsKey(name)) {
                throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
            }
            Obj o = new Obj(this, name);
            objectives.put(name, o);
            return o;
        }

        @Override
        public Objective getObjective(String name) {
            return objectives.get(name);
        }

        @Override
        public Objective getObjective(DisplaySlot slot) {
            return slots.get(slot);
        }

        @Override
        public void resetScores(String entry) {
            for (Obj o : objectives.values()) {
                o.scores.remove(entry);
            }
        }

        void setSlot(Obj o, DisplaySlot slot) {
            slots.values().removeIf(x -> x == o);
            if (slot != null) {
                slots.put(slot, o);
            }
        }
    }

    static final class Obj implements Objective {

        private final Board board;
        private String displayName;
        final Map<String, Integer> scores = new LinkedHashMap<>();

        Obj(Board board, String name) {
            this.board = board;
            this.displayName = name;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String name) {
            displayName = name;
        }

        @Override
        public void setDisplaySlot(DisplaySlot slot) {
            board.setSlot(this, slot);
        }

        @Override
        public Score getScore(String entry) {
            return new Entry(this, entry);
        }
    }

    static final class Entry implements Score {

        private final Obj objective;
        private final String entry;

        Entry(Obj objective, String entry) {
            this.objective = objective;
            this.entry = entry;
        }

        @Override
        public int getScore() {
            Integer s = objective.scores.get(entry);
            return s == null ? 0 : s;
        }

        @Override
        public void setScore(int score) {
            objective.scores.put(entry, score);
        }
    }
}

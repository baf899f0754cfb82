// Stand-in for a Bukkit server (the host bcBow runs in): its console, the program's start.
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

/**
 * Reads lines and executes each on the server thread. A line is one of
 * <pre>
 * bow listarenas                 a console command (any plugin.yml command or alias)
 * alice: /bow join 1             alice types a chat line; "/..." is a command
 * alice join | alice quit        alice joins or leaves the server
 * alice move X Y Z               moves (PlayerMoveEvent; a handler's teleport wins)
 * alice hold SLOT                holds hotbar slot 0-8
 * alice leftclick X Y Z | air    clicks a block or the air with the held item (also rightclick)
 * alice break X Y Z              breaks the block
 * alice place X Y Z              places the held block on top of the block at X Y Z
 * alice drop | alice pickup      drops the held stack / picks up the nearest dropped item
 * alice shoot bob                shoots bob with an arrow (needs a bow in hand and an arrow)
 * alice hit bob                  hits bob with the held item
 * alice grant NODE | revoke NODE permission nodes (players start with all)
 * look alice | look X Y Z        shows a player / a block and the items and arrows lying around
 * wait N                         lets N seconds of server time pass
 * stop                           disables the plug-ins and ends (so does the end of input)
 * </pre>
 * Blank lines and lines starting with "#" are skipped. A first word that is a command label
 * always starts a console command.
 *
 * <p>Start: {@code mvn -q exec:java [-Dexec.args="[--fast] [FOLDER]"]} from the project folder.
 * FOLDER defaults to ./run; --fast chooses the deterministic clock (wait N runs 20*N ticks at once).
 */
public class Console {

    private static final Set<String> VERBS = Set.of("join", "quit", "move", "hold", "leftclick",
            "rightclick", "break", "place", "drop", "pickup", "shoot", "hit", "grant", "revoke");

    private final StandInServer server;

    public Console(StandInServer server) {
        this.server = server;
    }

    /** Executes one line and returns what it printed (messages, log lines and replies), one line each. */
    public String run(String line) {
        List<String> printed;
        server.beginCapture();
        try {
            execute(line.trim());
        } finally {
            printed = server.endCapture();
        }
        return String.join("\n", printed);
    }

    private void execute(String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] w = line.split("\\s+");
        try {
            if (w[0].equals("wait") && w.length == 2) {
                server.waitSeconds(Double.parseDouble(w[1]));
                return;
            }
            if (w[0].equals("stop") && w.length == 1) {
                server.stop();
                return;
            }
            server.execute(() -> dispatch(line, w));
        } catch (IllegalArgumentException e) {
            server.print("! " + e.getMessage());
        } catch (RuntimeException e) {
            server.getLogger().log(java.util.logging.Level.SEVERE, "Error executing '" + line + "'", e);
        }
    }

    private void dispatch(String line, String[] w) {
        int colon = line.indexOf(':');
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            server.chat(line.substring(0, colon), line.substring(colon + 1).strip());
            return;
        }
        boolean label = server.findCommand(w[0].toLowerCase()) != null;
        if (w[0].equals("look") && (w.length == 2 || w.length == 4) && !label) {
            List<String> out = w.length == 2 ? server.look(w[1]) : server.lookAt(num(w[1]), num(w[2]), num(w[3]));
            out.forEach(server::print);
            return;
        }
        if (w.length >= 2 && VERBS.contains(w[1]) && !label) {
            action(w);
            return;
        }
        server.getLogger().info("CONSOLE issued server command: " + line);
        server.dispatchCommand(server.getConsoleSender(), line);
    }

    private void action(String[] w) {
        String p = w[0];
        switch (w[1]) {
            case "join" -> server.join(p);
            case "quit" -> server.quit(p);
            case "move" -> {
                args(w, 5, "move X Y Z");
                server.move(p, num(w[2]), num(w[3]), num(w[4]));
            }
            case "hold" -> {
                args(w, 3, "hold SLOT");
                server.hold(p, (int) num(w[2]));
            }
            case "leftclick", "rightclick" -> {
                boolean air = w.length == 3 && w[2].equals("air");
                if (!air) {
                    args(w, 5, w[1] + " X Y Z | " + w[1] + " air");
                }
                server.click(p, w[1].equals("leftclick"), air ? null : new double[]{num(w[2]), num(w[3]), num(w[4])});
            }
            case "break" -> {
                args(w, 5, "break X Y Z");
                server.breakBlock(p, num(w[2]), num(w[3]), num(w[4]));
            }
            case "place" -> {
                args(w, 5, "place X Y Z");
                server.place(p, num(w[2]), num(w[3]), num(w[4]));
            }
            case "drop" -> server.drop(p);
            case "pickup" -> server.pickup(p);
            case "shoot" -> {
                args(w, 3, "shoot PLAYER");
                server.shoot(p, w[2]);
            }
            case "hit" -> {
                args(w, 3, "hit PLAYER");
                server.hit(p, w[2]);
            }
            case "grant" -> {
                args(w, 3, "grant NODE");
                server.grant(p, w[2]);
            }
            case "revoke" -> {
                args(w, 3, "revoke NODE");
                server.revoke(p, w[2]);
            }
            default -> throw new IllegalArgumentException("unknown action " + w[1]);
        }
    }

    private static void args(String[] w, int n, String usage) {
        if (w.length != n) {
            throw new IllegalArgumentException("usage: PLAYER " + usage);
        }
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + s);
        }
    }

    /**
     * Starts the server with all plug-ins found and reads lines from standard input until "stop"
     * or the end of input. Arguments: [--fast] [FOLDER] (default ./run).
     */
    public static void main(String[] args) throws IOException {
        boolean fast = false;
        String folder = "run";
        for (String a : args) {
            if (a.equals("--fast")) {
                fast = true;
            } else {
                folder = a;
            }
        }
        StandInServer server = StandInServer.start(new File(folder), fast);
        Console console = new Console(server);
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (server.isRunning() && (line = in.readLine()) != null) {
            if (echo && !line.isBlank()) {
                server.print("> " + line);
            }
            console.execute(line.trim());
        }
        server.stop();
    }
}

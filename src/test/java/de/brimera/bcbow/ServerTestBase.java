package de.brimera.bcbow;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.server.Console;
import standin.server.StandInServer;

/**
 * Starts the stand-in server with bcBow in a fresh folder and acts as its console and players do.
 */
public abstract class ServerTestBase {

    @TempDir
    protected File root;
    protected StandInServer server;
    protected Console console;

    /** Starts the server with bcBow and all stand-in plug-ins. */
    protected void start() {
        start(StandInServer.DEFAULT_DESCRIPTORS);
    }

    protected void start(List<String> descriptors) {
        server = StandInServer.start(root, true, descriptors, null);
        console = new Console(server);
    }

    /** Stops the server and starts it again on the same folder. */
    protected void restart() {
        server.stop();
        start();
    }

    /** Writes bcBow's config.yml into its data folder before the start. */
    protected void config(String yaml) throws IOException {
        File folder = new File(root, "plugins/bcBow");
        folder.mkdirs();
        Files.writeString(new File(folder, "config.yml").toPath(), yaml);
    }

    /** Runs console lines and returns what they printed. */
    protected String run(String... lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(console.run(line)).append('\n');
        }
        return sb.toString();
    }

    /** Runs one line and checks that its output holds every expected text; returns the output. */
    protected String expect(String line, String... texts) {
        String out = run(line);
        for (String t : texts) {
            assertTrue(out.contains(t), "'" + line + "' should print '" + t + "', printed:\n" + out);
        }
        return out;
    }

    /** Checks that the text holds every part. */
    protected static void has(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text.contains(part), "no '" + part + "' in:\n" + text);
        }
    }

    /** The messages the receiver (a player name or CONSOLE) got so far, one line. */
    protected String said(String receiver) {
        return String.join("\n", server.messages(receiver));
    }

    /**
     * Lets alice and bob join the server and builds arena 1 from (0,64,0) to (20,70,20) with spawn
     * group 1 (spawns at (5,64,5) and (15,64,15)) and spawn group 2 (spawns at (5,64,15) and (15,64,5)),
     * and its lobby (winner) spawn at (30,64,30). It has no game mode yet and is not enabled.
     */
    protected void arena() {
        run("alice join", "bob join",
                "alice move 0 64 0", "alice: /pos1", "alice move 20 70 20", "alice: /pos2",
                "alice: /bow create",
                "alice move 5 64 5", "alice: /bow addspawngroup 1", "alice: /bow addspawn 1",
                "alice move 15 64 15", "alice: /bow addspawn 1",
                "alice move 5 64 15", "alice: /bow addspawngroup 1", "alice: /bow addspawn 2",
                "alice move 15 64 5", "alice: /bow addspawn 2",
                "alice move 30 64 30", "alice: /bow setlobbyspawn 1");
    }

    /**
     * Makes arena 1 of arena() playable: the global lobby spawn at alice's position, the mode on
     * spawn groups 1 and 2, enabled, then the flags ("NAME VALUE") set.
     */
    protected void ready(String mode, String... flags) {
        run("alice: /bow setlobbyspawn", "alice: /bow addgamemode 1 " + mode + " 1,2", "alice: /bow enable 1");
        for (String f : flags) {
            run("alice: /bow flag 1 " + f);
        }
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
        }
    }
}

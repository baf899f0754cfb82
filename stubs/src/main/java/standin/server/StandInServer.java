// Stand-in for a Bukkit server (the host bcBow runs in): loads the plug-ins and plays the world.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.util.Vector;

/**
 * A small stand-in for a Bukkit server: one flat world "world", the online players, the plug-ins
 * found as plugin.yml classpath resources, a scheduler at 20 ticks a second, and the player
 * actions the {@link Console} offers.
 *
 * <p>Use in tests (deterministic mode: no background ticking; time passes only on {@code wait N},
 * which runs 20*N ticks at once; async tasks run on the calling thread at the next tick):
 * <pre>
 * StandInServer server = StandInServer.start(new File("target/run"), true);   // all descriptors
 * // or StandInServer.start(root, true, List.of("plugin.yml", "standin/worldedit/plugin.yml"), null)
 * Console console = new Console(server);
 * String out = console.run("alice join");          // what this line printed
 * console.run("alice: /bow join 1");
 * console.run("wait 5");
 * List&lt;String&gt; got = server.messages("alice");  // colour-stripped messages so far ("CONSOLE" too)
 * server.stop();                                   // disables the plug-ins
 * </pre>
 * Each plug-in's data folder is {@code <root>/plugins/<name>/}.
 */
public class StandInServer implements Server {

    /** The descriptors loaded by default; absent ones are skipped. */
    public static final List<String> DEFAULT_DESCRIPTORS = List.of("plugin.yml", "standin/worldedit/plugin.yml",
            "standin/vault/plugin.yml", "standin/sqlibrary/plugin.yml", "standin/bcsignwalls/plugin.yml");

    private final File root;
    private final boolean deterministic;
    private final PrintStream out;
    private final Logger logger = Logger.getLogger("Minecraft");
    private final Handler logHandler;
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInScheduler scheduler;
    private final StandInServicesManager services = new StandInServicesManager();
    private final StandInScoreboards scoreboards = new StandInScoreboards();
    private final StandInWorld world;
    private final ConsoleSender console = new ConsoleSender(this);
    // Async tasks look players up and send messages, so these maps (keyed by lower-case name)
    // are guarded by online, and the output by outputLock. Everything else is touched only on
    // the server thread.
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> known = new HashMap<>();
    private final Map<String, StandInOfflinePlayer> offline = new HashMap<>();
    // Lower-case names of every player who ever joined, kept over restarts in players.txt.
    private final Set<String> remembered = new HashSet<>();
    private final Map<String, List<String>> messages = new HashMap<>();
    private final Object outputLock = new Object();
    private List<String> capture;
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private volatile Thread serverThread;
    private volatile boolean running = true;

    private StandInServer(File root, boolean deterministic, PrintStream out) {
        this.root = root;
        this.deterministic = deterministic;
        this.out = out;
        this.scheduler = new StandInScheduler(this, deterministic);
        this.world = new StandInWorld(this, "world");
        this.logHandler = new Handler() {
            private final Formatter f = new Formatter() {
                @Override
                public String format(LogRecord r) {
                    return formatMessage(r);
                }
            };

            @Override
            public void publish(LogRecord r) {
                if (!isLoggable(r)) {
                    return;
                }
                String text = "[" + r.getLevel().getName() + "] " + ChatColor.stripColor(f.format(r));
                if (r.getThrown() != null) {
                    StringWriter w = new StringWriter();
                    r.getThrown().printStackTrace(new PrintWriter(w));
                    text += "\n" + w.toString().stripTrailing();
                }
                print(text);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
    }

    /** Starts a server with all default descriptors found on the classpath, printing to System.out. */
    public static StandInServer start(File root, boolean deterministic) {
        return start(root, deterministic, DEFAULT_DESCRIPTORS, System.out);
    }

    /**
     * Starts a server in the folder root with the plug-ins of the given classpath descriptor paths
     * (e.g. "plugin.yml", "standin/vault/plugin.yml"). out may be null: then nothing is printed,
     * but messages are still recorded.
     */
    public static StandInServer start(File root, boolean deterministic, List<String> descriptors, PrintStream out) {
        StandInServer s = new StandInServer(root, deterministic, out);
        s.boot(descriptors);
        return s;
    }

    private void boot(List<String> descriptors) {
        root.mkdirs();
        Logger rootLogger = Logger.getLogger("");
        for (Handler h : rootLogger.getHandlers()) {
            rootLogger.removeHandler(h);
        }
        rootLogger.addHandler(logHandler);
        try {
            if (playersFile().exists()) {
                for (String name : Files.readAllLines(playersFile().toPath())) {
                    remembered.add(name.toLowerCase());
                    offline.put(name.toLowerCase(), new StandInOfflinePlayer(this, name, StandInPlayer.uuidOf(name)));
                }
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "Could not read " + playersFile(), e);
        }
        Bukkit.setServer(this);
        if (deterministic) {
            serverThread = Thread.currentThread();
        } else {
            Thread t = new Thread(this::loop, "Server thread");
            t.setDaemon(true);
            serverThread = t;
            t.start();
        }
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        ClassLoader loader = cl != null ? cl : StandInServer.class.getClassLoader();
        execute(() -> {
            logger.info("Starting stand-in server in " + root.getPath() + (deterministic ? " (deterministic clock)" : ""));
            pluginManager.loadPlugins(loader, descriptors);
            pluginManager.enablePlugins();
            logger.info("Done; " + pluginManager.plugins().size() + " plug-ins loaded");
        });
    }

    /** Disables the plug-ins (in reverse load order) and stops the clock. */
    public void stop() {
        if (!running) {
            return;
        }
        execute(() -> {
            // As a server shutting down does: the plug-ins are disabled first, then the players leave.
            pluginManager.disablePlugins();
            for (StandInPlayer p : onlinePlayers()) {
                quit(p.getName());
            }
            logger.info("Server stopped");
        });
        running = false;
        if (!deterministic) {
            try {
                serverThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        scheduler.shutdown();
        Logger.getLogger("").removeHandler(logHandler);
    }

    public boolean isRunning() {
        return running;
    }

    /** The names of the players who ever joined, a name a line, as a server remembers them. */
    private File playersFile() {
        return new File(root, "players.txt");
    }

    File getRoot() {
        return root;
    }

    StandInScheduler scheduler() {
        return scheduler;
    }

    // ---------------------------------------------------------------- clock and threads

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Runnable job = queue.poll(wait, TimeUnit.NANOSECONDS);
                    if (job != null) {
                        job.run();
                    }
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            tick();
            next += 50_000_000L;
            if (System.nanoTime() - next > 1_000_000_000L) {
                next = System.nanoTime();
            }
        }
        Runnable job;
        while ((job = queue.poll()) != null) {
            job.run();
        }
    }

    private void tick() {
        scheduler.tick();
        for (StandInPlayer p : onlinePlayers()) {
            p.tickEffects();
        }
    }

    /** Runs the job on the server thread and waits for it (inline in deterministic mode); exceptions are rethrown. */
    void execute(Runnable job) {
        if (deterministic || Thread.currentThread() == serverThread || !running) {
            job.run();
            return;
        }
        FutureTask<Void> task = new FutureTask<>(job, null);
        queue.add(task);
        try {
            task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        }
    }

    /** Lets the seconds pass: 20 ticks a second, at once in deterministic mode, else in real time. */
    void waitSeconds(double seconds) {
        if (deterministic) {
            long ticks = Math.round(seconds * 20);
            for (long i = 0; i < ticks; i++) {
                tick();
            }
        } else {
            try {
                Thread.sleep(Math.round(seconds * 1000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // ---------------------------------------------------------------- output and messages

    void print(String text) {
        synchronized (outputLock) {
            if (out != null) {
                out.println(text);
                out.flush();
            }
            if (capture != null) {
                capture.add(text);
            }
        }
    }

    /** Records and prints a message to a player or the console, colour codes stripped. */
    void deliver(String receiver, String message) {
        String text = ChatColor.stripColor(message);
        synchronized (outputLock) {
            messages.computeIfAbsent(receiver.toLowerCase(), k -> new ArrayList<>()).add(text);
            for (String line : text.split("\n", -1)) {
                print("[" + receiver + "] " + line);
            }
        }
    }

    void beginCapture() {
        synchronized (outputLock) {
            capture = new ArrayList<>();
        }
    }

    List<String> endCapture() {
        synchronized (outputLock) {
            List<String> c = capture;
            capture = null;
            return c;
        }
    }

    /** The colour-stripped messages the receiver (a player name, or "CONSOLE") got so far. */
    public List<String> messages(String receiverName) {
        synchronized (outputLock) {
            List<String> m = messages.get(receiverName.toLowerCase());
            return m == null ? new ArrayList<>() : new ArrayList<>(m);
        }
    }

    /** The names of the sounds played to the player so far (empty for unknown names). */
    public List<String> sounds(String playerName) {
        StandInPlayer p;
        synchronized (online) {
            p = known.get(playerName.toLowerCase());
        }
        return p == null ? new ArrayList<>() : p.sounds();
    }

    // ---------------------------------------------------------------- Server

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return services;
    }

    @Override
    public Player getPlayer(String name) {
        synchronized (online) {
            return online.get(name.toLowerCase());
        }
    }

    StandInPlayer player(String name) {
        return (StandInPlayer) getPlayer(name);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        String key = name.toLowerCase();
        synchronized (online) {
            Player p = online.get(key);
            if (p != null) {
                return p;
            }
            StandInPlayer k = known.get(key);
            String real = k != null ? k.getName() : name;
            return offline.computeIfAbsent(key, n -> new StandInOfflinePlayer(this, real, StandInPlayer.uuidOf(real)));
        }
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        synchronized (online) {
            for (StandInPlayer p : known.values()) {
                if (p.getUniqueId().equals(id)) {
                    return getOfflinePlayer(p.getName());
                }
            }
            for (StandInOfflinePlayer p : offline.values()) {
                if (p.getUniqueId().equals(id)) {
                    return p;
                }
            }
        }
        return new StandInOfflinePlayer(this, null, id);
    }

    List<StandInPlayer> onlinePlayers() {
        synchronized (online) {
            return new ArrayList<>(online.values());
        }
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(onlinePlayers());
    }

    @Override
    public List<World> getWorlds() {
        return List.of(world);
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase();
        PluginCommand command = findCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        // A throwing executor is logged and answered with the internal-error message, and false is
        // returned. In CraftBukkit, the command map wraps the throwable in a CommandException and
        // throws it to the caller of dispatchCommand.
        try {
            command.execute(sender, label, args);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin "
                    + command.getPlugin().getName(), t);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            return false;
        }
        return true;
    }

    /** The command of an enabled plug-in with this name or alias, the first loaded winning; or null. */
    PluginCommand findCommand(String label) {
        // Only commands of enabled plug-ins are searched. A real server also has built-in commands
        // such as /help or /stop, which here come back as unknown commands.
        for (Plugin p : pluginManager.plugins()) {
            if (p.isEnabled() && p instanceof JavaPlugin) {
                PluginCommand c = ((JavaPlugin) p).getCommand(label);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return scoreboards;
    }

    // ---------------------------------------------------------------- player actions

    private StandInPlayer need(String name) {
        StandInPlayer p = player(name);
        if (p == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return p;
    }

    private Block blockAt(double x, double y, double z) {
        return world.getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    void join(String name) {
        if (player(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        if (!name.matches("[A-Za-z0-9_]{1,16}")) {
            throw new IllegalArgumentException("not a player name: " + name);
        }
        StandInPlayer p;
        synchronized (online) {
            p = known.computeIfAbsent(name.toLowerCase(), k -> new StandInPlayer(this, world, name));
            online.put(p.getName().toLowerCase(), p);
        }
        if (remembered.add(name.toLowerCase())) {
            try {
                Files.writeString(playersFile().toPath(), name + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                logger.log(Level.WARNING, "Could not write " + playersFile(), e);
            }
        }
        logger.info(p.getName() + " joined the game at " + StandInEntity.xyz(p.location()));
        // PlayerJoinEvent is the only event of a join. No pre-login or PlayerLoginEvent is called
        // first, as a real server does, so a listener there cannot refuse the player.
        pluginManager.callEvent(new PlayerJoinEvent(p));
    }

    void quit(String name) {
        StandInPlayer p = need(name);
        pluginManager.callEvent(new PlayerQuitEvent(p));
        synchronized (online) {
            online.remove(p.getName().toLowerCase());
        }
        logger.info(p.getName() + " left the game");
    }

    /** A chat line; one starting with "/" is a command: PlayerCommandPreprocessEvent, then dispatch. */
    void chat(String name, String text) {
        StandInPlayer p = need(name);
        // Plain chat is only logged. No chat event is called and no other player receives the
        // line, unlike a Bukkit server, which calls AsyncPlayerChatEvent and broadcasts the
        // message.
        if (!text.startsWith("/")) {
            logger.info("<" + p.getName() + "> " + text);
            return;
        }
        PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(p, text);
        pluginManager.callEvent(e);
        if (e.isCancelled()) {
            return;
        }
        logger.info(p.getName() + " issued server command: " + e.getMessage());
        dispatchCommand(p, e.getMessage().substring(1));
    }

    void move(String name, double x, double y, double z) {
        StandInPlayer p = need(name);
        Location from = p.getLocation();
        Location to = new Location(world, x, y, z, from.getYaw(), from.getPitch());
        int teleports = p.teleports();
        PlayerMoveEvent e = new PlayerMoveEvent(p, from.clone(), to);
        pluginManager.callEvent(e);
        // A cancelled PlayerMoveEvent is not checked, so the player still moves to getTo(). In
        // Bukkit, cancelling sends the player back to the from location. Only a teleport done by a
        // listener keeps the player where it put them.
        if (p.teleports() != teleports) {
            print(p.getName() + " was teleported to " + StandInEntity.xyz(p.location()));
        } else {
            p.setLocation(e.getTo());
        }
    }

    void hold(String name, int slot) {
        StandInPlayer p = need(name);
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("hotbar slots are 0 to 8");
        }
        p.inventory().setHeldItemSlot(slot);
    }

    /** A click on the block at x y z, or in the air when at is null. */
    void click(String name, boolean left, double[] at) {
        StandInPlayer p = need(name);
        Block block = at == null ? null : blockAt(at[0], at[1], at[2]);
        Action action = left ? (block == null ? Action.LEFT_CLICK_AIR : Action.LEFT_CLICK_BLOCK)
                : (block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK);
        ItemStack held = p.inventory().getItem(p.inventory().getHeldItemSlot());
        PlayerInteractEvent e = new PlayerInteractEvent(p, action, held, block);
        pluginManager.callEvent(e);
        if (e.isCancelled()) {
            print(p.getName() + "'s click was cancelled");
        }
    }

    void breakBlock(String name, double x, double y, double z) {
        StandInPlayer p = need(name);
        Block b = blockAt(x, y, z);
        if (b.getType() == Material.AIR) {
            throw new IllegalArgumentException("there is no block at " + b.getX() + " " + b.getY() + " " + b.getZ());
        }
        String was = ((StandInBlock) b).describe();
        BlockBreakEvent e = new BlockBreakEvent(b, p);
        pluginManager.callEvent(e);
        if (e.isCancelled()) {
            print(p.getName() + "'s break was cancelled");
        } else {
            // The broken block just turns to air. No item is dropped, as a survival break on a
            // real server would drop one.
            b.setType(Material.AIR);
            print(p.getName() + " broke " + was + " at " + b.getX() + " " + b.getY() + " " + b.getZ());
        }
    }

    /** Places the held block on top of the block at x y z. */
    void place(String name, double x, double y, double z) {
        StandInPlayer p = need(name);
        int slot = p.inventory().getHeldItemSlot();
        ItemStack held = p.inventory().getItem(slot);
        if (held == null || !held.getType().isBlock()) {
            throw new IllegalArgumentException(p.getName() + " holds no block");
        }
        Block against = blockAt(x, y, z);
        if (against.getType() == Material.AIR) {
            throw new IllegalArgumentException("there is no block at " + against.getX() + " " + against.getY() + " " + against.getZ());
        }
        StandInBlock placed = (StandInBlock) world.getBlockAt(against.getX(), against.getY() + 1, against.getZ());
        if (placed.getType() != Material.AIR) {
            throw new IllegalArgumentException("the block above is not free: " + placed);
        }
        BlockPlaceEvent e = new BlockPlaceEvent(against, held, p);
        pluginManager.callEvent(e);
        if (e.isCancelled()) {
            print(p.getName() + "'s placing was cancelled");
        } else {
            placed.set(held.getType(), (byte) held.getDurability());
            ItemStack now = p.inventory().getItem(slot);
            if (now != null && now.isSimilar(held)) {
                now.setAmount(now.getAmount() - 1);
                if (now.getAmount() <= 0) {
                    p.inventory().setItem(slot, null);
                }
            }
            print(p.getName() + " placed " + placed);
        }
    }

    /** Drops the whole held stack at the player's feet. */
    void drop(String name) {
        StandInPlayer p = need(name);
        int slot = p.inventory().getHeldItemSlot();
        ItemStack held = p.inventory().getItem(slot);
        if (held == null) {
            throw new IllegalArgumentException(p.getName() + " holds nothing");
        }
        p.inventory().setItem(slot, null);
        StandInItem item = (StandInItem) world.dropItem(p.getLocation(), held);
        PlayerDropItemEvent e = new PlayerDropItemEvent(p);
        pluginManager.callEvent(e);
        if (e.isCancelled()) {
            item.remove();
            p.inventory().setItem(slot, held);
            print(p.getName() + "'s drop was cancelled");
        } else {
            print(p.getName() + " dropped " + held);
        }
    }

    /** Picks up the nearest dropped item within 2 blocks. */
    void pickup(String name) {
        StandInPlayer p = need(name);
        StandInItem nearest = null;
        for (Entity e : p.getNearbyEntities(2, 2, 2)) {
            if (e instanceof StandInItem && (nearest == null
                    || e.getLocation().distance(p.location()) < nearest.getLocation().distance(p.location()))) {
                nearest = (StandInItem) e;
            }
        }
        if (nearest == null) {
            throw new IllegalArgumentException("no dropped item near " + p.getName());
        }
        PlayerPickupItemEvent e = new PlayerPickupItemEvent(p, nearest);
        pluginManager.callEvent(e);
        if (e.isCancelled() || nearest.isDead()) {
            print(p.getName() + "'s pickup was cancelled");
            return;
        }
        ItemStack stack = nearest.getItemStack();
        Map<Integer, ItemStack> left = p.inventory().addItem(stack.clone());
        if (left.isEmpty()) {
            nearest.remove();
            print(p.getName() + " picked up " + stack);
        } else {
            ItemStack rest = left.get(0);
            print(p.getName() + " picked up " + (stack.getAmount() - rest.getAmount()) + " of " + stack);
            nearest.setItemStack(rest);
        }
    }

    /**
     * Shoots an arrow at the other player: the shooter must hold a bow and carry an arrow (kept
     * with Infinity). EntityShootBowEvent, then the hit: EntityDamageByEntityEvent with the arrow
     * as damager and damage ceil(2 * arrow speed) (6 for a full draw of speed 3), then
     * ProjectileHitEvent. An arrow that did damage vanishes; one whose damage was cancelled stays.
     */
    void shoot(String name, String targetName) {
        StandInPlayer p = need(name);
        StandInPlayer target = need(targetName);
        if (p == target) {
            throw new IllegalArgumentException("a player cannot shoot himself");
        }
        ItemStack bow = p.getItemInHand();
        if (bow.getType() != Material.BOW) {
            throw new IllegalArgumentException(p.getName() + " holds no bow");
        }
        if (!p.getInventory().contains(Material.ARROW, 1)) {
            throw new IllegalArgumentException(p.getName() + " has no arrow");
        }
        Location from = p.getLocation();
        Location to = target.getLocation();
        double dx = to.getX() - from.getX();
        double dy = to.getY() - from.getY();
        double dz = to.getZ() - from.getZ();
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        Vector v = len == 0 ? new Vector(0, 0, 3) : new Vector(dx / len * 3, dy / len * 3, dz / len * 3);
        StandInArrow arrow = new StandInArrow(world, from, p);
        arrow.setVelocity(v);
        world.addEntity(arrow);
        EntityShootBowEvent shot = new EntityShootBowEvent(p, arrow);
        pluginManager.callEvent(shot);
        if (shot.isCancelled()) {
            arrow.remove();
            print(p.getName() + "'s shot was cancelled");
            return;
        }
        if (!bow.getEnchantments().containsKey(Enchantment.ARROW_INFINITE)) {
            p.inventory().takeOne(Material.ARROW);
        }
        Vector fly = arrow.getVelocity();
        double speed = Math.sqrt(fly.getX() * fly.getX() + fly.getY() * fly.getY() + fly.getZ() * fly.getZ());
        double damage = Math.ceil(2.0 * speed);
        arrow.setLocation(target.location());
        print(p.getName() + " shoots " + target.getName() + " (arrow damage " + fmt(damage) + ")");
        EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(arrow, target, damage);
        pluginManager.callEvent(hit);
        boolean damaged = applyDamage(target, hit);
        pluginManager.callEvent(new ProjectileHitEvent(arrow));
        if (damaged && !arrow.isDead()) {
            arrow.remove();
        }
    }

    /** Hits the other player with the held item: 7 for an iron sword, 8 for a diamond sword, else 1. */
    void hit(String name, String targetName) {
        StandInPlayer p = need(name);
        StandInPlayer target = need(targetName);
        if (p == target) {
            throw new IllegalArgumentException("a player cannot hit himself");
        }
        Material m = p.getItemInHand().getType();
        double damage = m == Material.IRON_SWORD ? 7 : m == Material.DIAMOND_SWORD ? 8 : 1;
        print(p.getName() + " hits " + target.getName() + " with " + m + " (damage " + fmt(damage) + ")");
        EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(p, target, damage);
        pluginManager.callEvent(e);
        applyDamage(target, e);
    }

    /** After dispatch: subtracts the damage unless cancelled; at 0 the player dies. */
    private boolean applyDamage(StandInPlayer target, EntityDamageEvent e) {
        if (e.isCancelled()) {
            print("the damage to " + target.getName() + " was cancelled");
            return false;
        }
        if (!target.isOnline()) {
            return false;
        }
        // The damage from the event is taken whole: no armour or potion reduction is applied, as a
        // real server would. Math.min keeps a negative damage from healing above 20.
        double health = target.getHealth() - e.getDamage();
        if (health > 0) {
            target.setHealth(Math.min(20, health));
            print(target.getName() + " takes " + fmt(e.getDamage()) + " damage and has " + fmt(health) + " health");
        } else {
            print(target.getName() + " takes " + fmt(e.getDamage()) + " damage");
            target.setHealth(0);
            die(target);
        }
        return true;
    }

    /** PlayerDeathEvent, then the respawn: inventory and effects lost, full health and food, at the spawn. */
    private void die(StandInPlayer p) {
        print(p.getName() + " died");
        pluginManager.callEvent(new PlayerDeathEvent(p));
        if (!p.isOnline()) {
            return;
        }
        // The inventory is cleared instead of dropped, and the respawn happens at once with no
        // PlayerRespawnEvent. On a real server, the PlayerDeathEvent drops land on the ground, and
        // PlayerRespawnEvent is called when the client respawns.
        p.inventory().clear();
        p.clearEffects();
        p.setHealth(20);
        p.setFoodLevel(20);
        p.setLocation(world.getSpawnLocation());
        print(p.getName() + " respawned at " + StandInEntity.xyz(p.location()));
    }

    void grant(String name, String node) {
        need(name).grant(node);
    }

    void revoke(String name, String node) {
        need(name).revoke(node);
    }

    /** Location, health, food, inventory, effects and scoreboard sidebar of a player. */
    List<String> look(String name) {
        StandInPlayer p = player(name);
        boolean on = p != null;
        if (!on) {
            synchronized (online) {
                p = known.get(name.toLowerCase());
            }
        }
        if (p == null) {
            throw new IllegalArgumentException("no player " + name + " has joined");
        }
        List<String> lines = new ArrayList<>();
        lines.add(p.getName() + (on ? "" : " (offline)") + " at " + StandInEntity.xyz(p.location()) + " in "
                + p.getWorld().getName());
        lines.add("  health " + fmt(p.getHealth()) + ", food " + p.getFoodLevel() + ", level " + p.getLevel()
                + ", exp " + fmt(p.getExp()) + ", holding slot " + p.inventory().getHeldItemSlot());
        lines.add("  inventory:" + ChatColor.stripColor(p.inventory().describe()));
        lines.add("  effects: " + p.describeEffects());
        List<String> side = StandInScoreboards.sidebar(p.getScoreboard());
        if (side == null) {
            lines.add("  sidebar: none");
        } else {
            lines.add("  sidebar: " + ChatColor.stripColor(side.get(0)));
            for (int i = 1; i < side.size(); i++) {
                lines.add("    " + ChatColor.stripColor(side.get(i)));
            }
        }
        return lines;
    }

    /** The block at x y z and the dropped items and arrows in the world. */
    List<String> lookAt(double x, double y, double z) {
        List<String> lines = new ArrayList<>();
        lines.add(blockAt(x, y, z).toString());
        for (Entity e : world.entities()) {
            if (!(e instanceof Player)) {
                lines.add("  " + ChatColor.stripColor(e.toString()));
            }
        }
        return lines;
    }

    static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(java.util.Locale.ROOT, "%.2f", d);
    }
}

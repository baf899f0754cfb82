// Stand-in for a Bukkit server (the host bcBow runs in): plug-in loading, enabling and events.
package standin.server;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads plug-ins from plugin.yml classpath resources, orders them by depend/softdepend, enables and
 * disables them, and dispatches events.
 */
class StandInPluginManager implements PluginManager {

    private final StandInServer server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    /** Reads the descriptors (classpath paths; absent ones are skipped) and builds the plug-ins in dependency order. */
    void loadPlugins(ClassLoader loader, List<String> descriptorPaths) {
        Map<String, PluginDescriptionFile> descs = new LinkedHashMap<>();
        Map<String, String> folders = new LinkedHashMap<>();
        for (String path : descriptorPaths) {
            String folder = path.substring(0, path.length() - "plugin.yml".length());
            try {
                for (URL url : java.util.Collections.list(loader.getResources(path))) {
                    try (InputStream in = url.openStream()) {
                        PluginDescriptionFile d = new PluginDescriptionFile(in);
                        if (descs.containsKey(d.getName())) {
                            server.getLogger().warning("Ambiguous plugin name " + d.getName() + " in " + url);
                            continue;
                        }
                        descs.put(d.getName(), d);
                        folders.put(d.getName(), folder);
                    }
                }
            } catch (Exception e) {
                server.getLogger().log(Level.SEVERE, "Could not read descriptor " + path, e);
            }
        }
        List<String> order = new ArrayList<>();
        Set<String> visiting = new LinkedHashSet<>();
        for (String name : descs.keySet()) {
            visit(name, descs, order, visiting);
        }
        for (String name : order) {
            PluginDescriptionFile d = descs.get(name);
            try {
                Class<?> main = Class.forName(d.getMain(), true, loader);
                JavaPlugin p = (JavaPlugin) main.getDeclaredConstructor().newInstance();
                File dataFolder = new File(new File(server.getRoot(), "plugins"), d.getName());
                dataFolder.mkdirs();
                p.init(server, d, dataFolder, loader, folders.get(name));
                plugins.put(d.getName(), p);
                server.getLogger().info("Loading " + d.getFullName());
                p.onLoad();
            } catch (Throwable t) {
                server.getLogger().log(Level.SEVERE, "Could not load plugin " + d.getFullName(), t);
            }
        }
    }

    private void visit(String name, Map<String, PluginDescriptionFile> descs, List<String> order, Set<String> visiting) {
        if (order.contains(name) || visiting.contains(name)) {
            return;
        }
        PluginDescriptionFile d = descs.get(name);
        visiting.add(name);
        for (String dep : d.getDepend()) {
            if (!descs.containsKey(dep)) {
                server.getLogger().severe("Could not load " + d.getFullName() + ": unknown dependency " + dep);
                return;
            }
            visit(dep, descs, order, visiting);
            if (!order.contains(dep)) {
                server.getLogger().severe("Could not load " + d.getFullName() + ": dependency " + dep + " not loaded");
                return;
            }
        }
        for (String dep : d.getSoftDepend()) {
            if (descs.containsKey(dep)) {
                visit(dep, descs, order, visiting);
            }
        }
        order.add(name);
    }

    void enablePlugins() {
        for (Plugin p : new ArrayList<>(plugins.values())) {
            enablePlugin(p);
        }
    }

    private void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        server.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        ((JavaPlugin) plugin).setEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
            disablePlugin(plugin);
        }
    }

    void disablePlugins() {
        List<Plugin> list = new ArrayList<>(plugins.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            disablePlugin(list.get(i));
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        server.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        ((JavaPlugin) plugin).setEnabled(false);
        try {
            plugin.onDisable();
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        server.scheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        for (HandlerList h : HandlerList.getHandlerLists()) {
            h.unregister(plugin);
        }
    }

    /** Plug-ins in load order. */
    List<Plugin> plugins() {
        return new ArrayList<>(plugins.values());
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin p = plugins.get(name);
        return p != null && p.isEnabled();
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin " + plugin.getName() + " attempted to register "
                    + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>();
        for (Method m : listener.getClass().getMethods()) {
            methods.add(m);
        }
        for (Method m : listener.getClass().getDeclaredMethods()) {
            methods.add(m);
        }
        for (Method m : methods) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.isBridge() || m.isSynthetic() || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                continue;
            }
            HandlerList handlers = handlerListOf(m.getParameterTypes()[0]);
            if (handlers == null) {
                server.getLogger().warning(plugin.getName() + ": no static getHandlerList() for "
                        + m.getParameterTypes()[0].getName() + ", handler " + m.getName() + " ignored");
                continue;
            }
            handlers.register(new RegisteredListener(listener, plugin, eh.priority(), m));
        }
    }

    /** The HandlerList of the event class or of the nearest superclass declaring getHandlerList(). */
    private static HandlerList handlerListOf(Class<?> type) {
        for (Class<?> c = type; c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("getHandlerList");
                if (Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 0) {
                    m.setAccessible(true);
                    return (HandlerList) m.invoke(null);
                }
            } catch (NoSuchMethodException e) {
                // try the superclass
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public void callEvent(Event event) {
        for (RegisteredListener r : event.getHandlers().getRegisteredListeners()) {
            if (!r.getPlugin().isEnabled()) {
                continue;
            }
            try {
                r.callEvent(event);
            } catch (Throwable t) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName()
                        + " to " + r.getPlugin().getName() + " (" + r + ")", t);
            }
        }
    }
}

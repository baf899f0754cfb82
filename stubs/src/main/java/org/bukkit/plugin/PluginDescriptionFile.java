// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

/** A plug-in's plugin.yml: name, main, version, authors, depend, softdepend and commands. */
public class PluginDescriptionFile {

    private final String name;
    private final String main;
    private final String version;
    private final List<String> authors = new ArrayList<>();
    private final List<String> depend;
    private final List<String> softDepend;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(InputStream in) {
        this(asMap(new Yaml().load(in)));
    }

    @SuppressWarnings("unchecked")
    private PluginDescriptionFile(Map<String, Object> map) {
        name = string(map.get("name"));
        main = string(map.get("main"));
        version = string(map.get("version"));
        // Only name and main are required here, and a missing one raises IllegalArgumentException;
        // Bukkit also requires version and throws InvalidDescriptionException.
        if (name == null || main == null) {
            throw new IllegalArgumentException("plugin.yml needs name and main");
        }
        if (map.get("author") != null) {
            authors.add(map.get("author").toString());
        }
        authors.addAll(list(map.get("authors")));
        depend = list(map.get("depend"));
        softDepend = list(map.get("softdepend"));
        Object cmds = map.get("commands");
        if (cmds instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) cmds).entrySet()) {
                Map<String, Object> c = e.getValue() instanceof Map ? (Map<String, Object>) e.getValue() : new LinkedHashMap<>();
                commands.put(e.getKey().toString(), c);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        if (!(o instanceof Map)) {
            throw new IllegalArgumentException("plugin.yml is not a map");
        }
        return (Map<String, Object>) o;
    }

    private static String string(Object o) {
        return o == null ? null : o.toString();
    }

    /** A YAML list, or a single value as a one-element list. */
    private static List<String> list(Object o) {
        List<String> l = new ArrayList<>();
        if (o instanceof List) {
            for (Object x : (List<?>) o) {
                l.add(x.toString());
            }
        } else if (o != null) {
            l.add(o.toString());
        }
        return l;
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    public List<String> getAuthors() {
        return Collections.unmodifiableList(authors);
    }

    public List<String> getDepend() {
        return Collections.unmodifiableList(depend);
    }

    public List<String> getSoftDepend() {
        return Collections.unmodifiableList(softDepend);
    }

    /** Command name to its plugin.yml entries (aliases, usage, description, ...). */
    public Map<String, Map<String, Object>> getCommands() {
        return Collections.unmodifiableMap(commands);
    }
}

// Stand-in for the Bukkit API (org.bukkit), written for bcBow's stand-in server.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML configuration held as nested maps; a dotted path names a value in nested sections.
 * Getters with an explicit default return it when the path is missing here; getters without one
 * fall back to the defaults configuration, then to null or 0. getInt/getDouble return the default
 * for values that are not numbers; getString returns toString() of any value.
 */
public class FileConfiguration {

    private final Map<String, Object> root;
    private FileConfiguration defaults;

    public FileConfiguration() {
        this(new LinkedHashMap<>());
    }

    /** Works on the given map live: reads and writes go to it. */
    public FileConfiguration(Map<String, Object> root) {
        this.root = root;
    }

    public static FileConfiguration load(InputStream in) {
        Object data = new Yaml().load(in);
        return new FileConfiguration(data instanceof Map ? copy((Map<?, ?>) data) : new LinkedHashMap<>());
    }

    public static FileConfiguration load(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, Object> copy(Map<?, ?> map) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            Object v = e.getValue();
            out.put(String.valueOf(e.getKey()), v instanceof Map ? copy((Map<?, ?>) v) : v);
        }
        return out;
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    /** The value at path in this configuration only, or null. */
    private Object own(String path) {
        Object cur = root;
        for (String key : path.split("\\.", -1)) {
            if (!(cur instanceof Map)) {
                return null;
            }
            cur = ((Map<?, ?>) cur).get(key);
        }
        return cur;
    }

    /** The value at path, else the defaults' value, else null. */
    private Object get(String path) {
        Object v = own(path);
        return v != null || defaults == null ? v : defaults.get(path);
    }

    public String getString(String path) {
        Object v = get(path);
        return v == null ? null : v.toString();
    }

    public String getString(String path, String def) {
        Object v = own(path);
        return v == null ? def : v.toString();
    }

    public int getInt(String path) {
        Object d = defaults == null ? null : defaults.get(path);
        return getInt(path, d instanceof Number ? ((Number) d).intValue() : 0);
    }

    public int getInt(String path, int def) {
        Object v = own(path);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    public double getDouble(String path) {
        Object d = defaults == null ? null : defaults.get(path);
        return getDouble(path, d instanceof Number ? ((Number) d).doubleValue() : 0);
    }

    public double getDouble(String path, double def) {
        Object v = own(path);
        return v instanceof Number ? ((Number) v).doubleValue() : def;
    }

    /** Sets the value at path, creating sections on the way; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.", -1);
        Map<String, Object> cur = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = cur.get(keys[i]);
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new LinkedHashMap<String, Object>();
                cur.put(keys[i], next);
            }
            cur = (Map<String, Object>) next;
        }
        if (value == null) {
            cur.remove(keys[keys.length - 1]);
        } else {
            cur.put(keys[keys.length - 1], value);
        }
    }

    @Override
    public String toString() {
        return root.toString();
    }
}

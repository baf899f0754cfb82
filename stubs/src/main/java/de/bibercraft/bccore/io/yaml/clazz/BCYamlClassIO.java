// Replaces bcCore (the maker's library) for bcBow: stores @BCYamlClass objects in YAML files.
package de.bibercraft.bccore.io.yaml.clazz;

import com.sk89q.worldedit.bukkit.selections.CuboidSelection;

import de.bibercraft.bccore.BCCore;
import de.bibercraft.bccore.io.BCPluginReference;
import de.bibercraft.bccore.io.BCReadableSerializer;
import de.bibercraft.bccore.io.yaml.clazz.event.BCEventHandler;
import de.bibercraft.bccore.io.yaml.clazz.event.BCYamlLoadEvent;
import de.bibercraft.bccore.io.yaml.clazz.event.BCYamlUpgradeEvent;
import de.bibercraft.bccore.utils.LocationConverter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Loads and saves the objects of one {@link BCYamlClass}.
 *
 * <p>Layout of {@code <dataFolder>/<filename>.yml}: one top-level section per root, in it one
 * section per object named by its key, holding {@code __version} and every field that is not
 * static, transient or a {@link BCPluginReference}. A root of a generated-key class also holds
 * {@code __lastKey}, the highest id handed out. Values: int, double, boolean, String as they are;
 * a Location as {@link LocationConverter} text; a CuboidSelection as world, min and max; maps as
 * sections keyed by enum name; lists as lists; a {@link BCYamlClass} object by its key (saved
 * under its own root along with the owner); anything else as the text of the plug-in's
 * {@link BCReadableSerializer} for it.
 */
public class BCYamlClassIO {

    private static final String VERSION = "__version";
    private static final String LAST_KEY = "__lastKey";

    private final BCCore plugin;
    private final Info info;

    private BCYamlClassIO(BCCore plugin, Class<?> clazz) throws BCYamlIOException {
        this.plugin = plugin;
        this.info = new Info(clazz);
    }

    /**
     * @param plugin the plug-in, whose data folder holds the file and which is injected into the
     * objects' {@link BCPluginReference} fields
     * @param clazz a class annotated with {@link BCYamlClass}
     */
    public static BCYamlClassIO getNewInstance(BCCore plugin, Class<?> clazz) throws BCYamlIOException {
        return new BCYamlClassIO(plugin, clazz);
    }

    /**
     * Loads the object stored under the key, firing its upgrade and load events.
     * @throws NullPointerException if no object is stored under that key
     */
    public Object load(String key) throws BCYamlIOException {
        Session s = new Session();
        Map<String, Object> root = s.root(info, false);
        if (root == null || !(root.get(key) instanceof Map)) {
            throw new NullPointerException("No " + info.root + "." + key + " in " + info.file);
        }
        return s.load(info, key);
    }

    public Object load(int key) throws BCYamlIOException {
        return load(String.valueOf(key));
    }

    /**
     * Loads every object of the class's root; an empty array if there is no file or root.
     */
    public Object[] loadAll() throws BCYamlIOException {
        Session s = new Session();
        Map<String, Object> root = s.root(info, false);
        List<Object> objects = new ArrayList<>();
        if (root != null) {
            for (String key : new ArrayList<>(root.keySet())) {
                if (!key.startsWith("__") && root.get(key) instanceof Map) {
                    objects.add(s.load(info, key));
                }
            }
        }
        return objects.toArray();
    }

    /**
     * Inserts or replaces the object's section; a generated key of 0 or less is assigned first.
     */
    public void save(Object o) throws BCYamlIOException {
        Session s = new Session();
        s.save(info, o);
        s.flush();
    }

    /**
     * Replaces the stored objects of the class's root with exactly these (none clears it).
     */
    public void save(Object... objects) throws BCYamlIOException {
        Session s = new Session();
        Map<String, Object> root = s.root(info, true);
        root.keySet().removeIf(k -> !k.startsWith("__"));
        for (Object o : objects) {
            s.save(info, o);
        }
        s.flush();
    }

    /**
     * Writes one field of the object, creating its section if needed.
     */
    public void save(Object o, String field) throws BCYamlIOException {
        Field f = null;
        for (Field candidate : info.fields) {
            if (candidate.getName().equals(field)) {
                f = candidate;
            }
        }
        if (f == null) {
            throw new BCYamlIOException("No stored field " + field + " in " + info.clazz.getName());
        }
        Session s = new Session();
        s.saveField(info, o, f);
        s.flush();
    }

    /**
     * What the annotations say about one class.
     */
    private final class Info {

        final Class<?> clazz;
        final String root;
        final int version;
        final File file;
        final Field keyField;
        final boolean generated;
        final List<Field> pluginFields = new ArrayList<>();
        /** The stored fields, in declaration order (Arena's spawngroups load before its gamemodes). */
        final List<Field> fields = new ArrayList<>();

        Info(Class<?> clazz) throws BCYamlIOException {
            this.clazz = clazz;
            BCYamlClass meta = clazz.getAnnotation(BCYamlClass.class);
            if (meta == null) {
                throw new BCYamlIOException(clazz.getName() + " is not a @BCYamlClass");
            }
            root = meta.root();
            version = meta.version();
            file = new File(plugin.getDataFolder(), meta.filename() + ".yml");
            Field key = null;
            for (Field f : clazz.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || f.isSynthetic()) {
                    continue;
                }
                f.setAccessible(true);
                if (f.isAnnotationPresent(BCPluginReference.class)) {
                    pluginFields.add(f);
                } else if (f.isAnnotationPresent(BCYamlKey.class)) {
                    key = f;
                } else if (!Modifier.isTransient(mod)) {
                    fields.add(f);
                }
            }
            if (key == null) {
                throw new BCYamlIOException(clazz.getName() + " has no @BCYamlKey field");
            }
            keyField = key;
            generated = key.getAnnotation(BCYamlKey.class).generated();
        }

        String keyOf(Object o) throws BCYamlIOException {
            return String.valueOf(get(keyField, o));
        }
    }

    /**
     * One load or save call: the files read for it, the objects loaded (shared by identity) and
     * the objects saved (each written once).
     */
    private final class Session {

        private final Map<File, Map<String, Object>> files = new HashMap<>();
        private final Map<Class<?>, Info> infos = new HashMap<>();
        private final Map<String, Object> loaded = new HashMap<>();
        private final Set<Object> saved = Collections.newSetFromMap(new IdentityHashMap<>());

        Session() {
            infos.put(info.clazz, info);
        }

        Info info(Class<?> clazz) throws BCYamlIOException {
            Info i = infos.get(clazz);
            if (i == null) {
                i = new Info(clazz);
                infos.put(clazz, i);
            }
            return i;
        }

        Map<String, Object> data(File file) throws BCYamlIOException {
            Map<String, Object> d = files.get(file);
            if (d == null) {
                d = read(file);
                files.put(file, d);
            }
            return d;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> root(Info i, boolean create) throws BCYamlIOException {
            Map<String, Object> d = data(i.file);
            Object r = d.get(i.root);
            if (r instanceof Map) {
                return (Map<String, Object>) r;
            }
            if (r != null && !create) {
                throw new BCYamlIOException(i.root + " in " + i.file + " is not a section");
            }
            if (!create) {
                return null;
            }
            Map<String, Object> created = new LinkedHashMap<>();
            d.put(i.root, created);
            return created;
        }

        void flush() throws BCYamlIOException {
            for (Map.Entry<File, Map<String, Object>> e : files.entrySet()) {
                write(e.getKey(), e.getValue());
            }
        }

        // ---- loading ----

        /**
         * Builds the object stored at {@code <root>.<key>}: construct, inject the plug-in, set
         * the key, upgrade, set the fields in order, fire the load event.
         */
        @SuppressWarnings("unchecked")
        Object load(Info i, String key) throws BCYamlIOException {
            String id = i.file + "#" + i.root + "." + key;
            if (loaded.containsKey(id)) {
                return loaded.get(id);
            }
            Map<String, Object> section = (Map<String, Object>) root(i, false).get(key);
            Object o;
            try {
                o = i.clazz.getConstructor().newInstance();
            } catch (ReflectiveOperationException | RuntimeException ex) {
                throw new BCYamlIOException("Cannot construct " + i.clazz.getName() + ": " + ex, ex);
            }
            for (Field f : i.pluginFields) {
                set(f, o, plugin);
            }
            set(i.keyField, o, fromYaml(i.keyField.getGenericType(), key, i.root + "." + key));
            loaded.put(id, o);

            upgrade(i, key, section, o);

            for (Field f : i.fields) {
                Object v = section.get(f.getName());
                if (v == null) {
                    continue;
                }
                Object value = fromYaml(f.getGenericType(), v, i.root + "." + key + "." + f.getName());
                if (value != null) {
                    set(f, o, value);
                }
            }
            fire(o, new BCYamlLoadEvent());
            return o;
        }

        /**
         * Fires one upgrade event per version step, then writes the section with the new
         * version back to the file at once.
         */
        private void upgrade(Info i, String key, Map<String, Object> section, Object o) throws BCYamlIOException {
            Object stored = section.get(VERSION);
            int from = stored instanceof Number ? ((Number) stored).intValue() : i.version;
            if (from >= i.version) {
                return;
            }
            FileConfiguration mySection = new FileConfiguration(section);
            for (int v = from; v < i.version; v++) {
                fire(o, new BCYamlUpgradeEvent(v, mySection));
            }
            section.put(VERSION, i.version);
            // Written into a fresh read of the file, so writes made meanwhile are kept.
            Map<String, Object> fresh = read(i.file);
            Object r = fresh.get(i.root);
            if (!(r instanceof Map)) {
                r = new LinkedHashMap<String, Object>();
                fresh.put(i.root, r);
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> freshRoot = (Map<String, Object>) r;
            freshRoot.put(key, section);
            write(i.file, fresh);
        }

        private void fire(Object o, Object event) throws BCYamlIOException {
            for (Method m : o.getClass().getMethods()) {
                if (m.isAnnotationPresent(BCEventHandler.class) && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isInstance(event)) {
                    try {
                        m.invoke(o, event);
                    } catch (InvocationTargetException ex) {
                        throw new BCYamlIOException(o.getClass().getSimpleName() + "." + m.getName()
                                + " failed: " + ex.getCause(), ex.getCause());
                    } catch (IllegalAccessException ex) {
                        throw new BCYamlIOException("Cannot call " + m + ": " + ex, ex);
                    }
                }
            }
        }

        /**
         * Turns a stored value into one of the declared type; null if it cannot stand for one
         * (logged).
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        Object fromYaml(Type type, Object v, String path) throws BCYamlIOException {
            Class<?> raw = rawClass(type);
            try {
                if (raw == String.class) {
                    return String.valueOf(v);
                }
                if (raw == int.class || raw == Integer.class) {
                    return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(String.valueOf(v).trim());
                }
                if (raw == double.class || raw == Double.class) {
                    return v instanceof Number ? ((Number) v).doubleValue() : Double.valueOf(String.valueOf(v).trim());
                }
                if (raw == boolean.class || raw == Boolean.class) {
                    return v instanceof Boolean ? v : Boolean.valueOf(String.valueOf(v).trim());
                }
            } catch (NumberFormatException ex) {
                throw new BCYamlIOException(path + ": " + v + " is not a number", ex);
            }
            if (raw == Location.class) {
                Location l = LocationConverter.getLocation(String.valueOf(v), plugin);
                if (l == null) {
                    plugin.getLogger().log(Level.WARNING, "{0}: cannot resolve location {1}", new Object[]{path, v});
                }
                return l;
            }
            if (raw == CuboidSelection.class) {
                return selection(expectMap(v, path), path);
            }
            if (Map.class.isAssignableFrom(raw)) {
                Class<?> keyClass = rawClass(typeArg(type, 0));
                Type valueType = typeArg(type, 1);
                Map<Object, Object> map = new HashMap<>();
                for (Map.Entry<String, Object> e : expectMap(v, path).entrySet()) {
                    Object k;
                    try {
                        k = Enum.valueOf((Class<? extends Enum>) keyClass, e.getKey());
                    } catch (IllegalArgumentException ex) {
                        plugin.getLogger().log(Level.WARNING, "{0}: unknown {1} {2}, dropped",
                                new Object[]{path, keyClass.getSimpleName(), e.getKey()});
                        continue;
                    }
                    Object value = e.getValue() == null ? null
                            : fromYaml(valueType, e.getValue(), path + "." + e.getKey());
                    map.put(k, value);
                }
                return map;
            }
            if (List.class.isAssignableFrom(raw)) {
                if (!(v instanceof List)) {
                    throw new BCYamlIOException(path + " is not a list");
                }
                Type elementType = typeArg(type, 0);
                List<Object> list = new ArrayList<>();
                int index = 0;
                for (Object element : (List<Object>) v) {
                    String at = path + "[" + index++ + "]";
                    Object value = element == null ? null : fromYaml(elementType, element, at);
                    if (value != null) {
                        list.add(value);
                    } else {
                        plugin.getLogger().log(Level.WARNING, "{0}: {1} dropped", new Object[]{at, element});
                    }
                }
                return list;
            }
            if (raw.isAnnotationPresent(BCYamlClass.class)) {
                Info ref = info(raw);
                String key = String.valueOf(v);
                Map<String, Object> root = root(ref, false);
                if (root == null || !(root.get(key) instanceof Map)) {
                    plugin.getLogger().log(Level.WARNING, "{0}: no {1}.{2}", new Object[]{path, ref.root, key});
                    return null;
                }
                return load(ref, key);
            }
            BCReadableSerializer serializer = plugin.getReadableSerializer(raw);
            if (serializer == null) {
                throw new BCYamlIOException(path + ": no serializer for " + raw.getName());
            }
            try {
                return serializer.getObjectFromString(plugin, String.valueOf(v));
            } catch (RuntimeException ex) {
                plugin.getLogger().log(Level.WARNING, "{0}: malformed {1} {2} ({3})",
                        new Object[]{path, raw.getSimpleName(), v, ex});
                return null;
            }
        }

        private CuboidSelection selection(Map<String, Object> m, String path) throws BCYamlIOException {
            Object worldName = m.get("world");
            World world = worldName == null ? null : plugin.getServer().getWorld(String.valueOf(worldName));
            if (world == null) {
                plugin.getLogger().log(Level.WARNING, "{0}: unknown world {1}", new Object[]{path, worldName});
                return null;
            }
            Location min = point(world, m.get("min"), path + ".min");
            Location max = point(world, m.get("max"), path + ".max");
            return new CuboidSelection(world, min, max);
        }

        private Location point(World world, Object v, String path) throws BCYamlIOException {
            if (!(v instanceof List) || ((List<?>) v).size() != 3) {
                throw new BCYamlIOException(path + " is not [x, y, z]");
            }
            double[] c = new double[3];
            for (int n = 0; n < 3; n++) {
                c[n] = (Double) fromYaml(double.class, ((List<?>) v).get(n), path);
            }
            return new Location(world, c[0], c[1], c[2]);
        }

        @SuppressWarnings("unchecked")
        private Map<String, Object> expectMap(Object v, String path) throws BCYamlIOException {
            if (!(v instanceof Map)) {
                throw new BCYamlIOException(path + " is not a section");
            }
            return (Map<String, Object>) v;
        }

        // ---- saving ----

        /**
         * Writes the whole object (once per session) and returns its key.
         */
        Object save(Info i, Object o) throws BCYamlIOException {
            Map<String, Object> root = root(i, true);
            String key = assignKey(i, o, root);
            if (!saved.add(o)) {
                return get(i.keyField, o);
            }
            Map<String, Object> section = new LinkedHashMap<>();
            // Put first so the object keeps its place and a reference cycle finds it.
            root.put(key, section);
            for (Field f : i.fields) {
                Object value = toYaml(f.getGenericType(), get(f, o));
                if (value != null) {
                    section.put(f.getName(), value);
                }
            }
            section.put(VERSION, i.version);
            return get(i.keyField, o);
        }

        @SuppressWarnings("unchecked")
        void saveField(Info i, Object o, Field f) throws BCYamlIOException {
            Map<String, Object> root = root(i, true);
            String key = assignKey(i, o, root);
            Object s = root.get(key);
            Map<String, Object> section;
            if (s instanceof Map) {
                section = (Map<String, Object>) s;
            } else {
                section = new LinkedHashMap<>();
                section.put(VERSION, i.version);
                root.put(key, section);
            }
            Object value = toYaml(f.getGenericType(), get(f, o));
            if (value == null) {
                section.remove(f.getName());
            } else {
                section.put(f.getName(), value);
            }
        }

        /**
         * Gives a generated key of 0 or less the next id (kept in {@code __lastKey}).
         */
        private String assignKey(Info i, Object o, Map<String, Object> root) throws BCYamlIOException {
            if (!i.generated) {
                return i.keyOf(o);
            }
            int last = root.get(LAST_KEY) instanceof Number ? ((Number) root.get(LAST_KEY)).intValue() : 0;
            for (String k : root.keySet()) {
                try {
                    last = Math.max(last, Integer.parseInt(k));
                } catch (NumberFormatException ex) {
                    // not an id
                }
            }
            Object current = get(i.keyField, o);
            if (current == null || (Integer) current <= 0) {
                current = last + 1;
                set(i.keyField, o, current);
            }
            root.put(LAST_KEY, Math.max(last, (Integer) current));
            return i.keyOf(o);
        }

        /**
         * Turns a field value into plain YAML data; null for nothing to write.
         */
        Object toYaml(Type type, Object v) throws BCYamlIOException {
            if (v == null) {
                return null;
            }
            if (v instanceof String || v instanceof Number || v instanceof Boolean) {
                return v;
            }
            if (v instanceof Location) {
                return LocationConverter.getString((Location) v);
            }
            if (v instanceof CuboidSelection) {
                CuboidSelection sel = (CuboidSelection) v;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("world", sel.getWorld().getName());
                m.put("min", point(sel.getMinimumPoint()));
                m.put("max", point(sel.getMaximumPoint()));
                return m;
            }
            if (v instanceof Map) {
                Type valueType = typeArg(type, 1);
                // In the enum's order, so the file does not change with the map's hash order.
                List<Map.Entry<?, ?>> entries = new ArrayList<>(((Map<?, ?>) v).entrySet());
                entries.sort(Comparator.comparingInt(e -> ((Enum<?>) e.getKey()).ordinal()));
                Map<String, Object> m = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : entries) {
                    m.put(((Enum<?>) e.getKey()).name(), toYaml(valueType, e.getValue()));
                }
                return m;
            }
            if (v instanceof Collection) {
                Type elementType = typeArg(type, 0);
                List<Object> list = new ArrayList<>();
                for (Object element : (Collection<?>) v) {
                    Object value = toYaml(elementType, element);
                    if (value != null) {
                        list.add(value);
                    }
                }
                return list;
            }
            if (v.getClass().isAnnotationPresent(BCYamlClass.class)) {
                return save(info(v.getClass()), v);
            }
            BCReadableSerializer serializer = plugin.getReadableSerializer(v.getClass());
            if (serializer == null) {
                throw new BCYamlIOException("No serializer for " + v.getClass().getName());
            }
            return serializer.getReadableSerializedString(plugin, v);
        }

        private List<Object> point(Location l) {
            List<Object> p = new ArrayList<>();
            p.add(l.getBlockX());
            p.add(l.getBlockY());
            p.add(l.getBlockZ());
            return p;
        }
    }

    // ---- file and reflection helpers ----

    private static Map<String, Object> read(File file) throws BCYamlIOException {
        if (!file.exists()) {
            return new LinkedHashMap<>();
        }
        Object data;
        try {
            String text = Files.readString(file.toPath(), StandardCharsets.UTF_8);
            data = new Yaml(new SafeConstructor(new LoaderOptions())).load(text);
        } catch (IOException | RuntimeException ex) {
            throw new BCYamlIOException("Cannot read " + file + ": " + ex.getMessage(), ex);
        }
        if (data == null) {
            return new LinkedHashMap<>();
        }
        if (!(data instanceof Map)) {
            throw new BCYamlIOException(file + " is not a YAML map");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) plain(data);
        return map;
    }

    /**
     * Copies loaded YAML data with every map key as text (SnakeYAML reads {@code 1:} as a number).
     */
    private static Object plain(Object data) {
        if (data instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
                m.put(String.valueOf(e.getKey()), plain(e.getValue()));
            }
            return m;
        }
        if (data instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) data) {
                l.add(plain(o));
            }
            return l;
        }
        return data;
    }

    private static void write(File file, Map<String, Object> data) throws BCYamlIOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setAllowUnicode(true);
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                Files.createDirectories(dir.toPath());
            }
            Files.writeString(file.toPath(), new Yaml(options).dump(plain(data)), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException ex) {
            throw new BCYamlIOException("Cannot write " + file + ": " + ex.getMessage(), ex);
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        return Object.class;
    }

    private static Type typeArg(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) {
                return args[index];
            }
        }
        return Object.class;
    }

    private static Object get(Field f, Object o) throws BCYamlIOException {
        try {
            return f.get(o);
        } catch (IllegalAccessException ex) {
            throw new BCYamlIOException("Cannot read field " + f.getName() + ": " + ex, ex);
        }
    }

    private static void set(Field f, Object o, Object value) throws BCYamlIOException {
        try {
            f.set(o, value);
        } catch (IllegalAccessException | IllegalArgumentException ex) {
            throw new BCYamlIOException("Cannot set field " + f.getName() + " of "
                    + o.getClass().getSimpleName() + " to " + value + ": " + ex, ex);
        }
    }
}

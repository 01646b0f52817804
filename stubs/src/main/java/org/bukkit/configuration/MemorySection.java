// Stand-in (part of the stubs/ host stand-in) for Bukkit's MemorySection:
// a ConfigurationSection kept in memory, in insertion order.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    protected MemorySection() {
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof ConfigurationSection) {
                for (Map.Entry<String, Object> sub : ((ConfigurationSection) e.getValue()).getValues(true).entrySet()) {
                    out.put(e.getKey() + "." + sub.getKey(), sub.getValue());
                }
            }
        }
        return out;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public Object get(String path) {
        // Looks only in this section, while Bukkit's get(path) falls back to the configuration's
        // defaults, which this stub does not have.
        return get(path, null);
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        // The path separator is always '.', while Bukkit takes it from the configuration's
        // options.
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object value = map.get(path);
            return value == null ? def : value;
        }
        Object sub = map.get(path.substring(0, dot));
        return sub instanceof ConfigurationSection ? ((ConfigurationSection) sub).get(path.substring(dot + 1), def) : def;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        // A section gives def here, while Bukkit's getString returns the section's toString.
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    @Override
    public long getLong(String path) {
        return getLong(path, 0L);
    }

    @Override
    public long getLong(String path, long def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, 0.0);
    }

    @Override
    public double getDouble(String path, double def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    @Override
    public List<?> getList(String path) {
        Object value = get(path);
        return value instanceof List ? (List<?>) value : null;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Integer || o instanceof Long || o instanceof Double
                        || o instanceof Float || o instanceof Short || o instanceof Byte || o instanceof Boolean
                        || o instanceof Character) {
                    out.add(String.valueOf(o));
                }
            }
        }
        return out;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<Integer> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            // Character entries are dropped, while Bukkit's getIntegerList adds their char code.
            for (Object o : list) {
                if (o instanceof Number) {
                    out.add(((Number) o).intValue());
                } else if (o instanceof String) {
                    try {
                        out.add(Integer.valueOf((String) o));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return out;
    }

    @Override
    public List<Double> getDoubleList(String path) {
        List<Double> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            // Character entries are dropped here too, while Bukkit's getDoubleList adds their char
            // code.
            for (Object o : list) {
                if (o instanceof Number) {
                    out.add(((Number) o).doubleValue());
                } else if (o instanceof String) {
                    try {
                        out.add(Double.valueOf((String) o));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            MemorySection section = new MemorySection();
            map.put(path, section);
            return section;
        }
        return child(path.substring(0, dot)).createSection(path.substring(dot + 1));
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            if (value != null || map.get(head) instanceof ConfigurationSection) {
                child(head).set(path.substring(dot + 1), value);
            }
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map) {
            ConfigurationSection section = createSection(path);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                section.set(String.valueOf(e.getKey()), e.getValue());
            }
        } else {
            map.put(path, value);
        }
    }

    private ConfigurationSection child(String key) {
        Object sub = map.get(key);
        return sub instanceof ConfigurationSection ? (ConfigurationSection) sub : createSection(key);
    }
}

// Replacement for the maker's tomeito_api library (not served by any registry): a YAML config file.
package xyz.torvalia.tomeito_api.providers;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

import xyz.torvalia.tomeito_api.utils.Log;

/** Flat top-level keys, loaded when created (empty if the file is missing or broken). */
public class ConfigProvider {
    private final File file;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public ConfigProvider(String path) {
        this(new File(path));
    }

    public ConfigProvider(File file) {
        this.file = file;
        if (!file.exists()) return;
        try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            Object loaded = new Yaml().load(in);
            if (loaded instanceof Map) ((Map<?, ?>) loaded).forEach((k, v) -> values.put(String.valueOf(k), v));
        } catch (IOException | RuntimeException e) {
            Log.with("ConfigProvider").warn("Could not load " + file + ": " + e);
        }
    }

    public synchronized boolean getBoolean(String key, boolean def) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public synchronized long getLong(String key, long def) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).longValue() : def;
    }

    public synchronized String getString(String key, String def) {
        Object v = values.get(key);
        return v == null ? def : String.valueOf(v);
    }

    /** Empty when absent; elements are turned into strings. */
    public synchronized List<String> getStringList(String key) {
        List<String> out = new ArrayList<>();
        Object v = values.get(key);
        if (v instanceof List) ((List<?>) v).forEach(o -> out.add(String.valueOf(o)));
        return out;
    }

    /** Empty when absent; elements that are not maps are skipped. */
    public synchronized List<Map<?, ?>> getMapList(String key) {
        List<Map<?, ?>> out = new ArrayList<>();
        Object v = values.get(key);
        if (v instanceof List) ((List<?>) v).forEach(o -> {
            if (o instanceof Map) out.add((Map<?, ?>) o);
        });
        return out;
    }

    /** A null value removes the key. */
    public synchronized void set(String key, Object value) {
        if (value == null) values.remove(key);
        else values.put(key, value);
    }

    /** Writes plain block-style YAML (no class tags), creating missing folders. */
    public synchronized void save() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        try (Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(plain(values), out);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save " + file, e);
        }
    }

    /** Deep copy into LinkedHashMap/ArrayList/String/Number/Boolean. */
    private static Object plain(Object v) {
        if (v instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) v).forEach((k, o) -> map.put(String.valueOf(k), plain(o)));
            return map;
        }
        if (v instanceof Iterable) {
            List<Object> list = new ArrayList<>();
            ((Iterable<?>) v).forEach(o -> list.add(plain(o)));
            return list;
        }
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean) return v;
        return String.valueOf(v);
    }
}

// Stand-in for the server's API (Bukkit 1.12.2): a section of a loaded configuration.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class MemorySection {
    private final Map<String, Object> values;

    public MemorySection(Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    /** With deep, nested sections' values also appear under "section.key" paths. */
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        values.forEach((key, value) -> {
            out.put(key, value);
            if (deep && value instanceof MemorySection) {
                ((MemorySection) value).getValues(true).forEach((k, v) -> out.put(key + "." + k, v));
            }
        });
        return out;
    }
}

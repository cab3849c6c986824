// Stand-in for the server's internals (NMS v1_12_R1): an item's NBT data, printed as NBT-like text.
package net.minecraft.server.v1_12_R1;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NBTTagCompound {
    private final Map<String, Object> map = new LinkedHashMap<>();

    /** Values: String, Number, NBTTagCompound or a List of these. */
    public void set(String key, Object value) {
        map.put(key, value);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        map.forEach((k, v) -> {
            if (sb.length() > 1) sb.append(',');
            sb.append(k).append(':');
            write(sb, v);
        });
        return sb.append('}').toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof String) {
            sb.append('"').append(((String) v).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        } else if (v instanceof List) {
            sb.append('[');
            List<?> list = (List<?>) v;
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, list.get(i));
            }
            sb.append(']');
        } else {
            // Numbers are written without type suffixes, unlike Minecraft's own tags, whose text
            // marks bytes, shorts, longs, floats and doubles with b, s, L, f and d.
            sb.append(v);
        }
    }
}

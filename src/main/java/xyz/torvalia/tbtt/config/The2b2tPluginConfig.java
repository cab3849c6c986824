/*
 * Holds server-wide plugin state loaded from ./plugins/2b2t/config.yml: diamond-rank periods, the
 * VIP and HyperVIP player sets, stored end-portal locations, the last-check time and two settings.
 * Everything loads in the static initializer when the class is first used, which calling init()
 * triggers. Callers change the public collections directly and persist them with save(). save()
 * writes every value back in the shapes the loader reads.
 */
package xyz.torvalia.tbtt.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;

import util.Collection;
import util.CollectionList;

import xyz.torvalia.tbtt.api.RecentPaymentResponse;
import xyz.torvalia.tbtt.util.DiamondRankData;
import xyz.torvalia.tbtt.util.Unit;
import xyz.torvalia.tomeito_api.providers.ConfigProvider;
import xyz.torvalia.tomeito_api.utils.Log;

public class The2b2tPluginConfig {
    private static final Log.Logger LOGGER = Log.with("2b2t");
    private static final ConfigProvider config = new ConfigProvider("./plugins/2b2t/config.yml");

    /**
     * Static initializers run in text order. This field and the three collections below exist
     * before the static block fills them, and queueServer and paymentsUrl are read after it.
     */
    public static long lastCheck = config.getLong("lastCheck", 0L);
    public static final Collection<UUID, DiamondRankData> diamondRankData = new Collection<>();
    public static final Set<UUID> vip =
            Collections.synchronizedSet(new HashSet<>());
    public static final Set<UUID> hyperVip =
            Collections.synchronizedSet(new HashSet<>());

    /**
     * Used as a concurrent set. Keys are portal block locations, and every value is Unit.INSTANCE.
     */
    public static final ConcurrentHashMap<Location, Object> END_PORTALS;

    public static void init() {
        // do nothing
    }

    static {
        // Each entry is converted to a map. Entries that fail conversion, hold a bad uuid or have
        // non-string timestamps are logged and skipped, so the rest still load.
        config.getMapList("diamondRankData").forEach(data -> {
            Map<String, Object> map = RecentPaymentResponse.toMap(data);
            if (map == null) {
                LOGGER.warn("Failed to parse diamond rank data: " + data);
                return;
            }
            String s = (String) map.get("uuid");
            UUID uuid;
            try {
                uuid = UUID.fromString(s);
            } catch (RuntimeException ex) {
                LOGGER.warn("Failed to parse uuid of diamond rank data: " + s);
                return;
            }
            try {
                // Timestamps are stored as strings, matching what save() writes.
                long activatedAt = Long.parseLong((String) map.get("activatedAt"));
                long expiresAt = Long.parseLong((String) map.get("expiresAt"));
                DiamondRankData rankData = new DiamondRankData(uuid, activatedAt, expiresAt);
                diamondRankData.add(uuid, rankData);
                LOGGER.info("Loaded diamond rank data: " + rankData);
            } catch (ClassCastException | NullPointerException ex) {
                LOGGER.warn("Failed to parse diamond rank data of " + s + ": " + map);
                ex.printStackTrace();
            }
        });
        // Malformed UUID strings are logged and skipped rather than stopping the load.
        config.getStringList("vip").forEach(s -> {
            try {
                vip.add(UUID.fromString(s));
            } catch (RuntimeException ex) {
                LOGGER.warn("Failed to parse UUID of VIP: " + s);
            }
        });
        config.getStringList("hyperVip").forEach(s -> {
            try {
                hyperVip.add(UUID.fromString(s));
            } catch (RuntimeException ex) {
                LOGGER.warn("Failed to parse UUID of HyperVIP: " + s);
            }
        });
        END_PORTALS = new ConcurrentHashMap<>();
        config.getMapList("endPortals").forEach(endPortalData -> {
            Map<String, Object> map = (Map<String, Object>) endPortalData;
            // Location.deserialize reads the map produced by Location.serialize in save().
            Location loc = Location.deserialize(map);
            END_PORTALS.put(loc, Unit.INSTANCE);
        });
    }

    public static final boolean queueServer = config.getBoolean("queueServer", false);
    public static final String paymentsUrl = config.getString("paymentsUrl", "https://status.server.example/api/payments.json");

    public static void addDiamondRank(@NotNull("uuid") UUID uuid, long time) {
        // The period starts at time and ends 2592000000 later in the same unit. For example, time
        // 1000 gives expiresAt 2592001000.
        diamondRankData.add(uuid, new DiamondRankData(uuid, time, time + 2592000000L));
    }

    public static void save() {
        config.set("lastCheck", lastCheck);
        config.set("vip", new CollectionList<>(vip).map(UUID::toString));
        config.set("hyperVip", new CollectionList<>(hyperVip).map(UUID::toString));
        List<Map<String, String>> data = new ArrayList<>();
        // Each record's numbers are written as strings, the form the static block parses back.
        diamondRankData.valuesList().forEach(rankData -> {
            Map<String, String> map = new HashMap<>();
            map.put("uuid", rankData.uuid.toString());
            map.put("activatedAt", Long.toString(rankData.activatedAt));
            map.put("expiresAt", Long.toString(rankData.expiresAt));
            data.add(map);
        });
        config.set("diamondRankData", data);
        List<Map<String, Object>> endPortals = new ArrayList<>();
        // Only the keys are saved; the placeholder values are rebuilt on load.
        END_PORTALS.keySet().forEach(location -> {
            Map<String, Object> map = location.serialize();
            endPortals.add(map);
        });
        config.set("endPortals", endPortals);
        // All values are set before this single write.
        config.save();
    }
}

/*
 * Turns a JSON array of payment records into RecentPaymentResponse values, each holding a time, a
 * buyer profile, a price, a currency and an optional rank. parse walks the array and uses toMap
 * and toList so it accepts either plain collections or org.json objects. It drops any record whose
 * payment, customer or packages part has the wrong shape. The rank is chosen from the record's
 * package ids before the object is built.
 */
package xyz.torvalia.tbtt.api;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.MemorySection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

import util.CollectionList;
import util.ICollectionList;
import util.UUIDUtil;

import xyz.torvalia.mcutil.common.PlayerProfile;
import xyz.torvalia.mcutil.common.SimplePlayerProfile;
import xyz.torvalia.tbtt.util.Rank;

public class RecentPaymentResponse {
    private final long timestamp;
    private final PlayerProfile profile;
    private final double price;
    private final String currency;
    /**
     * Null when no package in the payment has one of the package ids that parse checks.
     */
    @Nullable
    private final Rank rank;

    public RecentPaymentResponse(long timestamp, PlayerProfile profile, double price, String currency, @Nullable Rank rank) {
        this.timestamp = timestamp;
        this.profile = profile;
        this.price = price;
        this.currency = currency;
        this.rank = rank;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public PlayerProfile getProfile() {
        return profile;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    @Nullable public Rank getRank() {
        return rank;
    }

    /**
     * Builds a new list in array order. A record missing its payment, customer or packages
     * section, or whose sections are not maps or lists, is skipped without error, so an empty or
     * fully malformed array gives an empty list.
     */
    @NotNull
    public static ICollectionList<RecentPaymentResponse> parse(@NotNull("JSONArray") JSONArray array) {
        ICollectionList<RecentPaymentResponse> list = new CollectionList<>();
        array.forEach(element -> {
            Map<String, Object> map = toMap(element);
            if (map == null) return;
            Map<String, Object> payment = toMap(map.get("payment"));
            if (payment == null) return;
            Map<String, Object> customer = toMap(map.get("customer"));
            if (customer == null) return;
            List<Object> packages = toList(map.get("packages"));
            if (packages == null) return;
            Rank rank = null;
            // package ids of the rank packages; the rank with the highest ordinal wins
            for (Object packageObj : packages) {
                Map<String, Object> pkg = toMap(packageObj);
                // This return leaves the lambda for the whole record, so one malformed package
                // drops the entire payment, not only that package.
                if (pkg == null) return;
                // The id must arrive as an Integer; any other type makes the cast throw, which
                // ends parse.
                int packageId = (int) pkg.get("package_id");
                if (packageId == 4291119 && (rank == null || rank.ordinal() < Rank.DIAMOND.ordinal())) rank = Rank.DIAMOND;
                if (packageId == 4280515 && (rank == null || rank.ordinal() < Rank.VIP.ordinal())) rank = Rank.VIP;
                if (packageId == 4287295 && (rank == null || rank.ordinal() < Rank.HYPER_VIP.ordinal())) rank = Rank.HYPER_VIP;
            }
            String name = (String) customer.get("ign");
            UUID uuid = UUIDUtil.uuidFromStringWithoutDashes((String) customer.get("uuid"));
            SimplePlayerProfile profile = new SimplePlayerProfile(name, uuid);
            Object priceObj = payment.get("price");
            // JSON numbers can come back as Integer or Double: a price of 5 arrives as Integer 5
            // and is widened to 5.0, while 4.99 is cast directly.
            double price = priceObj instanceof Integer ? (double) (int) priceObj : (double) priceObj;
            Object timestampObj = payment.get("timestamp");
            // Small timestamps decode as Integer and are widened; larger ones are expected as
            // Long.
            long timestamp = timestampObj instanceof Integer ? (long) (int) timestampObj : (long) timestampObj;
            String currency = (String) payment.get("currency");
            list.add(new RecentPaymentResponse(timestamp, profile, price, currency, rank));
        });
        return list;
    }

    /**
     * Accepts plain maps, org.json objects and Bukkit memory sections. Anything else, including
     * null, gives null, which parse treats as a reason to skip.
     */
    public static Map<String, Object> toMap(Object object) {
        if (object instanceof Map) return (Map<String, Object>) object;
        if (object instanceof JSONObject) return ((JSONObject) object).toMap();
        // A deep read, so keys of child sections are included as well.
        if (object instanceof MemorySection) return ((MemorySection) object).getValues(true);
        return null;
    }

    /**
     * Does for arrays what toMap does for objects: lists and JSONArrays pass through, anything
     * else returns null.
     */
    private static List<Object> toList(Object object) {
        if (object instanceof List) return (List<Object>) object;
        if (object instanceof JSONArray) return ((JSONArray) object).toList();
        return null;
    }
}

/*
 * Server-side helpers working through Bukkit and the NMS classes directly. The tab-list path takes
 * the one-minute TPS, rounds and colours it by band, and passes it with the player count to
 * sendPlayerListHeaderFooter. That method also reads the five-second TPS from TaskUpdateTabList
 * and the feature toggles on EventListener and this class, then fills the packet by reflection.
 * Other helpers read plugin config for ranks and name formatting, walk block regions, scale tick
 * counts by current TPS, log the main thread's stack, and strip items with oversized NBT.
 */
package xyz.torvalia.tbtt.util;

import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.server.v1_12_R1.ChatComponentText;
import net.minecraft.server.v1_12_R1.ChatModifier;
import net.minecraft.server.v1_12_R1.EnumChatFormat;
import net.minecraft.server.v1_12_R1.MinecraftServer;
import net.minecraft.server.v1_12_R1.NBTTagCompound;
import net.minecraft.server.v1_12_R1.PacketPlayOutChat;
import net.minecraft.server.v1_12_R1.PacketPlayOutPlayerListHeaderFooter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.CollectionList;
import util.reflect.Ref;

import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tbtt.config.The2b2tPluginConfig;
import xyz.torvalia.tbtt.config.UserConfig;
import xyz.torvalia.tbtt.events.EventListener;
import xyz.torvalia.tbtt.tasks.TaskUpdateTabList;
import xyz.torvalia.tomeito_api.TomeitoAPI;
import xyz.torvalia.tomeito_api.utils.Log;

public class Util {
    private static final Log.Logger LOGGER = Log.with("2b2t");

    /**
     * Nothing in this class sets these flags. When set, each one adds a note to every player's
     * tab-list footer.
     */
    public static boolean disableLiquidSpread = false;
    public static boolean disableWitherSkullSpawn = false;

    @Contract(pure = true)
    public static @NotNull String toString(@NotNull Location location) {
        String world = location.getWorld().getName();
        // Each coordinate is rounded to two decimals: 12.3456 * 100 = 1234.56, which rounds to
        // 1235, and 1235 / 100 = 12.35.
        double x = Math.round(location.getX() * 100D) / 100D;
        double y = Math.round(location.getY() * 100D) / 100D;
        double z = Math.round(location.getZ() * 100D) / 100D;
        return "Location{" +
                "world=" + world +
                ", x=" + x +
                ", y=" + y +
                ", z=" + z +
                '}';
    }

    public static void broadcastMessage(String s) {
        Bukkit.getConsoleSender().sendMessage(s);
        // Each player gets a raw chat packet on their connection, built from TomeitoAPI's online
        // list rather than Bukkit's broadcast.
        TomeitoAPI.getOnlinePlayers().forEach(player -> ((CraftPlayer) player).getHandle().playerConnection.sendPacket(new PacketPlayOutChat(new ChatComponentText(s))));
    }

    public static @Nullable Rank getRank(@NotNull UUID uuid) {
        // Lists are checked in the order HYPER_VIP, VIP, DIAMOND, so a UUID present in several
        // lists gets the first match. Null means no rank.
        if (The2b2tPluginConfig.hyperVip.contains(uuid)) return Rank.HYPER_VIP;
        if (The2b2tPluginConfig.vip.contains(uuid)) return Rank.VIP;
        if (The2b2tPluginConfig.diamondRankData.containsKey(uuid)) return Rank.DIAMOND;
        return null;
    }

    public static boolean isOp(UUID uuid) {
        // Linear scan over every operator entry, including players who are offline.
        return Bukkit.getOperators().stream().anyMatch(p -> p.getUniqueId().equals(uuid));
    }

    public static void broadcastPlayerListHeaderFooter() {
        ChatColor tpsColor = getTPSColor();
        // TPS is rounded and coloured once and the same string is reused for every player. Only
        // ping differs per player.
        String tps = tpsColor + "" + getRoundedTPS();
        int onlinePlayers = Bukkit.getOnlinePlayers().size();
        TomeitoAPI.getOnlinePlayers().forEach(player -> sendPlayerListHeaderFooter(player, tps, onlinePlayers));
    }

    public static void sendPlayerListHeaderFooter(Player player) {
        ChatColor tpsColor = getTPSColor();
        sendPlayerListHeaderFooter(player, tpsColor + "" + getRoundedTPS(), Bukkit.getOnlinePlayers().size());
    }

    private static double getRoundedTPS() {
        double tps = getTPS();
        // Rounds to two decimals: 19.876 becomes 1987.6, rounds to 1988, and divides back to
        // 19.88.
        return Math.round(tps * 100) / 100D;
    }

    private static ChatColor getTPSColor() {
        return getTPSColor(getTPS());
    }

    /**
     * Bands: 16 and above is green, 10 to under 16 yellow, 5 to under 10 red, and anything lower,
     * or NaN (every comparison false), dark red. For example, 12.4 is yellow.
     */
    private static ChatColor getTPSColor(double tps) {
        ChatColor tpsColor;
        if (tps >= 16) {
            tpsColor = ChatColor.GREEN;
        } else if (tps < 16 && tps >= 10) {
            tpsColor = ChatColor.YELLOW;
        } else if (tps < 10 && tps >= 5) {
            tpsColor = ChatColor.RED;
        } else {
            tpsColor = ChatColor.DARK_RED;
        }
        return tpsColor;
    }

    public static double getTPS() {
        try {
            // Bukkit.getTPS exists only on server forks that add it. Elsewhere the call throws
            // NoSuchMethodError at runtime, and the one-minute rolling average is read from the
            // NMS server instead.
            return Bukkit.getTPS()[0];
        } catch (NoSuchMethodError e) {
            return ((CraftServer) Bukkit.getServer()).getServer().tps1.getAverage();
        }
    }

    public static void sendPlayerListHeaderFooter(Player player, String tps, int onlinePlayers) {
        PacketPlayOutPlayerListHeaderFooter packet = new PacketPlayOutPlayerListHeaderFooter();
        StringBuilder header = new StringBuilder();
        header.append("\n");
        header.append(ChatColor.GOLD).append("Useful commands: /kill, /ignore, /ignoreword");
        StringBuilder footer = new StringBuilder();
        footer.append("\n");
        // Ping comes from the NMS player handle, so player must be a CraftPlayer.
        int ping = ((CraftPlayer) player).getHandle().ping;
        footer
                .append(getTPSColor(TaskUpdateTabList.tps)).append(TaskUpdateTabList.tps)
                .append(ChatColor.DARK_AQUA).append(" (5s) TPS - ")
                .append(tps).append(ChatColor.DARK_AQUA)
                .append(" (1m) TPS - ")
                .append(onlinePlayers).append(" players - ").append(ping).append(" ping");
        footer.append("\n\n");
        footer.append(ChatColor.GRAY).append("寄付 / Donate: donate.example\n");
        // count sets the layout: an even count starts a new line and an odd count joins with a
        // comma. All four toggles enabled therefore give two lines of two notes each.
        int count = 0;
        if (EventListener.disableRedstones) {
            if (count % 2 == 0) footer.append("\n");
            if (count % 2 == 1) footer.append(", ");
            footer.append(ChatColor.GOLD).append("Redstone is disabled");
            count++;
        }
        if (EventListener.disablePistons) {
            if (count % 2 == 0) footer.append("\n");
            if (count % 2 == 1) footer.append(", ");
            footer.append(ChatColor.GOLD).append("Piston is disabled");
            count++;
        }
        if (disableLiquidSpread) {
            if (count % 2 == 0) footer.append("\n");
            if (count % 2 == 1) footer.append(", ");
            footer.append(ChatColor.GOLD).append("Liquid spread is disabled").append(getTPS() < 10.0D ? " (< 8 TPS)" : "");
            count++;
        }
        if (disableWitherSkullSpawn) {
            if (count % 2 == 0) footer.append("\n");
            if (count % 2 == 1) footer.append(", ");
            footer.append(ChatColor.GOLD).append("Wither skull spawning is disabled").append(getTPS() < 12.0D ? " (< 12 TPS)" : "");
            count++;
        }
        // The header and footer are written into the packet's declared fields a and b through Ref
        // reflection. Both components get gold, non-italic base styling before the packet is sent.
        Ref.getClass(PacketPlayOutPlayerListHeaderFooter.class).getDeclaredField("a")
                .accessible(true).set(packet,
                new ChatComponentText(header.toString()).setChatModifier(
                        new ChatModifier().setColor(EnumChatFormat.GOLD).setItalic(false)
                )
        );
        Ref.getClass(PacketPlayOutPlayerListHeaderFooter.class).getDeclaredField("b")
                .accessible(true).set(packet,
                new ChatComponentText(footer.toString()).setChatModifier(
                        new ChatModifier().setColor(EnumChatFormat.GOLD).setItalic(false)
                )
        );
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

    public static boolean checkLiquidSpread(Material material) {
        // Matches both the flowing and the stationary lava and water material types.
        switch (material) {
            case LAVA:
            case STATIONARY_LAVA:
            case WATER:
            case STATIONARY_WATER:
                return true;
            default:
                return false;
        }
    }

    /**
     * Collects every block in the inclusive box between the two corners, in loc1's world. A block
     * is kept if it matches block (any type when null) and passes filterFunction (all pass when
     * null). Cost grows with the product of the three spans.
     */
    public static @NotNull CollectionList<Block> getBlocks(@NotNull Location loc1, @NotNull Location loc2, @Nullable Material block, @Nullable Function<Block, Boolean> filterFunction) {
        CollectionList<Block> blocks = new CollectionList<>();
        int x1 = loc1.getX() > loc2.getX() ? loc2.getBlockX() : loc1.getBlockX();
        int y1 = loc1.getY() > loc2.getY() ? loc2.getBlockY() : loc1.getBlockY();
        int z1 = loc1.getZ() > loc2.getZ() ? loc2.getBlockZ() : loc1.getBlockZ();
        // The start takes the lower corner's block coordinate and the end takes the other
        // corner's. For example, with loc1.x = 5 and loc2.x = 2, x1 = 2 and x2 = 5, so the loop
        // covers four columns.
        int x2 = loc1.getBlockX() == x1 ? loc2.getBlockX() : loc1.getBlockX();
        int y2 = loc1.getBlockY() == y1 ? loc2.getBlockY() : loc1.getBlockY();
        int z2 = loc1.getBlockZ() == z1 ? loc2.getBlockZ() : loc1.getBlockZ();
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    Block b = loc1.getWorld().getBlockAt(x, y, z);
                    if (block == null) {
                        if (filterFunction != null) {
                            if (filterFunction.apply(b)) blocks.add(b);
                        } else {
                            blocks.add(b);
                        }
                    } else if (b.getType() == block) {
                        if (filterFunction == null) {
                            blocks.add(b);
                        } else if (filterFunction.apply(b)) {
                            blocks.add(b);
                        }
                    }
                }
            }
        }
        return blocks;
    }

    public static int getWeightedTicks(int baseValue) {
        // Scales baseValue down as TPS falls and never returns more than baseValue. At 20 TPS,
        // ceil(20/1.5) = 14, 21 / (10/14) = 29.4, which ceils to 30, capped to 20. At 6 TPS,
        // ceil(4) = 4, 21 / 2.5 = 8.4, which ceils to 9. At 0 TPS the divisor is infinite and the
        // result is 0.
        return Math.min((int) Math.ceil((baseValue + 1.0D) / (10.0D / Math.ceil(getTPS() / 1.5D))), baseValue);
    }

    public static int getTicks() {
        // Static NMS tick counter; LagSpikeDetector compares successive readings of it to spot
        // stalls.
        return MinecraftServer.currentTick;
    }

    public static void dumpServerThread(Log.Logger logger) {
        // Requests the main server thread's info from the JVM thread bean with Integer.MAX_VALUE
        // as the stack depth.
        dumpThread(ManagementFactory.getThreadMXBean().getThreadInfo(MinecraftServer.getServer().primaryThread.getId(), Integer.MAX_VALUE), logger);
    }

    @SuppressWarnings("DuplicatedCode")
    public static void dumpThread(ThreadInfo thread, Log.Logger logger) {
        logger.error("------------------------------");
        logger.error("Current Thread: " + thread.getThreadName());
        logger.error("\tPID: " + thread.getThreadId() +
                " | Suspended: " + thread.isSuspended() +
                " | Native: " + thread.isInNative() +
                " | State: " + thread.getThreadState());
        // Printed only when the ThreadInfo carries monitor data; each entry shows the stack frame
        // where that monitor was locked.
        if (thread.getLockedMonitors().length != 0) {
            logger.error("\tThread is waiting on monitor(s):");
            for (MonitorInfo monitor : thread.getLockedMonitors()) {
                logger.error("\t\tLocked on:" + monitor.getLockedStackFrame());
            }
        }
        logger.error("\tStack:");
        for (StackTraceElement stack : thread.getStackTrace()) {
            logger.error("\t\t" + stack);
        }
    }

    public static void scanInventory(Inventory inventory) {
        // The slot loop runs inside the task handed to TomeitoAPI.run. Each non-empty slot is
        // converted to an NMS copy so its NBT tag can be read and measured.
        TomeitoAPI.run(() -> {
            for (int i = 0; i < inventory.getSize(); i++) {
                ItemStack item = inventory.getItem(i);
                if (item != null && item.getType() != Material.AIR) {
                    NBTTagCompound tag = CraftItemStack.asNMSCopy(item).getTag();
                    if (tag != null) {
                        // removes items whose NBT text exceeds 80000 characters
                        int bytes = tag.toString().length();
                        if (bytes > 80000) {
                            inventory.setItem(i, null);
                            String name;
                            // The log line names the holding player when there is one, otherwise
                            // the inventory's location.
                            if (inventory.getHolder() instanceof Player) {
                                name = ((Player) inventory.getHolder()).getName();
                            } else {
                                name = inventory.getLocation().toString();
                            }
                            LOGGER.info("Removed item " + item.getType() + " from " + name + " (" + bytes + " bytes)");
                        }
                    }
                }
            }
        });
    }

    public static void updatePlayerName(Player player) {
        // Looks up this player's UserConfig by UUID. The display name wraps prefix, name and
        // suffix in the name colour and ends with white. The tab-list name shows only the coloured
        // bare name.
        UserConfig userConfig = TBTTPlugin.config.get(player.getUniqueId());
        ChatColor nameColor = userConfig.getNameColor();
        String prefix = userConfig.getPrefix();
        String playerName = player.getName();
        String suffix = userConfig.getSuffix();

        player.setDisplayName(nameColor + prefix + playerName + suffix + ChatColor.WHITE);
        player.setPlayerListName(nameColor + playerName);
    }
}

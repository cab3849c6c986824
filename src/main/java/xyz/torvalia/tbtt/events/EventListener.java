/*
 * Bukkit event handlers that throttle world activity and decide which players see chat and log
 * lines. Piston moves are counted per chunk in a shared static map, and each count is undone by a
 * delayed task. Pistons, liquid flow and wither skull spawns are cancelled while the matching
 * static flag is set. Chat is coloured by the sender's UserConfig, and recipients who turned chat
 * off are dropped. Join, quit and death lines go only to online players whose UserConfig enables
 * that kind of line.
 */
package xyz.torvalia.tbtt.events;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.ChunkLoadEvent;

import util.Collection;

import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tbtt.config.UserConfig;
import xyz.torvalia.tbtt.util.ImmutableIntEntry;
import xyz.torvalia.tbtt.util.Util;

public class EventListener implements Listener {
    /**
     * Not read in this class; ListenerTest expects a redstone change to give power 0 while it is
     * true.
     */
    public static boolean disableRedstones = false;
    /**
     * While true, countPiston cancels every piston extend and retract before counting it.
     */
    public static boolean disablePistons = false;
    /**
     * Recent activity per chunk; AntiLagListener counts redstone, this class pistons.
     */
    public static final Collection<ImmutableIntEntry, AtomicInteger> redstones = new Collection<>();
    /**
     * Keyed by chunk x and z; the value is the number of piston moves in that chunk whose delayed
     * decrement has not run yet.
     */
    public static final Collection<ImmutableIntEntry, AtomicInteger> pistons = new Collection<>();
    /**
     * When each chunk was loaded, in ms.
     */
    public static final Collection<ImmutableIntEntry, Long> chunkAge = new Collection<>();

    @EventHandler
    public void onPistonExtend(BlockPistonExtendEvent e) {
        // Only the disabled flag cancels; counting a move never cancels it by itself.
        if (countPiston(e.getBlock())) e.setCancelled(true);
    }

    @EventHandler
    public void onPistonRetract(BlockPistonRetractEvent e) {
        if (countPiston(e.getBlock())) e.setCancelled(true);
    }

    /**
     * Counts like redstone in AntiLagListener; returns true while pistons are disabled.
     */
    private static boolean countPiston(Block block) {
        // Returns before counting, so moves made while pistons are disabled never raise a chunk's
        // count.
        if (disablePistons) return true;
        // Chunk coordinates, e.g. a block at x -3000 lies in chunk -188 because -3000 / 16 =
        // -187.5 floors to -188.
        ImmutableIntEntry entry = ImmutableIntEntry.of(block.getChunk().getX(), block.getChunk().getZ());
        // The first move in a chunk creates its counter; later moves reuse it.
        if (!pistons.containsKey(entry)) pistons.add(entry, new AtomicInteger());
        pistons.get(entry).incrementAndGet();
        // Each increment gets a matching decrement scheduled with a delay of 10, so the value
        // covers only recent moves; the lambda looks the entry up again when it runs.
        TBTTPlugin.post(() -> pistons.get(entry).decrementAndGet(), 10L);
        return false;
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent e) {
        // Stores the load time as a System.currentTimeMillis value under the chunk's coordinates.
        chunkAge.add(ImmutableIntEntry.fromChunk(e.getChunk()), System.currentTimeMillis());
    }

    @EventHandler
    public void onBlockFromTo(BlockFromToEvent e) {
        // Both conditions must hold: the global flag and a source material accepted by
        // Util.checkLiquidSpread; ListenerTest shows water blocked while stone still flows.
        if (Util.disableLiquidSpread && Util.checkLiquidSpread(e.getBlock().getType())) e.setCancelled(true);
    }

    @EventHandler
    public void onEntitySpawn(EntitySpawnEvent e) {
        // Only wither skulls are cancelled; other entity types spawn normally even with the flag
        // set.
        if (Util.disableWitherSkullSpawn && e.getEntityType() == EntityType.WITHER_SKULL) e.setCancelled(true);
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        UserConfig config = TBTTPlugin.config.get(e.getPlayer().getUniqueId());
        // Without a UserConfig the message is left uncoloured; otherwise the colour code is put in
        // front of the text.
        if (config != null) e.setMessage(config.getChatColor() + e.getMessage());
        // /togglechat hides other players' chat; the sender still sees their own line.
        e.getRecipients().removeIf(player -> {
            UserConfig c = TBTTPlugin.config.get(player.getUniqueId());
            // Players without a UserConfig keep receiving chat.
            return !player.equals(e.getPlayer()) && c != null && !c.isShowChatMessages();
        });
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        InetSocketAddress address = player.getAddress();
        if (address != null) TBTTPlugin.IP.add(player.getUniqueId(), address.getAddress().getHostAddress() + ":" + address.getPort());
        // AntiLagListener runs first and has made the UserConfig.
        Util.updatePlayerName(player);
        Util.sendPlayerListHeaderFooter(player);
        // The server's yellow line is dropped by CSuppressJoinLeftMessagePacketHandler.
        sendLog(ChatColor.GRAY + player.getName() + " joined the game", UserConfig::isShowPlayerJoinLog);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        // The quit line goes through the same per-player filter, using the left-log toggle.
        sendLog(ChatColor.GRAY + e.getPlayer().getName() + " left the game", UserConfig::isShowPlayerLeftLog);
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        // Read before clearing it, so the text can still be sent selectively below.
        String message = e.getDeathMessage();
        // null keeps the server from sending it to everyone.
        e.setDeathMessage(null);
        // A null death message sends nothing; otherwise only players with death messages on
        // receive it.
        if (message != null) sendLog(message, UserConfig::isShowDeathMessages);
    }

    /**
     * The predicate chooses which UserConfig toggle is read; players with no UserConfig never get
     * the line.
     */
    private static void sendLog(String line, Predicate<UserConfig> shows) {
        Bukkit.getOnlinePlayers().forEach(player -> {
            UserConfig config = TBTTPlugin.config.get(player.getUniqueId());
            if (config != null && shows.test(config)) player.sendMessage(line);
        });
    }
}

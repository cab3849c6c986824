/*
 * Runs a server plugin that, on enable, adds a crafting recipe, loads config and timings,
 * registers tick tasks, packet handlers, packet listeners, commands and event listeners, then
 * starts its own tick thread. A single-threaded scheduler fires every 100 ms; each run increments
 * the static ticks counter and walks the shared tasks queue, dropping any task whose doTick
 * returns false, which is how post schedules one-shot and delayed work. Received and sent packets
 * pass through ordered handler lists, and the names of packets let through are recorded per player
 * UUID and removed again through post ten ticks later. Commands, the chat event listener and three
 * of the tasks are skipped when queueServer is set, so the config must be loaded before any of
 * them are registered.
 */
package xyz.torvalia.tbtt;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.minecraft.server.v1_12_R1.PacketPlayInWindowClick;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.BlockState;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.Collection;
import util.CollectionList;
import util.CollectionSet;

import xyz.torvalia.packetListener.SimplePacketListenerAPI;
import xyz.torvalia.tbtt.commands.ChatColorCommand;
import xyz.torvalia.tbtt.commands.MainCommand;
import xyz.torvalia.tbtt.commands.NameColorCommand;
import xyz.torvalia.tbtt.commands.PrefixCommand;
import xyz.torvalia.tbtt.commands.RegenerateCommand;
import xyz.torvalia.tbtt.commands.SuffixCommand;
import xyz.torvalia.tbtt.commands.ToggleChatCommand;
import xyz.torvalia.tbtt.config.The2b2tPluginConfig;
import xyz.torvalia.tbtt.config.UserConfig;
import xyz.torvalia.tbtt.core.RemovableTickable;
import xyz.torvalia.tbtt.events.AntiLagListener;
import xyz.torvalia.tbtt.events.EventListener;
import xyz.torvalia.tbtt.packetHandler.CBlockUpdateWatcherPacketHandler;
import xyz.torvalia.tbtt.packetHandler.CSuppressJoinLeftMessagePacketHandler;
import xyz.torvalia.tbtt.packetHandler.CancelSignal;
import xyz.torvalia.tbtt.packetHandler.ClientBoundPacketHandler;
import xyz.torvalia.tbtt.packetHandler.SArmAnimationPacketLimiter;
import xyz.torvalia.tbtt.packetHandler.SAutoRecipePacketLimiter;
import xyz.torvalia.tbtt.packetHandler.SBlockDigPacketLimiter;
import xyz.torvalia.tbtt.packetHandler.SBlockPlacePacketLimiter;
import xyz.torvalia.tbtt.packetHandler.SCustomPayloadHardPacketLimiter;
import xyz.torvalia.tbtt.packetHandler.SCustomPayloadPacketLimiter;
import xyz.torvalia.tbtt.packetHandler.SDontProcessDisconnectedPlayers;
import xyz.torvalia.tbtt.packetHandler.SEntityActionPacketLimiter;
import xyz.torvalia.tbtt.packetHandler.SExploitBookPacketHandler;
import xyz.torvalia.tbtt.packetHandler.SGlobalPacketLimiter;
import xyz.torvalia.tbtt.packetHandler.SPositionPacketLimiter;
import xyz.torvalia.tbtt.packetHandler.SUseItemPacketLimiter;
import xyz.torvalia.tbtt.packetHandler.SWindowClickPacketLimiter;
import xyz.torvalia.tbtt.packetHandler.ServerBoundPacketHandler;
import xyz.torvalia.tbtt.tasks.TaskCheckDiamondRank;
import xyz.torvalia.tbtt.tasks.TaskCheckRecentPayment;
import xyz.torvalia.tbtt.tasks.TaskCheckTPS;
import xyz.torvalia.tbtt.tasks.TaskCheckTrackingVehiclesTimer;
import xyz.torvalia.tbtt.tasks.TaskDetectLagSpike;
import xyz.torvalia.tbtt.tasks.TaskForEachAllPlayers;
import xyz.torvalia.tbtt.tasks.TaskTrackEntities;
import xyz.torvalia.tbtt.tasks.TaskTrackVehicles;
import xyz.torvalia.tbtt.tasks.TaskUpdateTabList;
import xyz.torvalia.tbtt.timings.Timings;
import xyz.torvalia.tbtt.timings.TimingsHandler;
import xyz.torvalia.tbtt.util.ImmutableIntEntry;
import xyz.torvalia.tomeito_api.TomeitoAPI;
import xyz.torvalia.tomeito_api.utils.Log;

public class TBTTPlugin extends JavaPlugin {
    private static final Log.Logger LOGGER = Log.with("2b2t");
    /**
     * Created at class load without the daemon flag; startTick replaces it with a daemon executor,
     * and onDisable shuts down whichever executor is current at that time.
     */
    private static ScheduledExecutorService timer = new ScheduledThreadPoolExecutor(1,
            new ThreadFactoryBuilder().setNameFormat("2b2t Tick Thread").build()
    );
    /**
     * Handlers run in insertion order for every received packet, so the order in
     * registerPacketHandlers decides which handler's verdict wins and which handlers a
     * CancelSignal skips.
     */
    private static final CollectionList<ServerBoundPacketHandler> serverBoundPacketHandlers = new CollectionList<>();
    private static final CollectionList<ClientBoundPacketHandler> clientBoundPacketHandlers = new CollectionList<>();
    /**
     * post adds entries from the packet listener callbacks while the tick thread streams over and
     * removes from this queue; a concurrent queue lets both happen without a
     * ConcurrentModificationException.
     */
    private static final ConcurrentLinkedQueue<RemovableTickable> tasks = new ConcurrentLinkedQueue<>();
    public static final CollectionSet<UUID> teleportedRecently = new CollectionSet<>();
    /**
     * Per player, holds one entry per received packet that was let through within roughly the last
     * 10 ticks, because each name is added on arrival and removed by a delayed post.
     */
    public static final ConcurrentHashMap<UUID, CollectionList<String>> receivedPackets = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, CollectionList<String>> sentPackets = new ConcurrentHashMap<>();
    public static final CollectionSet<UUID> disconnectQueue = new CollectionSet<>();
    public static final Collection<UUID, UserConfig> config = new Collection<>();
    public static final Collection<UUID, String> IP = new Collection<>();
    public static TBTTPlugin plugin;
    public static final Collection<Entity, AtomicInteger> trackingVehicles = new Collection<>();
    public static final Set<UUID> notRideableVehicles = Collections.synchronizedSet(new HashSet<>());
    public static final ConcurrentHashMap<ImmutableIntEntry, AtomicInteger> blockUpdates = new ConcurrentHashMap<>();

    /**
     * Counts tick runs since the class loaded and is never reset, not even by startTick; post
     * measures its delays against it, so a delay of 10 is about one second.
     */
    public static long ticks = 0;

    /**
     * Stays null until startTick has scheduled once; startTick uses it to decide whether an
     * earlier executor must be shut down first.
     */
    @Nullable
    private Runnable currentTask;

    public void onEnable() {
        // Static code reached during enable, such as the post method and packet callbacks, relies
        // on this field being set before anything else runs.
        plugin = this;
        // Enchanted Golden Apple Recipe
        try {
            // Item data value 1 on a golden apple gives the enchanted variant, so eight gold
            // blocks around an apple craft it.
            ShapedRecipe enchantedGoldenApple = new ShapedRecipe(new NamespacedKey(this, "enchanted_golden_apple"), new ItemStack(Material.GOLDEN_APPLE, 1, (short) 1));
            enchantedGoldenApple.shape("XXX", "XAX", "XXX");
            enchantedGoldenApple.setIngredient('X', Material.GOLD_BLOCK);
            enchantedGoldenApple.setIngredient('A', Material.APPLE);
            Bukkit.addRecipe(enchantedGoldenApple);
        } catch (RuntimeException ex) {
            // Any runtime failure while adding the recipe is only logged, and enabling carries on
            // with the rest of the setup.
            LOGGER.warn("Do not report this error: " + ex.getMessage());
        }
        // Initialize configs
        The2b2tPluginConfig.init();
        // Initialize timings
        TimingsHandler.reload();
        // Register everything
        registerTasks();
        registerPacketHandlers();
        registerPacketListeners();
        // The queueServer flag is only readable here because The2b2tPluginConfig.init has already
        // run a few lines above.
        if (!The2b2tPluginConfig.queueServer) registerCommands();
        startTick(); // start ticking

        // start listening for events
        Bukkit.getPluginManager().registerEvents(new AntiLagListener(), this);
        if (!The2b2tPluginConfig.queueServer) Bukkit.getPluginManager().registerEvents(new EventListener(), this);

        // Start Bukkit task
        startBukkitTask();

        // Register user config
        TomeitoAPI.getOnlinePlayers().forEach(player -> {
            // Covers players who are online when the plugin enables; the containsKey check keeps
            // an existing UserConfig instead of replacing it.
            if (!config.containsKey(player.getUniqueId())) config.add(player.getUniqueId(), new UserConfig(player.getUniqueId()));
        });
    }

    public void onDisable() {
        LOGGER.info("Cancelling timer");
        // The tick thread is stopped before saving, so no task can change state while the configs
        // are written; shutdownNow also interrupts a tick in progress.
        timer.shutdownNow();
        LOGGER.info("Saving configuration");
        The2b2tPluginConfig.save();
        // save user configs
        LOGGER.info("Saving user configurations");
        // Each UserConfig in the collection is saved in turn; players without an entry have
        // nothing to save.
        config.valuesList().forEach(UserConfig::save);
        LOGGER.info("Saved user configurations");
    }

    private void startBukkitTask() {
    }

    @Deprecated
    public static void removeMaliciousShulkerBox(Inventory inventory) {
        int total = 0;
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack itemStack = inventory.getItem(i);
            if (itemStack != null) {
                removeMaliciousShulkerBox(itemStack);
                if (itemStack.getType() == Material.WRITTEN_BOOK || itemStack.getType() == Material.BOOK_AND_QUILL) {
                    int length = removeMaliciousBook(itemStack);
                    // A 6000-character book is cleared here, while a 4000-character one stays;
                    // either way its length is still added to the total below.
                    if (length > 5000) inventory.setItem(i, null);
                    total += length;
                    // Once the total passes 25000, this and every later book is cleared. With
                    // three 9000-character books the totals are 9000, 18000 and 27000: each book
                    // is cleared for its own size, and the third also for the total.
                    if (total > 25000) inventory.setItem(i, null);
                }
            }
        }
    }

    @Deprecated
    public static void removeMaliciousShulkerBox(ItemStack itemStack) {
        if (itemStack == null) return;
        ItemMeta meta = itemStack.getItemMeta();
        if (meta instanceof BlockStateMeta) {
            BlockStateMeta blockStateMeta = (BlockStateMeta) meta;
            BlockState state = blockStateMeta.getBlockState();
            if (state instanceof ShulkerBox) {
                ShulkerBox shulkerBox = (ShulkerBox) state;
                removeMaliciousShulkerBox(shulkerBox.getInventory());
                // The state is a copy, so it is set back on the item.
                blockStateMeta.setBlockState(shulkerBox);
                // getItemMeta hands back a copy, so the edited meta must be stored on the stack
                // again for the change to stick.
                itemStack.setItemMeta(blockStateMeta);
            }
        }
    }

    @Deprecated
    public static int removeMaliciousBook(ItemStack stack) {
        if (stack == null) return 0;
        if (stack.getType() == Material.WRITTEN_BOOK || stack.getType() == Material.BOOK_AND_QUILL) {
            BookMeta bookMeta = (BookMeta) stack.getItemMeta();
            int length = 0;
            for (String page : bookMeta.getPages()) {
                length += page.length();
            }
            return length;
        }
        return 0;
    }

    /**
     * Counts consecutive failed ticks; one successful tick resets it to 0, and at 10 failures in a
     * row the tick executor is shut down.
     */
    public int tickErrors = 0;

    /**
     * Can be called again to restart ticking once an earlier call has scheduled work; the previous
     * executor is then shut down and replaced. Ticks start after 100 ms and repeat every 100 ms,
     * and the daemon thread does not keep the JVM alive.
     */
    public void startTick() {
        if (currentTask != null) timer.shutdownNow(); // shutdown current timer if currentTask is not empty.
        timer = new ScheduledThreadPoolExecutor(1, new ThreadFactoryBuilder().setNameFormat("2b2t Tick Thread").setDaemon(true).build());
        timer.scheduleAtFixedRate(currentTask = () -> {
            try {
                Timings.fullTickTimer.startTiming();
                ticks++;
                // Only tasks whose canExecute is true are ticked; those whose doTick returns false
                // are removed, while tasks not yet ready stay queued. For example, post(r, 10)
                // made at tick 5 runs on the first pass where ticks is at least 15 and is then
                // dropped.
                tasks.stream().filter(r -> r.canExecute() && !r.doTick()).forEach(tasks::remove);
                Timings.fullTickTimer.stopTiming();
                TimingsHandler.tick();
                // A thrown exception skips this reset as well as stopTiming and
                // TimingsHandler.tick for that run.
                if (tickErrors != 0) tickErrors = 0;
            } catch (Throwable t) {
                // Every Throwable is caught here because an exception escaping a fixed-rate task
                // would stop all later runs; after catching it, the executor keeps scheduling.
                LOGGER.warn("2b2t Tick Thread died (Failed " + (++tickErrors) + " times in a row)");
                t.printStackTrace();
                // Checked for equality, so ticking stops on exactly the tenth consecutive failure;
                // a later startTick call starts again with the counter still at 10 until a tick
                // succeeds.
                if (tickErrors == 10) {
                    LOGGER.error("Tick failed 10 times in a row, stopped ticking.");
                    LOGGER.error("Please reboot the server or run /2b2t startTick to start ticking again.");
                    timer.shutdownNow();
                }
            }
        }, 100, 100, TimeUnit.MILLISECONDS);
    }

    private void registerPacketListeners() {
        SimplePacketListenerAPI.addReceivedPacketHandler(this, packet -> {
            try {
                // A player's list is created on the first received packet and is then reused for
                // every later packet from that player.
                if (!receivedPackets.containsKey(packet.getPlayer().getUniqueId())) receivedPackets.put(packet.getPlayer().getUniqueId(), new CollectionList<>());
                CollectionList<String> packets = receivedPackets.get(packet.getPlayer().getUniqueId());
                AtomicBoolean doAdd = new AtomicBoolean(true);
                AtomicBoolean cancel = new AtomicBoolean(false);
                // Each handler returns a Boolean: null leaves the recording decision alone, while
                // true or false overrides it, so the last non-null answer wins. A CancelSignal
                // skips the remaining handlers but keeps the decision made so far; any other
                // failure is logged and the next handler still runs.
                serverBoundPacketHandlers.forEach(handler -> {
                    if (cancel.get()) return;
                    try {
                        Boolean b = handler.handle(packet);
                        if (b != null) doAdd.set(b);
                    } catch (CancelSignal signal) {
                        cancel.set(true);
                    } catch (Throwable t) {
                        LOGGER.error("An error occurred while processing server bound packet " + packet.getPacketName() + "!");
                        t.printStackTrace();
                    }
                });
                // When recorded, the name is removed again 10 ticks (about one second) later,
                // which keeps the list a sliding window of recent packets.
                if (doAdd.get()) {
                    if (packets != null) packets.add(packet.getPacketName());
                    post(() -> {
                        // The list is looked up again at removal time, so nothing happens if the
                        // player's entry no longer exists by then.
                        CollectionList<String> list = receivedPackets.get(packet.getPlayer().getUniqueId());
                        if (list != null) list.remove(packet.getPacketName());
                    }, 10);
                }
            } catch (Throwable ex) {
                LOGGER.error("Caught exception inside server bound packet handler!");
                ex.printStackTrace();
            }
        });
        SimplePacketListenerAPI.addSentPacketHandler(this, packet -> {
            try {
                if (!sentPackets.containsKey(packet.getPlayer().getUniqueId())) sentPackets.put(packet.getPlayer().getUniqueId(), new CollectionList<>());
                CollectionList<String> packets = sentPackets.get(packet.getPlayer().getUniqueId());
                AtomicBoolean doAdd = new AtomicBoolean(true);
                // Unlike the received side, this side has no CancelSignal branch; a signal thrown
                // here falls into the generic catch, is logged, and the next handler still runs.
                clientBoundPacketHandlers.forEach(handler -> {
                    try {
                        Boolean b = handler.handle(packet);
                        if (b != null) doAdd.set(b);
                    } catch (Throwable t) {
                        LOGGER.error("An error occurred while processing client bound packet " + packet.getPacketName() + "!");
                        t.printStackTrace();
                    }
                });
                if (doAdd.get()) {
                    if (packets != null) packets.add(packet.getPacketName());
                    post(() -> {
                        CollectionList<String> list = sentPackets.get(packet.getPlayer().getUniqueId());
                        if (list != null) list.remove(packet.getPacketName());
                    }, 10);
                }
            } catch (Throwable ex) {
                LOGGER.error("Caught exception inside client bound packet handler!");
                ex.printStackTrace();
            }
        });
        // Reject oversized window click packets
        PacketPlayInWindowClick.SERVER_BOUND.on((packet, packetDataSerializer) -> {
            // Measures the bytes still readable when the hook runs: 20001 bytes throws, while
            // exactly 20000 passes.
            if (packetDataSerializer.readableBytes() > 20000)
                throw new RuntimeException("Too large packet: " + packetDataSerializer.readableBytes() + "/20000");
        });
    }

    private void registerPacketHandlers() {
        // Registration order is call order, which matters for the last-non-null verdict and for
        // which handlers a CancelSignal skips.
        serverBoundPacketHandlers.add(new SDontProcessDisconnectedPlayers());
        serverBoundPacketHandlers.add(new SExploitBookPacketHandler());
        serverBoundPacketHandlers.add(new SCustomPayloadPacketLimiter());
        serverBoundPacketHandlers.add(new SEntityActionPacketLimiter());
        serverBoundPacketHandlers.add(new SUseItemPacketLimiter());
        serverBoundPacketHandlers.add(new SBlockPlacePacketLimiter());
        serverBoundPacketHandlers.add(new SBlockDigPacketLimiter());
        serverBoundPacketHandlers.add(new SPositionPacketLimiter());
        serverBoundPacketHandlers.add(new SAutoRecipePacketLimiter());
        serverBoundPacketHandlers.add(new SGlobalPacketLimiter());
        serverBoundPacketHandlers.add(new SArmAnimationPacketLimiter());
        serverBoundPacketHandlers.add(new SCustomPayloadHardPacketLimiter());
        serverBoundPacketHandlers.add(new SWindowClickPacketLimiter());

        clientBoundPacketHandlers.add(new CSuppressJoinLeftMessagePacketHandler());
        clientBoundPacketHandlers.add(new CBlockUpdateWatcherPacketHandler());
    }

    private void registerTasks() {
        tasks.add(new TaskForEachAllPlayers());
        tasks.add(new TaskTrackVehicles());
        tasks.add(new TaskCheckTrackingVehiclesTimer());
        tasks.add(new TaskTrackEntities());
        tasks.add(new TaskDetectLagSpike());
        tasks.add(new TaskCheckRecentPayment());
        // These three tasks are only added on a non-queue server; the config has already been
        // initialised by onEnable before this runs.
        if (!The2b2tPluginConfig.queueServer) tasks.add(new TaskUpdateTabList());
        if (!The2b2tPluginConfig.queueServer) tasks.add(new TaskCheckTPS());
        if (!The2b2tPluginConfig.queueServer) tasks.add(new TaskCheckDiamondRank());
    }

    private void registerCommands() {
        TomeitoAPI.registerCommand("2b2t", MainCommand.INSTANCE);
        TomeitoAPI.registerCommand("chatcolor", ChatColorCommand.INSTANCE);
        TomeitoAPI.registerCommand("namecolor", NameColorCommand.INSTANCE);
        TomeitoAPI.registerCommand("regenerate", RegenerateCommand.INSTANCE);
        TomeitoAPI.registerCommand("togglechat", ToggleChatCommand.INSTANCE);
        TomeitoAPI.registerCommand("prefix", PrefixCommand.INSTANCE);
        TomeitoAPI.registerCommand("suffix", SuffixCommand.INSTANCE);
    }

    public static void post(Runnable runnable) {
        // Runs once on the tick thread, on the next pass or even the current one if the stream
        // reaches it, and is then removed because doTick returns false.
        tasks.add(new RemovableTickable() {
            @Override
            public boolean doTick() {
                runnable.run();
                return false;
            }

            @Override
            public boolean canExecute() {
                return true;
            }
        });
    }

    public static void post(Runnable runnable, long delay) {
        // The target tick is fixed at the time of the call: posting with delay 10 at tick 40 runs
        // on the first pass where ticks is at least 50. A delay of zero or less behaves like post
        // without a delay.
        long totalDelay = ticks + delay;
        tasks.add(new RemovableTickable() {
            @Override
            public boolean doTick() {
                runnable.run();
                return false;
            }

            @Override
            public boolean canExecute() {
                return ticks >= totalDelay;
            }
        });
    }

    @Contract(value = "null, _ -> param2; !null, _ -> param1", pure = true)
    public static <T> T getOrDefault(T t, T def) {
        if (t == null) return def;
        return t;
    }

    @Nullable
    public static <T> T get(@NotNull Supplier<T> supplier) {
        // The supplier runs on CompletableFuture's default async pool, and the caller waits at
        // most 1000 ms for its result.
        CompletableFuture<T> future = CompletableFuture.supplyAsync(supplier);
        try {
            return future.get(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // Null covers a timeout, an interrupt, and an exception from the supplier, so it
            // cannot be told apart from a supplier that returned null; a timed-out supplier keeps
            // running in the background.
            return null;
        }
    }
}

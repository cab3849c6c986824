/*
 * Handles the /2b2t admin command by dispatching on the first argument, and several subcommands
 * accept more than one spelling. Toggles flip static flags held by other classes, and report
 * commands read counters kept by tasks and listeners. The heavier reports (ips, blockUpdates,
 * pistons, redstones, timings) run on a new thread, so sorting or file writing happens off the
 * calling thread. Other subcommands change stored ranks, end portal locations, the payment check
 * marker or the disconnect queue. onCommand returns true on every path, so Bukkit never prints the
 * command's own usage line.
 */
package xyz.torvalia.tbtt.commands;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

import util.Collection;
import util.CollectionList;

import xyz.torvalia.mcutil.mojang.MojangAPI;
import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tbtt.config.The2b2tPluginConfig;
import xyz.torvalia.tbtt.events.EventListener;
import xyz.torvalia.tbtt.tasks.TaskCheckTPS;
import xyz.torvalia.tbtt.tasks.TaskTrackVehicles;
import xyz.torvalia.tbtt.tasks.player.TaskHyperSpeedMovementDetection10;
import xyz.torvalia.tbtt.timings.TimingsHandler;
import xyz.torvalia.tbtt.util.ImmutableIntEntry;
import xyz.torvalia.tbtt.util.Unit;
import xyz.torvalia.tbtt.util.Util;
import xyz.torvalia.tomeito_api.TomeitoAPI;
import xyz.torvalia.tomeito_api.utils.Log;

public class MainCommand implements CommandExecutor {
    /**
     * Shared instance for registration; the class keeps no per-instance state.
     */
    public static final MainCommand INSTANCE = new MainCommand();
    private static final Log.Logger LOGGER = Log.with("2b2t");

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // With no subcommand the sender gets this help list; pistons, redstones, startTick and
        // disconnectQueue also work but are not listed.
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "/2b2t velocity <player>");
            sender.sendMessage(ChatColor.RED + "/2b2t lastvehicle20old <player>");
            sender.sendMessage(ChatColor.RED + "/2b2t lastvehicle20 <player>");
            sender.sendMessage(ChatColor.RED + "/2b2t last20 <player>");
            sender.sendMessage(ChatColor.RED + "/2b2t ips");
            sender.sendMessage(ChatColor.RED + "/2b2t blockUpdates or /2b2t bu");
            sender.sendMessage(ChatColor.RED + "/2b2t redstone");
            sender.sendMessage(ChatColor.RED + "/2b2t piston");
            sender.sendMessage(ChatColor.RED + "/2b2t liquidSpread");
            sender.sendMessage(ChatColor.RED + "/2b2t witherSkull");
            sender.sendMessage(ChatColor.RED + "/2b2t disableTPSCheck");
            sender.sendMessage(ChatColor.RED + "/2b2t resetTimings");
            sender.sendMessage(ChatColor.RED + "/2b2t timings");
            sender.sendMessage(ChatColor.RED + "/2b2t rank <vip/hyper_vip/diamond> <player>");
            sender.sendMessage(ChatColor.RED + "/2b2t [add/remove]portal");
            sender.sendMessage(ChatColor.RED + "/2b2t refreshPayments");
            return true;
        }
        // Matching is case-sensitive: only the spellings in the case labels work, so
        // "BlockUpdates" reaches the default branch.
        switch (args[0]) {
            case "velocity": {
                // A missing player argument repeats the usage line and still returns true after
                // the switch.
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "/2b2t velocity <player>");
                    break;
                }
                // Bukkit.getPlayer finds online players only, so an offline name gets the
                // not-found reply.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(ChatColor.RED + "Could not find player by " + args[1]);
                    return true;
                }
                sender.sendMessage(ChatColor.GREEN + args[1] + "'s velocity: " + target.getVelocity());
                break;
            }
            case "last20": {
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "/2b2t last20 <player>");
                    break;
                }
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(ChatColor.RED + "Could not find player by " + args[1]);
                    return true;
                }
                // Reads the value that TaskHyperSpeedMovementDetection10 keeps under the player's
                // UUID.
                sender.sendMessage(ChatColor.GREEN + args[1] + "'s last speed in a second: " + TaskHyperSpeedMovementDetection10.lastSpeed.get(target.getUniqueId()) + " blocks per second");
                break;
            }
            case "lastvehicle20old": {
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "/2b2t lastvehicle20old <player>");
                    break;
                }
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(ChatColor.RED + "Could not find player by " + args[1]);
                    return true;
                }
                // Same source as last20, but its vehicle figure, still keyed by the player's UUID.
                sender.sendMessage(ChatColor.GREEN + "Vehicle of " + args[1] + "'s last speed in a second: " + TaskHyperSpeedMovementDetection10.lastVehicleSpeed.get(target.getUniqueId()) + " blocks per second");
                break;
            }
            case "lastvehicle20": {
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "/2b2t lastvehicle20 <player>");
                    break;
                }
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(ChatColor.RED + "Could not find player by " + args[1]);
                    return true;
                }
                // Unlike lastvehicle20old, this reading is keyed by the vehicle's own UUID, so the
                // player must be riding at the moment of the command.
                Entity vehicle = target.getVehicle();
                if (vehicle == null) {
                    sender.sendMessage(ChatColor.RED + "The player is currently not riding on a vehicle.");
                    return true;
                }
                sender.sendMessage(ChatColor.GREEN + "Vehicle of " + args[1] + "'s last speed in a second: " + TaskTrackVehicles.lastVehicleSpeed.get(vehicle.getUniqueId()) + " blocks per second");
                break;
            }
            case "ips": {
                // Runs on a new thread because it scans every stored entry once for each distinct
                // address.
                new Thread(() -> {
                    Collection<String, AtomicInteger> ips = new Collection<>();
                    TBTTPlugin.IP.valuesList()
                            .map(ip -> ip.replaceAll("(.*):.*", "$1"))
                            .unique()
                            .forEach(ip -> {
                        // Each distinct address gets one counter, holding how many stored
                        // entries (address:port) hold it.
                        if (!ips.containsKey(ip)) ips.add(ip, new AtomicInteger());
                        ips.get(ip).addAndGet(
                                TBTTPlugin.IP.filter(test -> test.startsWith(ip + ":")).size()
                        );
                    });
                    sender.sendMessage(ChatColor.GOLD + "IPs:");
                    // Sorted by ascending count, so the address with the most entries is printed
                    // last.
                    ips.toEntryList().sorted(Comparator.comparingInt(entry -> entry.getValue().get()))
                            .forEach(entry -> sender.sendMessage(ChatColor.GREEN + entry.getKey() + ChatColor.LIGHT_PURPLE + ": " + ChatColor.RED + entry.getValue()));
                }).start();
                break;
            }
            case "blockupdates":
            case "blockUpdates":
            case "bu":
                // Sorting and sending happen on a separate thread; only the 30 busiest entries are
                // sent.
                new Thread(() -> new CollectionList<>(TBTTPlugin.blockUpdates.entrySet())
                        .sorted(Comparator.comparingInt(e -> -e.getValue().get()))
                        .foreach((entry, index) -> {
                            // Entries past the first 30 are still visited but send nothing.
                            if (index >= 30) return;
                            // Each key is a pair printed as "first, second", followed by its
                            // count.
                            sender.sendMessage("" + ChatColor.GOLD + entry.getKey().getKey() + ", " + entry.getKey().getValue() + ChatColor.GREEN + ": " + entry.getValue().get());
                        })).start();
                break;
            case "redstone":
                // Each toggle flips a static flag and reports the new state, so running it twice
                // restores the earlier setting.
                EventListener.disableRedstones = !EventListener.disableRedstones;
                if (EventListener.disableRedstones) {
                    sender.sendMessage(ChatColor.GOLD + "Redstone is now " + ChatColor.RED + "disabled" + ChatColor.GOLD + ".");
                } else {
                    sender.sendMessage(ChatColor.GOLD + "Redstone is now " + ChatColor.GREEN + "enabled" + ChatColor.GOLD + ".");
                }
                break;
            case "piston":
                // Same flip-and-report pattern as redstone, applied to EventListener's piston
                // flag.
                EventListener.disablePistons = !EventListener.disablePistons;
                if (EventListener.disablePistons) {
                    sender.sendMessage(ChatColor.GOLD + "Piston is now " + ChatColor.RED + "disabled" + ChatColor.GOLD + ".");
                } else {
                    sender.sendMessage(ChatColor.GOLD + "Piston is now " + ChatColor.GREEN + "enabled" + ChatColor.GOLD + ".");
                }
                break;
            case "liquidSpread":
            case "liquidspread":
                // Same pattern; these two flags live on Util.
                Util.disableLiquidSpread = !Util.disableLiquidSpread;
                if (Util.disableLiquidSpread) {
                    sender.sendMessage(ChatColor.GOLD + "Liquid spread now " + ChatColor.RED + "disabled" + ChatColor.GOLD + ".");
                } else {
                    sender.sendMessage(ChatColor.GOLD + "Liquid spread now " + ChatColor.GREEN + "enabled" + ChatColor.GOLD + ".");
                }
                break;
            case "witherSkull":
            case "witherskull":
                Util.disableWitherSkullSpawn = !Util.disableWitherSkullSpawn;
                if (Util.disableWitherSkullSpawn) {
                    sender.sendMessage(ChatColor.GOLD + "Wither skull spawning now " + ChatColor.RED + "disabled" + ChatColor.GOLD + ".");
                } else {
                    sender.sendMessage(ChatColor.GOLD + "Wither skull spawning now " + ChatColor.GREEN + "enabled" + ChatColor.GOLD + ".");
                }
                break;
            case "disableTPSCheck":
            case "disabletpscheck":
                // Same pattern; this flag lives on TaskCheckTPS.
                TaskCheckTPS.disableCheck = !TaskCheckTPS.disableCheck;
                if (TaskCheckTPS.disableCheck) {
                    sender.sendMessage(ChatColor.GOLD + "TPS Check Task now " + ChatColor.RED + "disabled" + ChatColor.GOLD + ".");
                } else {
                    sender.sendMessage(ChatColor.GOLD + "TPS Check Task now " + ChatColor.GREEN + "enabled" + ChatColor.GOLD + ".");
                }
                break;
            case "pistons":
                // Same top-30 report as blockUpdates, over EventListener's piston counters.
                new Thread(() -> new CollectionList<>(EventListener.pistons.entrySet())
                        .sorted(Comparator.comparingInt(e -> -e.getValue().get()))
                        .foreach((entry, index) -> {
                            if (index >= 30) return;
                            sender.sendMessage("" + ChatColor.GOLD + entry.getKey().getKey() + ", " + entry.getKey().getValue() + ChatColor.GREEN + ": " + entry.getValue().get());
                        })).start();
                break;
            case "redstones":
                // Same report over EventListener's redstone counters.
                new Thread(() -> new CollectionList<>(EventListener.redstones.entrySet())
                        .sorted(Comparator.comparingInt(e -> -e.getValue().get()))
                        .foreach((entry, index) -> {
                            if (index >= 30) return;
                            sender.sendMessage("" + ChatColor.GOLD + entry.getKey().getKey() + ", " + entry.getKey().getValue() + ChatColor.GREEN + ": " + entry.getValue().get());
                        })).start();
                break;
            case "resetTimings":
            case "resettimings":
                // Runs on the calling thread, unlike the timings dump below.
                TimingsHandler.reload();
                sender.sendMessage("Timings start & reset");
                break;
            case "timings":
                // The dump is written on a new thread. On IOException only the log records it, so
                // the sender sees the first message but no result.
                new Thread(() -> {
                    try {
                        sender.sendMessage(ChatColor.GREEN + "Writing timings...");
                        File file = TimingsHandler.dumpTimings();
                        sender.sendMessage(ChatColor.GREEN + "Written timings to " + file.getPath());
                    } catch (IOException e) {
                        LOGGER.warning("Failed to write timings data");
                        e.printStackTrace();
                    }
                }).start();
                break;
            case "startTick":
            case "starttick":
                // Zeroes tickErrors before calling startTick, so the count starts fresh for the
                // new run.
                TBTTPlugin.plugin.tickErrors = 0;
                TBTTPlugin.plugin.startTick();
                sender.sendMessage(ChatColor.GREEN + "Started tick thread!");
                break;
            case "addportal":
            case "addPortal": {
                // A null from ensurePlayer means the sender is no player, and the branch ends with
                // nothing more sent here.
                Player player = TomeitoAPI.ensurePlayer(sender);
                if (player == null) {
                    break;
                }
                // Snapping to the block's location drops the fractional part of the player's
                // position, so standing anywhere in the same block gives an equal key for both put
                // and remove.
                Location loc = player.getLocation().getBlock().getLocation();
                // END_PORTALS is used as a set of locations: the key matters, and the value stored
                // here is always Unit.INSTANCE.
                The2b2tPluginConfig.END_PORTALS.put(loc, Unit.INSTANCE);
                sender.sendMessage(ChatColor.GREEN + "Added end portal: " + loc);
                break;
            }
            case "removeportal":
            case "removePortal": {
                Player player = TomeitoAPI.ensurePlayer(sender);
                if (player == null) {
                    break;
                }
                Location loc = player.getLocation().getBlock().getLocation();
                // Removing a location that is not present changes nothing, yet the reply still
                // reports it removed.
                The2b2tPluginConfig.END_PORTALS.remove(loc);
                sender.sendMessage(ChatColor.GREEN + "Removed end portal: " + loc);
                break;
            }
            case "rank": {
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "/2b2t rank <vip/hyper_vip/diamond> <player>");
                    break;
                }
                String rank = args[1];
                // Storing the rank and replying both happen inside the callback given to thenDo,
                // which receives the UUID found for args[2].
                MojangAPI.getUniqueId(args[2]).thenDo(uuid -> {
                    // Rank names are compared ignoring case; an unknown name stores nothing and
                    // gets no reply.
                    if (rank.equalsIgnoreCase("vip")) {
                        The2b2tPluginConfig.vip.add(uuid);
                    } else if (rank.equalsIgnoreCase("hyper_vip")) {
                        The2b2tPluginConfig.hyperVip.add(uuid);
                    } else if (rank.equalsIgnoreCase("diamond")) {
                        // Diamond is the only rank stored together with a time, the current epoch
                        // milliseconds.
                        The2b2tPluginConfig.addDiamondRank(uuid, System.currentTimeMillis());
                    } else {
                        return;
                    }
                    // Only reached for a known rank name, so the reply echoes the name as the
                    // sender typed it.
                    sender.sendMessage(ChatColor.GREEN + "Granted " + rank + " rank to " + args[2]);
                }).queue();
                break;
            }
            case "refreshPayments":
            case "refreshpayments":
                // Setting lastCheck to 0 makes the next payment fetch cover all payments, as the
                // reply states.
                The2b2tPluginConfig.lastCheck = 0L;
                sender.sendMessage(ChatColor.GREEN + "All payments will be fetched on next fetch");
                break;
            case "disconnectQueue":
            case "disconnectqueue":
                TBTTPlugin.disconnectQueue.clear();
                sender.sendMessage(ChatColor.GREEN + "Cleared disconnect queue");
                break;
            default:
                // Any other first argument, including a wrong-case spelling, ends here.
                sender.sendMessage(ChatColor.RED + "Unknown command: " + args[0]);
                break;
        }
        return true;
    }
}

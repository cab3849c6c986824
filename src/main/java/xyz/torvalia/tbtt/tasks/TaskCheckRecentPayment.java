/*
 * Polls a payments endpoint for donations since the last check, announces each one server-wide,
 * logs it and grants the matching rank. When ticks is a multiple of 600, it builds the request
 * with lastCheck as the since value, queues it, then advances lastCheck. Parsed responses are
 * handled in the thenDo callback. That callback adds Diamond buyers to the timed diamond data, and
 * VIP or Hyper VIP buyers to their sets.
 */
package xyz.torvalia.tbtt.tasks;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.json.JSONArray;

import util.RESTAPI;

import xyz.torvalia.tbtt.TBTTPlugin;
import xyz.torvalia.tbtt.api.RecentPaymentResponse;
import xyz.torvalia.tbtt.config.The2b2tPluginConfig;
import xyz.torvalia.tbtt.core.Tickable;
import xyz.torvalia.tbtt.util.Rank;
import xyz.torvalia.tbtt.util.Util;
import xyz.torvalia.tomeito_api.utils.Log;

public class TaskCheckRecentPayment implements Tickable {
    private static final Log.Logger LOGGER = Log.with("2b2t");

    @Override
    public boolean canExecute() {
        return TBTTPlugin.ticks % 600 == 0;
    }

    @Override
    public void tick() {
        // Taken in epoch seconds before the request is built and stored into lastCheck right after
        // queue(). The next poll therefore asks from this moment without waiting for this
        // response.
        long newLastCheck = System.currentTimeMillis() / 1000;
        new RESTAPI(The2b2tPluginConfig.paymentsUrl + "?since=" + The2b2tPluginConfig.lastCheck)
                .call(JSONArray.class)
                .then(RESTAPI.Response::getResponse)
                .then(RecentPaymentResponse::parse)
                .thenDo(responses -> {
            LOGGER.info("Received " + responses.size() + " donations");
            responses.forEach(payment -> {
                String name = payment.getProfile().getName();
                UUID uuid = payment.getProfile().getUniqueId();
                double price = payment.getPrice();
                String currency = payment.getCurrency();
                Rank rank = payment.getRank();
                // Rankless donations get no suffix and no blank spacer lines; ranked ones are
                // framed by a blank broadcast above and below.
                String ranks = rank == null ? "" : "(" + rank.name() + ")";
                if (rank != null) Util.broadcastMessage(" ");
                Util.broadcastMessage("" + ChatColor.AQUA + ChatColor.BOLD + "[Donation] " + ChatColor.RESET + ChatColor.GREEN + name + " donated " + price + " " + currency + "! " + ranks);
                if (rank != null) Util.broadcastMessage(" ");
                LOGGER.info(name + " (" + uuid.toString()+ ") donated " + price + " " + currency + "!");
                if (rank == Rank.DIAMOND) {
                    // The rank's start comes from the payment's own timestamp, not from the time
                    // this callback runs.
                    The2b2tPluginConfig.addDiamondRank(uuid, payment.getTimestamp());
                    LOGGER.info("Added " + name + " to Diamond list (30d from now)");
                }
                if (rank == Rank.VIP) {
                    The2b2tPluginConfig.vip.add(uuid);
                    LOGGER.info("Added " + name + " to VIP list");
                }
                if (rank == Rank.HYPER_VIP) {
                    The2b2tPluginConfig.hyperVip.add(uuid);
                    LOGGER.info("Added " + name + " to Hyper VIP list");
                }
            });
        }).queue();
        The2b2tPluginConfig.lastCheck = newLastCheck;
    }
}

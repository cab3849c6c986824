/*
 * Checks payment polling and parsing against a local JDK HttpServer. up() binds the server to a
 * free loopback port. The server records each query string and always answers with Alice's payment
 * of package 4280515. up() then starts the plugin with paymentsUrl pointed there. poll() expects
 * the donation broadcast, the VIP grant and a since= query. parse() checks which entries
 * RecentPaymentResponse.parse keeps and how it reads them.
 */
package xyz.torvalia.tbtt;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.json.JSONArray;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import util.ICollectionList;

import xyz.torvalia.tbtt.api.RecentPaymentResponse;
import xyz.torvalia.tbtt.config.The2b2tPluginConfig;
import xyz.torvalia.tbtt.util.Rank;

import static org.junit.jupiter.api.Assertions.*;
import static xyz.torvalia.tbtt.TestServer.*;

class PaymentsTest {
    /**
     * An undashed 32-digit uuid; poll() expects the plugin to store it in the dashed 8-4-4-4-12
     * form 01234567-89ab-cdef-0123-456789abcdef.
     */
    static final String U = "0123456789abcdef0123456789abcdef";
    static final String CUSTOMER = "\"customer\":{\"ign\":\"Alice\",\"uuid\":\"" + U + "\"}";
    static final String PAYMENT = "\"payment\":{\"price\":3,\"currency\":\"EUR\",\"timestamp\":1}";
    /**
     * The HttpServer handler adds to this list on the server's dispatcher thread while the test
     * thread reads it, hence the concurrent list.
     */
    static final List<String> queries = new CopyOnWriteArrayList<>();

    /** A paid payment by Alice with the given package entries. */
    static String pay(String packages) {
        return "{\"payment\":{\"price\":4.99,\"currency\":\"USD\",\"timestamp\":1700000000}," + CUSTOMER + ",\"packages\":[" + packages + "]}";
    }

    @BeforeAll
    static void up() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/payments.json", x -> {
            // A request without a query gives null, which String.valueOf stores as "null", so the
            // check in poll() fails with that text instead of throwing.
            queries.add(String.valueOf(x.getRequestURI().getQuery()));
            byte[] body = ("[" + pay("{\"package_id\":4280515}") + "]").getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        start("paymentsUrl: http://127.0.0.1:" + http.getAddress().getPort() + "/api/payments.json");
    }

    @Test
    void poll() {
        CraftPlayer bob = join("Bob");
        tickTo(600);
        awaitLine(bob, "[Donation] Alice donated 4.99 USD! (VIP)");
        await("VIP granted", () -> The2b2tPluginConfig.vip.contains(UUID.fromString("01234567-89ab-cdef-0123-456789abcdef")));
        assertTrue(queries.get(0).startsWith("since="), queries.get(0));
    }

    @Test
    void parse() {
        // Of the seven entries only two are expected back. The bare number 1 is dropped, as are
        // the entries lacking packages, customer or payment, and the one whose packages array
        // holds the number 5. The second entry, with the unknown package id 1, is kept with no
        // rank and its price 3 read as 3.0.
        ICollectionList<RecentPaymentResponse> l = RecentPaymentResponse.parse(new JSONArray("["
                + pay("{\"package_id\":4287295},{\"package_id\":4291119}") + ",{" + PAYMENT + "," + CUSTOMER
                + ",\"packages\":[{\"package_id\":1}]},1,{" + PAYMENT + "," + CUSTOMER + "},{" + PAYMENT
                + ",\"packages\":[]},{" + CUSTOMER + ",\"packages\":[]}," + pay("5") + "]"));
        assertEquals(2, l.size());
        assertEquals(Rank.HYPER_VIP, l.get(0).getRank());
        assertEquals(4.99, l.get(0).getPrice());
        assertEquals(1700000000L, l.get(0).getTimestamp());
        assertEquals("Alice", l.get(0).getProfile().getName());
        assertNull(l.get(1).getRank());
        assertEquals(3.0, l.get(1).getPrice());
    }
}

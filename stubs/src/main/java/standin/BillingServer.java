// Stand-in for the payments store's billing service: a loopback endpoint that never reports a payment.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

public class BillingServer {
    private final HttpServer http;
    private final List<String> queries = new CopyOnWriteArrayList<>();

    /** Serves /api/payments.json on 127.0.0.1 (a free port), answering every query with []. */
    public BillingServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/payments.json", exchange -> {
            queries.add(String.valueOf(exchange.getRequestURI().getQuery()));
            byte[] body = "[]".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
    }

    /** The payments URL to put in config.yml's paymentsUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/payments.json";
    }

    /** The query string of every request so far (e.g. "since=0"). */
    public List<String> getQueries() {
        return queries;
    }

    public void stop() {
        http.stop(0);
    }
}

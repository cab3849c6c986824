// Replacement for the maker's util library (not served by any registry): an async HTTP GET of JSON.
package util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import xyz.torvalia.tomeito_api.utils.Log;

public class RESTAPI {
    private final String url;

    public RESTAPI(String url) {
        this.url = url;
    }

    /** A promise of the GET response body parsed into type (e.g. JSONArray, JSONObject, String). */
    public <T> Promise<Response<T>> call(Class<T> type) {
        return new Promise<>(() -> {
            try {
                String body = get();
                return new Response<>(type.getConstructor(String.class).newInstance(body));
            } catch (InvocationTargetException e) {
                throw new RuntimeException("GET " + url + ": bad response: " + e.getCause(), e.getCause());
            } catch (IOException | ReflectiveOperationException e) {
                throw new RuntimeException("GET " + url + ": " + e, e);
            }
        });
    }

    private String get() throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        try {
            int code = con.getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code);
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            con.disconnect();
        }
    }

    public static class Response<T> {
        private final T response;

        Response(T response) {
            this.response = response;
        }

        public T getResponse() {
            return response;
        }
    }

    /** A lazy chain of steps; nothing runs until queue(). */
    public static class Promise<T> {
        private static final Log.Logger LOGGER = Log.with("RESTAPI");
        private final Supplier<T> source;

        public Promise(Supplier<T> source) {
            this.source = source;
        }

        public <R> Promise<R> then(Function<? super T, ? extends R> function) {
            return new Promise<>(() -> function.apply(source.get()));
        }

        public Promise<T> thenDo(Consumer<? super T> action) {
            return new Promise<>(() -> {
                T value = source.get();
                action.accept(value);
                return value;
            });
        }

        /** Runs the chain on a new daemon thread; a failure is logged, never thrown to the caller. */
        public void queue() {
            Thread thread = new Thread(() -> {
                try {
                    source.get();
                } catch (Throwable t) {
                    LOGGER.warn("Queued request failed: " + t);
                }
            }, "RESTAPI Thread");
            thread.setDaemon(true);
            thread.start();
        }
    }
}

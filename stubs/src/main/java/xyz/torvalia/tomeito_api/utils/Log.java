// Replacement for the maker's tomeito_api library (not served by any registry): named console logging.
package xyz.torvalia.tomeito_api.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Log {
    private Log() {
    }

    public static Logger with(String name) {
        return new Logger(name);
    }

    /** Prints one line per call on System.out: "[HH:mm:ss LEVEL] [name] message". */
    public static class Logger {
        private final String name;

        Logger(String name) {
            this.name = name;
        }

        public void info(String message) {
            log("INFO", message);
        }

        public void warn(String message) {
            log("WARN", message);
        }

        public void warning(String message) {
            log("WARN", message);
        }

        public void error(String message) {
            log("ERROR", message);
        }

        private void log(String level, String message) {
            String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
            System.out.println("[" + time + " " + level + "] [" + name + "] " + message);
        }
    }
}

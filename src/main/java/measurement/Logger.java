/*
 * Writes measurement messages to logcat under the tag Measurement at five fixed priorities. Each
 * Level appends its values after a colon.
 */
package measurement;

import android.util.Log;

public final class Logger {
    public final Level error = new Level(Log.ERROR);
    public final Level warning = new Level(Log.WARN);
    public final Level info = new Level(Log.INFO);
    public final Level debug = new Level(Log.DEBUG);
    public final Level verbose = new Level(Log.VERBOSE);

    public static final class Level {
        final int priority;

        Level(int priority) {
            this.priority = priority;
        }

        public void log(String message) {
            Log.println(priority, "Measurement", message);
        }

        public void logWithValue(Object value, String message) {
            // With value 3 and message Retry, the line reads "Retry: 3".
            log(message + ": " + value);
        }

        public void logWithTwoValues(String message, Object a, Object b) {
            // Null values print as "null".
            log(message + ": " + a + ", " + b);
        }

        public void logWithThreeValues(String message, Object a, Object b, Object c) {
            log(message + ": " + a + ", " + b + ", " + c);
        }
    }
}

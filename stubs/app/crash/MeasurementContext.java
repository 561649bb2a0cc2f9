/*
 * Stand-in for the Firebase measurement service context: the thread checker and logger that
 * MeasurementConfig uses.
 */
package app.crash;

import android.util.Log;

interface MeasurementContext {
    ThreadChecker getThreadChecker();

    Logger getLogger();

    interface ThreadChecker {
        void assertOnThread();
    }

    /** Logs at the level its warning() or error() picked. */
    final class Logger {
        private final int level;

        Logger(int level) {
            this.level = level;
        }

        Logger warning() {
            return new Logger(Log.WARN);
        }

        Logger error() {
            return new Logger(Log.ERROR);
        }

        void log(String message, Object... args) {
            // Appends only the first argument, while the Firebase measurement logger formats up to
            // three.
            Log.println(level, "Measurement", args.length == 0 ? message : message + ": " + args[0]);
        }
    }
}

/*
 * Turns numbers into strings, and keeps a process-wide counter for request tags.
 */
package app.util;

import java.util.concurrent.atomic.AtomicInteger;

public class NumberFormatter {
    private static final AtomicInteger counter = new AtomicInteger();

    /**
     * A tag for one request's log lines.
     */
    public static String generateId() {
        // incrementAndGet is atomic, so concurrent callers get distinct values 1, 2, 3, and so on.
        return String.valueOf(counter.incrementAndGet());
    }

    public static String format(int number) {
        return String.valueOf(number);
    }
}

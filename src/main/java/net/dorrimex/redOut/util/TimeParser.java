/*
 * Parses user time strings into a delay in seconds and formats second counts back into short h/m/s
 * text. Both operations are static and keep no state.
 */
package net.dorrimex.redOut.util;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

public final class TimeParser {

    private static final DateTimeFormatter HM  = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");

    private TimeParser() {}


    public static long parseSeconds(String input) {
        if (input == null || input.isBlank())
            throw new IllegalArgumentException("Empty time string");

        String s = input.strip().toLowerCase();

        // Relative: 30s, 10m, 2h
        if (s.endsWith("s") && !s.contains(":")) {
            // A trailing s with no colon means seconds, while m and h multiply by 60 and 3600, so
            // "10m" gives 600. parseLong rejects zero, negative or non-numeric amounts.
            return parseLong(s.substring(0, s.length() - 1), "seconds");
        }
        if (s.endsWith("m")) {
            return parseLong(s.substring(0, s.length() - 1), "minutes") * 60;
        }
        if (s.endsWith("h")) {
            return parseLong(s.substring(0, s.length() - 1), "hours") * 3600;
        }

        // Absolute clock
        LocalTime target = null;
        // Strings that pass the regex but are not valid clock times, such as 25:00, leave target
        // null and fall through to the error below.
        if (s.matches("\\d{2}:\\d{2}:\\d{2}")) {
            try { target = LocalTime.parse(s.toUpperCase(), HMS); } catch (DateTimeParseException ignored) {}
        } else if (s.matches("\\d{2}:\\d{2}")) {
            try { target = LocalTime.parse(s.toUpperCase(), HM); } catch (DateTimeParseException ignored) {}
        }

        if (target != null) {
            LocalTime now  = LocalTime.now();
            long      secs = ChronoUnit.SECONDS.between(now, target);
            // A time equal to or before now means the next day's occurrence: at 22:30, "23:00"
            // gives 1800 and "22:30" gives 86400.
            if (secs <= 0) secs += 86400L;
            return secs;
        }

        throw new IllegalArgumentException("Unrecognised time format: '" + input
                + "'. Use: 30s, 10m, 2h, 23:00, or 23:00:00");
    }

    /**
     * Example: 3725 gives "1h 2m 5s", 65 gives "1m 5s" and 5 gives "5s"; minutes always appear
     * when hours do, so 3600 gives "1h 0m 0s".
     */
    public static String format(long totalSeconds) {
        long h = totalSeconds / 3600;
        long m = (totalSeconds % 3600) / 60;
        long s = totalSeconds % 60;
        StringBuilder sb = new StringBuilder();
        if (h > 0) sb.append(h).append("h ");
        if (m > 0 || h > 0) sb.append(m).append("m ");
        sb.append(s).append("s");
        return sb.toString().strip();
    }

    private static long parseLong(String value, String unit) {
        try {
            long v = Long.parseLong(value);
            // This exception is not a NumberFormatException, so it passes through the catch below
            // unchanged.
            if (v <= 0) throw new IllegalArgumentException("Time value must be positive, got: " + v + " " + unit);
            return v;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid number for " + unit + ": '" + value + "'");
        }
    }
}

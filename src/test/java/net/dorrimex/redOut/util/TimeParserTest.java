/*
 * Checks how TimeParser reads durations and clock times and how it formats seconds.
 */
package net.dorrimex.redOut.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

class TimeParserTest {

    @Test
    void parsesUnits() {
        assertEquals(30, TimeParser.parseSeconds("30s"));
        // Unit letters ignore case, and surrounding spaces are ignored.
        assertEquals(600, TimeParser.parseSeconds(" 10M "));
        assertEquals(7200, TimeParser.parseSeconds("2h"));
    }

    @Test
    void clockTimesCountToTheirNextOccurrence() {
        DateTimeFormatter hms = DateTimeFormatter.ofPattern("HH:mm:ss");
        long ahead = TimeParser.parseSeconds(LocalTime.now().plusHours(1).format(hms));
        // The formatted time keeps whole seconds, and a little time passes before parsing, so an
        // hour ahead gives just under 3600; up to 10 s of slack is allowed.
        assertTrue(ahead > 3590 && ahead <= 3600, "an hour ahead: " + ahead);
        long past = TimeParser.parseSeconds(LocalTime.now().minusHours(1).format(hms));
        // 82800 is 23 hours, so a time an hour past counts forward to tomorrow.
        assertTrue(past > 82790 && past <= 82800, "an hour ago rolls to tomorrow: " + past);
    }

    @Test
    void rejectsOtherInput() {
        // Empty text, zero, a negative, a non-number, hour 25, a one-digit hour and an unknown
        // unit all throw IllegalArgumentException.
        for (String bad : new String[] {"", "0s", "-5m", "xh", "25:00", "3:00", "10d"}) {
            assertThrows(IllegalArgumentException.class, () -> TimeParser.parseSeconds(bad), bad);
        }
    }

    @Test
    void formatsWithoutLeadingZeroUnits() {
        // Leading units that are zero are left out, but zeros after the first shown unit stay, so
        // 3600 gives '1h 0m 0s'.
        assertEquals("1h 1m 1s", TimeParser.format(3661));
        assertEquals("1h 0m 0s", TimeParser.format(3600));
        assertEquals("2m 5s", TimeParser.format(125));
        assertEquals("5s", TimeParser.format(5));
    }
}

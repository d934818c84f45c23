/*
 * Checks that TimedSuggestionManager matches exactly one suggestion to any time of day, and that
 * its next refresh falls at the end of the current suggestion's window.
 */
package com.lorrinor.paginegialle.dream.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimedSuggestionManagerTest {

    private final TimedSuggestionManager manager = TimedSuggestionManager.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Only hour and minute are set on today's date, so seconds and milliseconds keep their current
     * values; a time that matches no window or several windows fails the size check.
     */
    private String keywordsAt(int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        List<TimedSuggestionManager.TimedSuggestion> s = manager.getSuggestionsForCurrentTime(at.getTime());
        assertEquals(1, s.size());
        return s.get(0).getKeywords();
    }

    @Test
    public void picksTheWindowOfTheTimeOfDay() {
        assertEquals("colazione", keywordsAt(6, 0));
        // At 11:00 the result is the lunch window, not the breakfast one, so a window's end time
        // is excluded.
        assertEquals("window ends are exclusive", "pranzo", keywordsAt(11, 0));
        assertEquals("pranzo", keywordsAt(12, 30));
        assertEquals("negozi", keywordsAt(18, 59));
        // 23:00 and 2:15 fall in the same window, which runs across midnight.
        assertEquals("night window across midnight", "farmacie di turno", keywordsAt(23, 0));
        assertEquals("farmacie di turno", keywordsAt(2, 15));
    }

    @Test
    public void refreshesWhenTheCurrentWindowEnds() {
        Date now = new Date();
        Date next = manager.nextUpdateTime();
        TimedSuggestionManager.TimedSuggestion current = manager.getSuggestionsForCurrentTime(now).get(0);
        // getTimeTo starts with HH:mm, and the refresh time must show that same hour and minute.
        assertEquals(current.getTimeTo().substring(0, 5), new SimpleDateFormat("HH:mm").format(next));
        assertTrue(next.after(now));
        assertTrue(next.getTime() - now.getTime() <= current.millisToEnd());
    }
}

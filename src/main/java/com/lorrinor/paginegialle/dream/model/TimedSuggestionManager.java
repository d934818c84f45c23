/*
 * Loads a JSON list of time-windowed suggestions from a raw resource once, then answers which
 * entries cover a given clock time and which one to show now. A single shared instance holds the
 * parsed list and the suggestion currently on display. generateCurrentSuggestion keeps that choice
 * until its window no longer contains the current time, then draws a new one at random from the
 * entries that do. nextUpdateTime builds on that choice to find when the shown window closes.
 * Windows compare only the time of day, so they repeat daily and may wrap past midnight.
 */
package com.lorrinor.paginegialle.dream.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorrinor.paginegialle.dream.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimedSuggestionManager {
    private static TimedSuggestionManager instance;

    private List<TimedSuggestion> suggestions;
    /**
     * Suggestion last handed out by generateCurrentSuggestion, or null before the first call; it
     * is replaced only once its window stops covering the current time.
     */
    private TimedSuggestion currentSuggestion;

    private static Gson gson = new GsonBuilder().create();
    /**
     * Reads and parses the whole resource up front; any read or parse failure is rethrown
     * unchecked, so getInstance fails instead of returning a manager. Gson maps JSON keys onto
     * TimedSuggestion fields by name.
     */
    private TimedSuggestionManager(Context context) {
        InputStream inputStream = context.getApplicationContext().getResources().openRawResource(R.raw.timed_suggestions);
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            this.suggestions = gson.fromJson(br, new TypeToken<List<TimedSuggestion>>() {}.getType());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only the first caller's context is used to read the resource; later contexts are ignored and
     * the same instance is returned.
     */
    public static TimedSuggestionManager getInstance(Context context) {
        if(instance == null) instance = new TimedSuggestionManager(context);

        return instance;
    }

    public List<TimedSuggestion> getSuggestionsForCurrentTime() {
        Date now = new Date();
        return getSuggestionsForCurrentTime(now);
    }

    /**
     * Filters in resource order and keeps that order; an empty list means no entry covers that
     * time.
     */
    public List<TimedSuggestion> getSuggestionsForCurrentTime(Date now) {
        List<TimedSuggestion> selected = new ArrayList<>();
        for(TimedSuggestion t : this.suggestions) {
            if(t.isInInterval(now)) {
                selected.add(t);
            }
        }
        return selected;
    }

    public TimedSuggestion generateCurrentSuggestion() {
        Date now = new Date();
        TimedSuggestion currentSuggestion;
        // Reuse the held suggestion while its window still contains now, so repeated calls inside
        // one window return the same entry.
        if(this.currentSuggestion == null || !this.currentSuggestion.isInInterval(now)) {
            this.currentSuggestion = null;
            List<TimedSuggestion> s = this.getSuggestionsForCurrentTime(now);
            // No window covers now, so there is nothing to show; callers, including
            // nextUpdateTime, get this exception.
            if(s == null || s.isEmpty()) throw new RuntimeException("No suggestion for current time");
            // Math.random is in [0, 1), so with 3 matches the product falls in [0, 3) and
            // truncates to 0, 1 or 2, each equally likely.
            int idx = (int)(Math.random() * s.size());
            currentSuggestion = this.currentSuggestion = s.get(idx);
        } else {
            currentSuggestion = this.currentSuggestion;
        }
        return currentSuggestion;
    }

    public Date nextUpdateTime() {
        // May itself pick a new suggestion, or throw when no window covers the current time.
        TimedSuggestionManager.TimedSuggestion s = generateCurrentSuggestion();
        int toHour, toMinute, toSecond;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(s.getTimeToDate());
        toHour = calendar.get(Calendar.HOUR_OF_DAY);
        toMinute = calendar.get(Calendar.MINUTE);
        toSecond = calendar.get(Calendar.SECOND);

        // The end of the current window: today's end time, or tomorrow's once that has passed
        // (a window from 23:00 to 06:00 at 23:30 ends at 06:00 tomorrow).
        Date now = new Date();
        calendar.setTime(now);
        calendar.set(Calendar.HOUR_OF_DAY, toHour);
        calendar.set(Calendar.MINUTE, toMinute);
        calendar.set(Calendar.SECOND, toSecond);
        calendar.set(Calendar.MILLISECOND, 0);
        if (!calendar.getTime().after(now)) calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public class TimedSuggestion {
        /**
         * Window bounds as "HH:mm:ss" strings filled from the JSON and parsed lazily by the date
         * getters.
         */
        private String timeFrom;
        private String timeTo;
        private List<String> images;
        private List<String> texts;
        private String categories;
        private String keywords;

        /**
         * Cached parses of timeTo and timeFrom; the setters leave them untouched, so a bound set
         * after its first parse does not change the cached Date.
         */
        private Date timeToDate;
        private Date timeFromDate;

        public String getTimeFrom() {
            return timeFrom.toString();
        }

        public void setTimeFrom(String timeFrom) {
            this.timeFrom = timeFrom;
        }

        public String getTimeTo() {
            return timeTo;
        }

        public void setTimeTo(String timeTo) {
            this.timeTo = timeTo;
        }

        public List<String> getImages() {
            return images;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }

        public List<String> getTexts() {
            return texts;
        }

        public void setTexts(List<String> texts) {
            this.texts = texts;
        }

        public String getCategories() {
            return categories;
        }

        public void setCategories(String categories) {
            this.categories = categories;
        }

        public String getKeywords() {
            return keywords;
        }

        public void setKeywords(String keywords) {
            this.keywords = keywords;
        }

        /**
         * A time-only pattern yields a Date on 1 January 1970, and callers read only its
         * time-of-day fields. A malformed or null timeTo is rethrown unchecked.
         */
        public Date getTimeToDate() {
            if(timeToDate==null) {
                try {
                    // Parsed as a 24-hour time with the default locale and time zone.
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                    timeToDate = format.parse(this.timeTo);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return timeToDate;
        }
        public Date getTimeFromDate() {
            if(timeFromDate==null) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                    timeFromDate = format.parse(this.timeFrom);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return timeFromDate;

        }

        /**
         * Window length from the start and end hour and minute, seconds ignored, adding a day when
         * the window wraps. For 20:00 to 07:00, 72000 s and 25200 s give (86400 - 72000 + 25200) *
         * 1000 = 39,600,000 ms, eleven hours. Equal bounds give 0.
         */
        public long millisToEnd() {
            Calendar inCal = Calendar.getInstance();
            inCal.setTime(getTimeFromDate());
            int startDaySeconds = (inCal.get(Calendar.HOUR_OF_DAY) * 60 + inCal.get(Calendar.MINUTE)) * 60;
            inCal.setTime(getTimeToDate());
            int endDaySeconds = (inCal.get(Calendar.HOUR_OF_DAY) * 60 + inCal.get(Calendar.MINUTE)) * 60;

            return startDaySeconds > endDaySeconds ? (24*60*60 - startDaySeconds + endDaySeconds) * 1000L : (endDaySeconds - startDaySeconds)*1000 ;
        }

        /**
         * Compares minutes of the day, 0 to 1439, so seconds are ignored and the end minute is
         * excluded. Equal start and end take the normal branch and match no time.
         */
        public boolean isInInterval(Date date) {
            boolean inInterval = true;
            Calendar inCal = Calendar.getInstance();
            inCal.setTime(date);
            int dayMinute = inCal.get(Calendar.HOUR_OF_DAY) * 60 + inCal.get(Calendar.MINUTE);
            inCal.setTime(getTimeFromDate());
            int startDayMinute = inCal.get(Calendar.HOUR_OF_DAY) * 60 + inCal.get(Calendar.MINUTE);
            inCal.setTime(getTimeToDate());
            int endDayMinute = inCal.get(Calendar.HOUR_OF_DAY) * 60 + inCal.get(Calendar.MINUTE);

            if(startDayMinute > endDayMinute) {
                    // this is for times like from 20:00:00 to 07:00:00
                    if(dayMinute < startDayMinute || dayMinute > 24*60) {
                        if(dayMinute < 0 || dayMinute >= endDayMinute) {
                            inInterval = false;
                        }
                    }

            } else {
                // this is the normal case for times like from 09:30:00 to 13:00:00
                if((dayMinute < startDayMinute) || (dayMinute >= endDayMinute)) {
                    inInterval = false;
                }
            }
            return inInterval;
        }
    }
}

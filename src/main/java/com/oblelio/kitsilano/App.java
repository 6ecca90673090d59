package com.oblelio.kitsilano;

import android.app.Application;

import com.orm.SugarContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the calendar data loaded from the database: day labels that override the bundled month
 * arrays, and event strings, both filed by year, month and date.
 */
public class App extends Application {

    /**
     * Keys are year, then month, then date, boxed as Long. The getters cast their int arguments to
     * long because an Integer key never equals a Long one.
     */
    private final Map<Long, Map<Long, Map<Long, String>>> calendarDays = new HashMap<>();
    private final Map<Long, Map<Long, Map<Long, List<String>>>> calendarEvents = new HashMap<>();
    private boolean calendarChanged = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Sugar has to be set up before any record query in the app runs.
        SugarContext.init(this);
    }

    @Override
    public void onTerminate() {
        SugarContext.terminate();
        super.onTerminate();
    }

    /**
     * Callers fill the returned tree in place, so handing it out marks the calendar as changed and
     * a SchoolCalendar that cached a month loads it again.
     */
    public Map<Long, Map<Long, Map<Long, String>>> getCalendarDays() {
        calendarChanged = true;
        return calendarDays;
    }

    /**
     * Unlike getCalendarDays, handing out this tree leaves the changed flag as it is.
     */
    public Map<Long, Map<Long, Map<Long, List<String>>>> getCalendarEvents() {
        return calendarEvents;
    }

    /**
     * Null when the year or the month has no overrides.
     */
    public Map<Long, String> getDayOverrides(int year, int month) {
        Map<Long, Map<Long, String>> yearTree = calendarDays.get((long) year);
        return yearTree == null ? null : yearTree.get((long) month);
    }

    /**
     * Null when the year, month or date is missing.
     */
    public List<String> getEventStrings(int year, int month, int day) {
        Map<Long, Map<Long, List<String>>> yearTree = calendarEvents.get((long) year);
        Map<Long, List<String>> monthTree = yearTree == null ? null : yearTree.get((long) month);
        return monthTree == null ? null : monthTree.get((long) day);
    }

    public boolean isCalendarChanged() {
        return calendarChanged;
    }

    public void setCalendarChanged(boolean calendarChanged) {
        this.calendarChanged = calendarChanged;
    }
}

/*
 * Holds each day's label for one month, loaded from a string-array resource and patched with
 * overrides held by App. From a label it works out whether there is school, the day type, the IPP
 * timetable and the name in parentheses. The cached month is reloaded when the requested year or
 * month differs or App reports a change. Day events merge App's event strings with stored
 * CalendarEvent records.
 */
package com.oblelio.kitsilano.schedule;

import android.content.Context;
import android.content.res.Resources;

import com.oblelio.kitsilano.App;
import com.oblelio.kitsilano.content.CalendarEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class SchoolCalendar {
    private Context context;

    /**
     * -1 until the first load, so the first lookup always triggers loadMonth.
     */
    private int year = -1, month = -1;
    private String[] dayLabels;

    public SchoolCalendar(Context context) {
        this.context = context;
    }

    /**
     * Clears App's changed flag after loading, so later lookups for the same month use the cache.
     */
    private void loadMonth(int year, int month) {
        this.year = year;
        this.month = month;
        try {
            // The resource name is "a", the year and the two-digit month, so month 3 ends in "03";
            // if no such array exists, getStringArray throws NotFoundException.
            dayLabels = context.getResources().getStringArray(context.getResources().getIdentifier("a" + year + String.format("%02d", month), "array", context.getPackageName()));
            Map<Long, String> overrideMap = ((App) context.getApplicationContext()).getDayOverrides(year, month);
            if (overrideMap != null) {
                for (long key : overrideMap.keySet()) {
                    if (overrideMap.get(key) != null) {
                        // Override keys are used directly as array indexes (the day of month), and
                        // null values leave the resource label in place.
                        dayLabels[(int) key] = overrideMap.get(key);
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            // 32 slots cover indexes 0 to 31, so any day of month can be read, and every day reads
            // as "No School".
            dayLabels = new String[32];
            Arrays.fill(dayLabels, "No School");
        }
        ((App) context.getApplicationContext()).setCalendarChanged(false);
    }

    public String getLabel(int year, int month, int day) {
        // Reloads when nothing is cached, when another month is asked for, or when App has flagged
        // the calendar as changed.
        if (dayLabels == null || this.year != year || this.month != month || ((App) context.getApplicationContext()).isCalendarChanged()) {
            loadMonth(year, month);
        }
        return dayLabels[day];
    }

    public String getLabelFor(Calendar day) {
        // Calendar months are 0-based, so +1 matches the 1-based month used in resource names.
        return getLabel(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    public boolean isSchoolToday() {
        return isSchoolDayFor(Calendar.getInstance());
    }

    public int getDayType(int year, int month, int day) {
        String label = getDayName(year, month, day);
        // Maps the four named day labels to 1 to 4; any other name, including a non-school day,
        // gives -1.
        switch (label) {
            case "Day 1":
                return 1;
            case "Day 2":
                return 2;
            case "Day 1A":
                return 3;
            case "Day 2A":
                return 4;
            default:
                return -1;
        }
    }

    public int getDayTypeFor(Calendar day) {
        return getDayType(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    public boolean isIppToday() {
        return isIppDayFor(Calendar.getInstance());
    }

    public String getDayName(int year, int month, int day) {
        String label = getLabel(year, month, day);
        // drop the part in parentheses
        if (label.contains("(")) {
            // Also cuts the character just before "(", so "Day 1 (X)" becomes "Day 1".
            label = label.substring(0, label.indexOf("(") - 1);
        }
        return label;
    }

    public String getDayNameFor(Calendar day) {
        return getDayName(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    public String getTeacher(int year, int month, int day) {
        String label = getLabel(year, month, day);
        // text inside the parentheses, if any
        if (label.contains("(")) {
            // Returns the text between the first "(" and the first ")", so "Day 2 (X)" gives "X".
            return label.substring(label.indexOf("(") + 1, label.indexOf(")"));
        } else {
            return null;
        }
    }

    public String getTeacherFor(Calendar day) {
        return getTeacher(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    public  boolean isSchoolDay(int year, int month, int day) {
        // Substring test, so any label that contains "No School" anywhere counts as a day without
        // school.
        return !getLabel(year, month, day).contains("No School");
    }

    public boolean isSchoolDayFor(Calendar day) {
        return isSchoolDay(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    public boolean isIppDayFor(Calendar day) {
        String label = getLabelFor(day);
        // Any of these three words anywhere in the full label, parenthesised part included,
        // selects the IPP timetable.
        return label.contains("IPP")
                || label.contains("Parent")
                || label.contains("PTC");
    }

    public List<CalendarEvent> getEntries(int year, int month, int day) {
        List<CalendarEvent> entries = new ArrayList<>();
        List<String> rawEntries = ((App) context.getApplicationContext()).getEventStrings(year, month, day);
        if (rawEntries != null) {
            // Raw strings come in pairs and each pair becomes one event, so the loop steps by two.
            for (int i = 0; i < rawEntries.size(); i += 2) {
                entries.add(new CalendarEvent(rawEntries.get(i), rawEntries.get(i + 1), year, month, day, false));
            }
        }
        // custom events
        if (CalendarEvent.isSugarEntity(CalendarEvent.class)) {
            // Scans all stored events and keeps those whose year, month and day equal the
            // requested date.
            for (CalendarEvent event : CalendarEvent.listAll(CalendarEvent.class)) {
                if (event.getYear() == year && event.getMonth() == month && event.getDay() == day) {
                    entries.add(event);
                }
            }
        }
        return entries;
    }

    public List<CalendarEvent> getEntriesFor(Calendar day) {
        return getEntries(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }
}

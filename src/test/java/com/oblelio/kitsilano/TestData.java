package com.oblelio.kitsilano;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * What the tests give the app: the time of day (Calendar.getInstance() is the real clock, so the
 * default time zone is shifted), day labels (through App's calendar days, as the CalendarDays node
 * fills them) and the Realtime Database tree (a JSON file named by the stand-in's property).
 */
public class TestData {
    /**
     * Saved before any pin so reset can restore it.
     */
    private static final TimeZone ORIGINAL_ZONE = TimeZone.getDefault();

    /** From now on Calendar.getInstance() reads hour:minute:30 today; returns that calendar. */
    public static Calendar pinTime(int hour, int minute) {
        // Milliseconds since UTC midnight.
        long utcOfDay = System.currentTimeMillis() % 86400000L;
        // For example, 10:30 gives (630 * 60000) + 30000 = 37,830,000 ms, which is 10:30:30.
        long wanted = (hour * 60L + minute) * 60000L + 30000L;
        // The offset makes local time equal wanted. The local date is always the UTC date, and the
        // offset may be negative.
        TimeZone.setDefault(new SimpleTimeZone((int) (wanted - utcOfDay), "Pinned"));
        return Calendar.getInstance();
    }

    /** Labels a day ("Day 1", "Day 2 (IPP)", "No School", ...), overriding the month array. */
    public static void setDay(Calendar day, String label) {
        ((App) RuntimeEnvironment.getApplication()).getCalendarDays()
                .computeIfAbsent((long) day.get(Calendar.YEAR), k -> new HashMap<>())
                .computeIfAbsent((long) day.get(Calendar.MONTH) + 1, k -> new HashMap<>())
                .put((long) day.get(Calendar.DAY_OF_MONTH), label);
    }

    /** Points the Realtime Database stand-in at a file holding this JSON tree. */
    public static void database(String json) throws IOException {
        File file = File.createTempFile("database", ".json");
        // The file is removed when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("kitsilano.firebase.data", file.getPath());
    }

    /** Undoes pinTime and database; call it after each test that used them. */
    public static void reset() {
        // Restores the zone saved at class load.
        TimeZone.setDefault(ORIGINAL_ZONE);
        System.clearProperty("kitsilano.firebase.data");
    }
}

/*
 * Checks the schedule rules on a Robolectric application context: SchoolCalendar's day labels,
 * types, teachers and IPP flags, PeriodTimes' slot, period and next-bell lookups with their
 * twelve-hour formatting, and ClassStore's notes and course icons. Each moment is built by at() in
 * the default time zone, and only the first test changes calendar days through TestData.
 */
package com.oblelio.kitsilano.schedule;

import android.content.Context;

import com.oblelio.kitsilano.R;
import com.oblelio.kitsilano.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The calendar, period-time and class rules; 2026-09-08 is a regular Day 1, 2026-10-21 an IPP day. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Takes a one-based month and turns it into Calendar's zero-based one, so at(2026, 9, 8, 9, 0)
     * sets MONTH 8, September. Seconds and milliseconds are zeroed so that getTimeInMillis() can
     * be compared exactly with getNextBellMillis().
     */
    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, hour, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @Test
    public void dayLabelsTypesTeachersIppDaysAndOverrides() {
        SchoolCalendar calendar = new SchoolCalendar(context);
        assertEquals("Day 1", calendar.getLabel(2026, 9, 8));
        assertEquals(1, calendar.getDayType(2026, 9, 8));
        // 2026-09-08 is a Tuesday; the Friday of that week carries type 4, and the Saturday after
        // it gives -1, the type of a day without school.
        assertEquals(4, calendar.getDayType(2026, 9, 11));
        assertEquals(-1, calendar.getDayType(2026, 9, 12));
        assertFalse(calendar.isSchoolDay(2026, 9, 7));
        // On the IPP day getTeacher gives "IPP", while the regular day below gives null.
        assertEquals(3, calendar.getDayType(2026, 10, 21));
        assertEquals("IPP", calendar.getTeacher(2026, 10, 21));
        assertNull(calendar.getTeacher(2026, 9, 8));
        assertTrue(calendar.isIppDayFor(at(2026, 10, 21, 9, 0)));
        assertFalse(calendar.isIppDayFor(at(2026, 9, 8, 9, 0)));
        assertFalse(calendar.isSchoolDay(2027, 7, 15));

        // The month is cached; new calendar days from the database make it load again.
        TestData.setDay(at(2026, 9, 8, 9, 0), "Day 2 (IPP)");
        // The same SchoolCalendar instance now reads the new label, and "Day 2 (IPP)" must yield
        // both type 2 and an IPP day.
        assertEquals(2, calendar.getDayType(2026, 9, 8));
        assertTrue(calendar.isIppDayFor(at(2026, 9, 8, 9, 0)));
    }

    @Test
    public void periodGapAndSlotIndicesAtBoundaries() {
        PeriodTimes times = new PeriodTimes(context);
        // Slots count periods and the breaks between them, start inclusive and end exclusive:
        // period 1 runs 9:00 to 10:14 as slot 0, the 10:15 to 10:19 break is slot 1, and the last
        // slot 6 ends before 14:55.
        assertEquals(-1, times.getSlotIndex(at(2026, 9, 8, 8, 59)));
        assertEquals(0, times.getSlotIndex(at(2026, 9, 8, 9, 0)));
        assertEquals(0, times.getSlotIndex(at(2026, 9, 8, 10, 14)));
        assertEquals(1, times.getSlotIndex(at(2026, 9, 8, 10, 15)));
        assertEquals(2, times.getSlotIndex(at(2026, 9, 8, 10, 20)));
        assertEquals(6, times.getSlotIndex(at(2026, 9, 8, 14, 54)));
        assertEquals(-1, times.getSlotIndex(at(2026, 9, 8, 14, 55)));
        // A Saturday has no slots at all.
        assertEquals(-1, times.getSlotIndex(at(2026, 9, 12, 10, 0)));
        // The regular timetable would put 9:15 in period 1; the IPP day starts at 9:30.
        assertEquals(-1, times.getSlotIndex(at(2026, 10, 21, 9, 15)));
        // On the IPP day the same slot numbering holds with shifted times: 10:25 is already the
        // first break, and slot 6 still covers 14:04.
        assertEquals(1, times.getSlotIndex(at(2026, 10, 21, 10, 25)));
        assertEquals(6, times.getSlotIndex(at(2026, 10, 21, 14, 4)));

        // By start, a break belongs to the period before it; period 4 gives -1.
        assertEquals(0, times.getPeriodByStart(at(2026, 9, 8, 10, 17)));
        assertEquals(-1, times.getPeriodByStart(at(2026, 9, 8, 13, 40)));
        assertEquals(0, times.getPeriodByStart(at(2026, 10, 21, 10, 27)));
    }

    @Test
    public void nextBellAndTwelveHourTimes() {
        PeriodTimes times = new PeriodTimes(context);
        // From 10:16, inside the first break, the next bell is the 10:20 start of slot 2.
        assertEquals(at(2026, 9, 8, 10, 20).getTimeInMillis(), times.getNextBellMillis(at(2026, 9, 8, 10, 16)));
        assertEquals(at(2026, 10, 21, 9, 30).getTimeInMillis(), times.getNextBellMillis(at(2026, 10, 21, 9, 0)));
        // After the last bell and on a day without school the result is -1, not a time on a later
        // day.
        assertEquals(-1, times.getNextBellMillis(at(2026, 9, 8, 14, 55)));
        assertEquals(-1, times.getNextBellMillis(at(2026, 9, 12, 9, 0)));
        // formatTime takes hours and minutes packed as hhmm, drops to twelve-hour form and leaves
        // the hour unpadded: 1345 gives "1:45", 905 gives "9:05".
        assertEquals("1:45", times.formatTime(1345));
        assertEquals("9:05", times.formatTime(905));
        assertEquals("12:20 - 1:35", times.formatRegularStart(2) + " - " + times.formatRegularEnd(2));
    }

    @Test
    public void laterCyclesFoldBackAndEmptyNotesClear() {
        ClassStore store = new ClassStore(context);
        // The assertions tie the argument pairs together: what setNote(3, 1) stores reads back
        // from getNoteAt(1, 3), getNote(2) and getNote(8), and setNote(1, 3, "") then makes
        // getNote(8) return null.
        store.setNote(3, 1, "Chemistry 11");
        assertEquals("Chemistry 11", store.getNoteAt(1, 3));
        assertEquals("Chemistry 11", store.getNote(2));
        assertEquals("Chemistry 11", store.getNote(8));
        store.setNote(4, 4, "Art");
        assertEquals("Art", store.getNoteAt(2, 2));
        store.setNote(1, 3, "");
        assertNull(store.getNote(8));
    }

    @Test
    public void courseIconsByKeywordColonListsAndListOrder() {
        assertEquals(R.drawable.ic_course_math, ClassStore.getCourseIconResId(context, "Pre-Calculus 12"));
        // Keywords match regardless of case.
        assertEquals(R.drawable.ic_course_english, ClassStore.getCourseIconResId(context, "english 10"));
        assertEquals(R.drawable.ic_course_science, ClassStore.getCourseIconResId(context, "Physics 11"));
        // A name that holds both a math and a science keyword gets the science icon, so the order
        // of the keyword lists decides.
        assertEquals(R.drawable.ic_course_science, ClassStore.getCourseIconResId(context, "Math and Science"));
        // A name with no keyword gives -1 instead of a drawable id.
        assertEquals(-1, ClassStore.getCourseIconResId(context, "History 12"));
    }
}

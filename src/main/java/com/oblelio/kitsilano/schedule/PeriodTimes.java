/*
 * Maps times of day to school periods, breaks and bell times, comparing HHMM integers from
 * resources against the current time. Each time-based query lazily creates a shared
 * SchoolCalendar, then usually checks that the day is a school day. It then builds an HHMM number
 * from the Calendar and picks the regular or IPP table from that day's label. Index queries return
 * -1 when there is no school or no range matches. The format helpers turn stored HHMM values into
 * 12-hour strings without AM or PM.
 */
package com.oblelio.kitsilano.schedule;

import android.content.Context;
import android.content.res.Resources;

import com.oblelio.kitsilano.R;

import java.util.Calendar;

/**
 * Consolidates calculation for everything related to period times.
 * IPP, PTC and parent days follow the IPP timetable; any other school day follows the regular one.
 * Times are stored as HHMM integers.
 */
public class PeriodTimes {
    /**
     * Built on first use by whichever query needs it and then kept, so its cached month of day
     * labels is reused across calls.
     */
    private SchoolCalendar schoolCalendar;
    private Context context;

    public PeriodTimes(Context context) {
        this.context = context;
    }

    /**
     * Even result means inside a period, odd means in a break between two periods, -1 means
     * neither.
     */
    public int getCurrentSlot() {
        return getSlotIndex(Calendar.getInstance());
    }

    /**
     * Indexes 0 to 7 alternate start and end of periods one to four, so 0 is the first start and 7
     * the fourth end; any other index throws ArrayIndexOutOfBoundsException.
     */
    public int getRegularTime(int slot) {
        Resources resources = context.getResources();
        int[] regularTimes = {
                resources.getInteger(R.integer.time_firstperiod_start),
                resources.getInteger(R.integer.time_firstperiod_end),
                resources.getInteger(R.integer.time_secondperiod_start),
                resources.getInteger(R.integer.time_secondperiod_end),
                resources.getInteger(R.integer.time_thirdperiod_start),
                resources.getInteger(R.integer.time_thirdperiod_end),
                resources.getInteger(R.integer.time_fourthperiod_start),
                resources.getInteger(R.integer.time_fourthperiod_end)
        };
        return regularTimes[slot];
    }

    public int getPeriodIndex(Calendar now) {
        if (schoolCalendar == null) {
            schoolCalendar = new SchoolCalendar(context);
        }
        if (!schoolCalendar.isSchoolDayFor(now)) {
            return -1;
        }
        // Hour times 100 plus minute gives the HHMM form the resources use, so 13:05 becomes 1305
        // and plain integer comparison orders times correctly.
        int numericTime = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        if (!schoolCalendar.isIppDayFor(now)) {
            for (int i = 0; i < 4; i++) {
                // Start is inclusive and end exclusive, so at the exact end minute the period no
                // longer matches and getBreakIndex can match that minute instead.
                if (getRegularStart(i) <= numericTime && getRegularEnd(i) > numericTime) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < 4; i++) {
                if (getIppStart(i) <= numericTime && getIppEnd(i) > numericTime) {
                    return i;
                }
            }
        }
        // Reached before the first period, after the last one, or in a gap between periods.
        return -1;
    }

    /**
     * Uses getPeriodByStart, so a break counts as the period before it; only 0 to 2 can come back.
     */
    public int getCurrentPeriod() {
        return getPeriodByStart(Calendar.getInstance());
    }

    /**
     * Same 0 to 7 layout as getRegularTime, alternating start and end, but read from the IPP
     * timetable.
     */
    public int getIppTime(int slot) {
        Resources resources = context.getResources();
        int[] ippTimes = {
                resources.getInteger(R.integer.ipp_time_firstperiod_start),
                resources.getInteger(R.integer.ipp_time_firstperiod_end),
                resources.getInteger(R.integer.ipp_time_secondperiod_start),
                resources.getInteger(R.integer.ipp_time_secondperiod_end),
                resources.getInteger(R.integer.ipp_time_thirdperiod_start),
                resources.getInteger(R.integer.ipp_time_thirdperiod_end),
                resources.getInteger(R.integer.ipp_time_fourthperiod_start),
                resources.getInteger(R.integer.ipp_time_fourthperiod_end)
        };
        return ippTimes[slot];
    }

    public int getSlotIndex(Calendar now) {
        // even slots: inside a period
        int periodIndex = getPeriodIndex(now);
        if (periodIndex != -1) {
            // Period i maps to slot 2i, so the third period (index 2) gives 4.
            return periodIndex * 2;
        }
        // odd slots: between two periods
        int breakIndex = getBreakIndex(now);
        if (breakIndex != -1) {
            // Break i follows period i and maps to 2i + 1, so the gap after the first period gives
            // 1; results therefore range from 0 to 6.
            return breakIndex * 2 + 1;
        }
        return -1;
    }

    /**
     * Index 0 to 3 selects the start of periods one to four.
     */
    public int getRegularStart(int slot) {
        Resources resources = context.getResources();
        int[] regularStarts = {
                resources.getInteger(R.integer.time_firstperiod_start),
                resources.getInteger(R.integer.time_secondperiod_start),
                resources.getInteger(R.integer.time_thirdperiod_start),
                resources.getInteger(R.integer.time_fourthperiod_start),
        };
        return regularStarts[slot];
    }

    /**
     * Epoch millis of the next bell today, or -1 when there is no school or no bell is left.
     */
    public long getNextBellNow() {
        return getNextBellMillis(Calendar.getInstance());
    }

    public int getBreakIndex(Calendar now) {
        if (schoolCalendar == null) {
            schoolCalendar = new SchoolCalendar(context);
        }
        // no school
        if (!schoolCalendar.isSchoolDayFor(now)) {
            return -1;
        }
        int numericTime = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        if (!schoolCalendar.isIppDayFor(now)) {
            for (int i = 0; i < 3; i++) {
                // Break i runs from the end of period i (inclusive) to the start of period i + 1
                // (exclusive), the same boundary rule as getPeriodIndex.
                if (getRegularPeriodEnd(i) <= numericTime && getRegularLaterStart(i) > numericTime) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < 3; i++) {
                if (getIppPeriodEnd(i) <= numericTime && getIppLaterStart(i) > numericTime) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int getRegularEnd(int slot) {
        Resources resources = context.getResources();
        int[] regularEnds = {
                resources.getInteger(R.integer.time_firstperiod_end),
                resources.getInteger(R.integer.time_secondperiod_end),
                resources.getInteger(R.integer.time_thirdperiod_end),
                resources.getInteger(R.integer.time_fourthperiod_end)
        };
        return regularEnds[slot];
    }

    /**
     * Like getPeriodIndex, but each period is stretched until the next period starts, so a time in
     * a break reports the earlier period.
     */
    public int getPeriodByStart(Calendar now) {
        if (schoolCalendar == null) {
            schoolCalendar = new SchoolCalendar(context);
        }
        // no school
        if (!schoolCalendar.isSchoolDayFor(now)) {
            return -1;
        }
        int numericTime = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        if (!schoolCalendar.isIppDayFor(now)) {
            for (int i = 0; i < 4; i++) {
                // The i < 3 test keeps i + 1 within the four starts; index 3 is never returned, so
                // from the fourth start onward the result is -1.
                if (i < 3 && (getRegularStart(i) <= numericTime && getRegularStart(i + 1) > numericTime)) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < 4; i++) {
                if (i < 3 && (getIppStart(i) <= numericTime && getIppStart(i + 1) > numericTime)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * True only on a school day from the fourth period's start up to its end.
     */
    public boolean isWithinSchoolHoursNow() {
        return isWithinSchoolHours(Calendar.getInstance());
    }

    public int getIppStart(int slot) {
        Resources resources = context.getResources();
        int[] ippStarts = {
                resources.getInteger(R.integer.ipp_time_firstperiod_start),
                resources.getInteger(R.integer.ipp_time_secondperiod_start),
                resources.getInteger(R.integer.ipp_time_thirdperiod_start),
                resources.getInteger(R.integer.ipp_time_fourthperiod_start),
        };
        return ippStarts[slot];
    }

    public boolean isAfterSchoolDayNow() {
        return isAfterSchoolDay(Calendar.getInstance());
    }

    /**
     * Overwrites the hour, minute, second and millisecond of the Calendar passed in, so callers'
     * own Calendar ends up holding the bell time.
     */
    public long getNextBellMillis(Calendar now) {
        if (schoolCalendar == null) {
            schoolCalendar = new SchoolCalendar(context);
        }
        // no school
        if (!schoolCalendar.isSchoolDayFor(now)) {
            return -1;
        }
        System.out.println("!!!!!!!!!!!!!!");
        System.out.println(schoolCalendar.isIppDayFor(now));
        if (schoolCalendar.isIppDayFor(now)) {
            int triggerTime = -1;
            int i;
            for (i = 0; i < 8; i++) {
                System.out.println(getIppTime(i));
                System.out.println(getHour(getIppTime(i)));
                // Picks the first of the eight start and end times that is strictly later at
                // minute precision: either the same hour with a larger minute, or a later hour.
                // With a time of 1040, 10:35 matches (hour 10, 40 > 35) but 10:40 does not, so a
                // bell at the current minute is skipped.
                if ((getHour(getIppTime(i)) == now.get(Calendar.HOUR_OF_DAY) && getMinute(getIppTime(i)) > now.get(Calendar.MINUTE)) || getHour(getIppTime(i)) > now.get(Calendar.HOUR_OF_DAY)) {
                    break;
                }
            }
            // All eight times have passed, so no bell remains today.
            if (i >= 8) {
                return -1;
            }
            now.set(Calendar.HOUR_OF_DAY, getHour(getIppTime(i)));
            triggerTime = getIppTime(i);
            now.set(Calendar.MINUTE, getMinute(triggerTime));
        } else {
            // Same search as the IPP branch, over the regular table.
            int triggerTime = -1;
            int i;
            for (i = 0; i < 8; i++) {
                if ((getHour(getRegularTime(i)) == now.get(Calendar.HOUR_OF_DAY) && getMinute(getRegularTime(i)) > now.get(Calendar.MINUTE)) || getHour(getRegularTime(i)) > now.get(Calendar.HOUR_OF_DAY)) {
                    break;
                }
            }
            if (i >= 8) {
                return -1;
            }
            now.set(Calendar.HOUR_OF_DAY, getHour(getRegularTime(i)));
            triggerTime = getRegularTime(i);
            now.set(Calendar.MINUTE, getMinute(triggerTime));
        }
        // Zeroing seconds and millis makes the result land exactly on the bell minute rather than
        // carrying the current seconds.
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return now.getTimeInMillis();
    }

    public boolean isBeforeFourthPeriodNow() {
        return isBeforeFourthPeriod(Calendar.getInstance());
    }

    public int getIppEnd(int slot) {
        Resources resources = context.getResources();
        int[] ippEnds = {
                resources.getInteger(R.integer.ipp_time_firstperiod_end),
                resources.getInteger(R.integer.ipp_time_secondperiod_end),
                resources.getInteger(R.integer.ipp_time_thirdperiod_end),
                resources.getInteger(R.integer.ipp_time_fourthperiod_end),
        };
        return ippEnds[slot];
    }

    /**
     * Combines both checks, so it is true only on a school day, from the fourth start (inclusive)
     * until the fourth end (exclusive).
     */
    public boolean isWithinSchoolHours(Calendar now) {
        return !isBeforeFourthPeriod(now) && !isAfterSchoolDay(now);
    }

    /**
     * Three entries, the ends of periods one to three, each the opening edge of break 0 to 2.
     */
    public int getRegularPeriodEnd(int slot) {
        Resources resources = context.getResources();
        int[] regularPeriodEnds = {
                resources.getInteger(R.integer.time_firstperiod_end),
                resources.getInteger(R.integer.time_secondperiod_end),
                resources.getInteger(R.integer.time_thirdperiod_end),
        };
        return regularPeriodEnds[slot];
    }

    public boolean isAfterSchoolDay(Calendar now) {
        if (schoolCalendar == null) {
            schoolCalendar = new SchoolCalendar(context);
        }
        int numericTime = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        // A day without school counts as already after school, which makes isWithinSchoolHours
        // false on such days.
        if (!schoolCalendar.isSchoolDayFor(now)) {
            return true;
        }
        if (!schoolCalendar.isIppDayFor(now)) {
            // Index 3 is the fourth period's end, the last bell of the day.
            return numericTime >= getRegularEnd(3);
        } else {
            return numericTime >= getIppEnd(3);
        }
    }

    /**
     * Starts of periods two to four, so entry i is the closing edge of break i.
     */
    public int getRegularLaterStart(int slot) {
        Resources resources = context.getResources();
        int[] regularLaterStarts = {
                resources.getInteger(R.integer.time_secondperiod_start),
                resources.getInteger(R.integer.time_thirdperiod_start),
                resources.getInteger(R.integer.time_fourthperiod_start),
        };
        return regularLaterStarts[slot];
    }

    public boolean isBeforeFourthPeriod(Calendar now) {
        if (schoolCalendar == null) {
            schoolCalendar = new SchoolCalendar(context);
        }
        int numericTime = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        // No school-day check here; on any day the comparison runs against the IPP table when the
        // label names IPP, Parent or PTC.
        if (!schoolCalendar.isIppDayFor(now)) {
            return numericTime < getRegularStart(3);
        } else {
            return numericTime < getIppStart(3);
        }
    }

    public int getIppPeriodEnd(int slot) {
        Resources resources = context.getResources();
        int[] ippPeriodEnds = {
                resources.getInteger(R.integer.ipp_time_firstperiod_end),
                resources.getInteger(R.integer.ipp_time_secondperiod_end),
                resources.getInteger(R.integer.ipp_time_thirdperiod_end),
        };
        return ippPeriodEnds[slot];
    }

    public int getIppLaterStart(int slot) {
        Resources resources = context.getResources();
        int[] ippLaterStarts = {
                resources.getInteger(R.integer.ipp_time_secondperiod_start),
                resources.getInteger(R.integer.ipp_time_thirdperiod_start),
                resources.getInteger(R.integer.ipp_time_fourthperiod_start),
        };
        return ippLaterStarts[slot];
    }

    public String formatRegularPeriodEnd(int slot) {
        return formatTime(getRegularPeriodEnd(slot));
    }

    public String formatRegularLaterStart(int slot) {
        return formatTime(getRegularLaterStart(slot));
    }

    public String formatIppPeriodEnd(int slot) {
        return formatTime(getIppPeriodEnd(slot));
    }

    public String formatIppLaterStart(int slot) {
        return formatTime(getIppLaterStart(slot));
    }

    public String formatRegularStart(int slot) {
        return formatTime(getRegularStart(slot));
    }

    public String formatRegularEnd(int slot) {
        return formatTime(getRegularEnd(slot));
    }

    public String formatIppStart(int slot) {
        return formatTime(getIppStart(slot));
    }

    public String formatIppEnd(int slot) {
        return formatTime(getIppEnd(slot));
    }

    public int getHour(int time) {
        // Integer division already drops the minutes, so 1305 / 100 is 13 before floor is applied.
        return (int) Math.floor(time / 100);
    }

    public int getHour12(int time) {
        int hour = getHour(time);
        // Only hours above 12 are shifted, so 1305 gives 1, 1200 stays 12 and hour 0 stays 0.
        if (hour > 12) {
            hour -= 12;
        }
        return hour;
    }

    public int getMinute(int time) {
        return time % 100;
    }

    public String formatTime(int time) {
        // Minutes are zero-padded to two digits, so 1305 formats as "1:05".
        return getHour12(time) + ":" + String.format("%02d", getMinute(time));
    }
}

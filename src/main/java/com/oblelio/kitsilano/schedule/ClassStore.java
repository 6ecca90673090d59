package com.oblelio.kitsilano.schedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatDrawableManager;

import com.oblelio.kitsilano.R;
import com.lettertile.drawable.LetterTile;
import com.lettertile.drawable.util.color.ColorGenerator;

/**
 * Contains handy class-related static methods.
 */
public class ClassStore {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Context context;

    public ClassStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("com.oblelio.kitsilano_classes", Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    // returns the resource ID for the icon associated with the course _course_
    public static int getCourseIconResId(Context context, String course) {
        // setup
        String[] coursesWithIcons = context.getResources().getStringArray(R.array.coursesWithIcons);
        TypedArray iconIds = context.getResources().obtainTypedArray(R.array.iconsForCourses);
        // -1 means no keyword matched, and getCourseIcon relies on that value.
        int itemResId = -1;
        // go through the list of courses
        // if _course_ contains one of the keywords associated with the course,
        // use the drawable at the same position
        for (int i = 0, len = coursesWithIcons.length; i < len; i++) {
            String courseWithIcon = coursesWithIcons[i];
            // An entry with ":" lists several keywords for one icon, for example "Math:Calculus"
            // matches either word. Matching is case-insensitive substring, and a later entry that
            // matches overwrites an earlier one, so list order decides ties.
            if (courseWithIcon.contains(":")) {
                String[] keywords = courseWithIcon.split(":");
                for (String keyword : keywords) {
                    if (course.toUpperCase().contains(keyword.toUpperCase())) {
                        itemResId = iconIds.getResourceId(i, -1);
                    }
                }
            } else {
                if (course.toUpperCase().contains(courseWithIcon.toUpperCase())) {
                    itemResId = iconIds.getResourceId(i, -1);
                }
            }
        }
        // The TypedArray must be recycled after use; the result is already copied into itemResId.
        iconIds.recycle();
        return itemResId;
    }

    // based on the course name, return a LetterTile with the icon or first letter of the class
    public static LetterTile getCourseIcon(Context context, String course) {
        LetterTile courseIcon;
        if (course != null) {
            // Lookup runs twice, once to test and once to load; both scan the same arrays and give
            // the same id.
            if (getCourseIconResId(context, course) != -1) {
                // if icon exists, create a letter tile with the drawable
                Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, getCourseIconResId(context, course));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // before Lollipop the drawable is wrapped and mutated first
                    drawable = DrawableCompat.wrap(drawable).mutate();
                }
                courseIcon = LetterTile.builder().withDrawable(drawable, ColorGenerator.colorFor(course));
            } else {
                // create letter tile with the first letter of the course name
                courseIcon = LetterTile.builder().withLetter(course.toUpperCase().substring(0, 1), ColorGenerator.colorFor(course));
            }
        } else {
            // no class
            courseIcon = LetterTile.builder().withLetter("", ColorGenerator.colorFor(""));
        }
        return courseIcon;
    }

    // returns which slot name is being used for each position in this week
    public static String getSlotCode(int slot) {
        // Sixteen positions: the first eight run cycle 1 then cycle 2 in order, the last eight
        // reuse the same slot names with periods 3-4 and 1-2 swapped. For example position 8 gives
        // "1-3". Index must be 0..15.
        String[] slotCodes = {
                "1-1",
                "1-2",
                "1-3",
                "1-4",
                "2-1",
                "2-2",
                "2-3",
                "2-4",
                "1-3",
                "1-4",
                "1-1",
                "1-2",
                "2-3",
                "2-4",
                "2-1",
                "2-2"
        };
        return slotCodes[slot];
    }

    // returns cycle number based on slot number
    // 0 corresponds to slot [cycle 1 p1]
    // 4 corresponds to slot [cycle 2 p1] and so on
    public static int getCycle(int slot) {
        // Groups of four alternate cycles: slot 5 gives (5/4)%2+1 = 2, slot 9 gives (9/4)%2+1 = 1.
        return ((slot / 4) % 2) + 1;
    }

    /**
     * Period of each of the 16 positions, in the same order as getSlotCode; index must be 0..15.
     */
    public static int getPeriodOfSlot(int slot) {
        int[] slots = {
                1,
                2,
                3,
                4,
                1,
                2,
                3,
                4,
                3,
                4,
                1,
                2,
                3,
                4,
                1,
                2
        };
        return slots[slot];
    }

    public String getNote(int slot) {
        // Slot 6 maps to cycle 2, period 3. Slots 8 and above give cycle 3 or 4, which getNoteAt
        // folds back.
        return getNoteAt((slot) / 4 + 1, (slot) % 4 + 1);
    }

    public String getNoteAt(int cycle, int period) {
        // Cycles 3 and 4 share notes with cycles 1 and 2 with periods swapped in pairs: cycle 3
        // period 1 reads key "1.3", matching the swapped order in getSlotCode.
        if (cycle <= 2) {
            return prefs.getString(cycle + "." + period, null);
        } else {
            switch (period) {
                case 1:
                    return prefs.getString((cycle - 2) + ".3", null);
                case 2:
                    return prefs.getString((cycle - 2) + ".4", null);
                case 3:
                    return prefs.getString((cycle - 2) + ".1", null);
                case 4:
                    return prefs.getString((cycle - 2) + ".2", null);
                default:
                    return null;
            }
        }
    }

    public void setNote(int cycle, int period, String note) {
        // An empty note is stored as null, which removes the key; a null note throws here.
        if (note.length() == 0) note = null;
        // Keys must mirror getNoteAt exactly, including the period swap for cycles above 2, or a
        // saved note is read back from a different slot.
        if (cycle <= 2) {
            editor.putString(cycle + "." + period, note);
        } else {
            switch (period) {
                case 1:
                    editor.putString((cycle - 2) + ".3", note);
                    break;
                case 2:
                    editor.putString((cycle - 2) + ".4", note);
                    break;
                case 3:
                    editor.putString((cycle - 2) + ".1", note);
                    break;
                case 4:
                    editor.putString((cycle - 2) + "." + 2, note);
                    break;
                default:
                    break;
            }
        }
        // apply() writes to disk in the background; the shared editor is reused for every call.
        editor.apply();
    }
}

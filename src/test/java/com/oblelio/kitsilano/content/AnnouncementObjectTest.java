/*
 * Writes a fully populated AnnouncementObject into a Parcel and reads it back through CREATOR,
 * checking every field it set. Native graphics mode makes the bitmap keep real pixels.
 */
package com.oblelio.kitsilano.content;

import android.graphics.*;
import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnouncementObjectTest {

    @Test
    public void announcementComesBackWholeFromParcel() {
        AnnouncementObject sent = new AnnouncementObject();
        sent.setTitle("Robotics Club");
        sent.setBody("First meeting Thursday");
        sent.setLink(Uri.parse("https://example.com/robotics"));
        sent.setAuthor("Ms. Lee");
        sent.setCategories(new String[]{"Clubs", "Science"});
        sent.setTimestamp(1767225600000L);
        sent.setImage(Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888));
        // A blue fill with one red corner pixel at (5, 3) means sameAs fails if any pixel or the
        // 6x4 size is lost.
        sent.getImage().eraseColor(Color.BLUE);
        sent.getImage().setPixel(5, 3, Color.RED);

        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // The read must start from the beginning; the position is left at the end after writing.
        parcel.setDataPosition(0);
        AnnouncementObject got = AnnouncementObject.CREATOR.createFromParcel(parcel);
        // toString joins the title and body with a colon, so both are checked at once.
        assertEquals("Robotics Club:First meeting Thursday", got.toString());
        assertEquals(sent.getLink(), got.getLink());
        assertEquals("Ms. Lee", got.getAuthor());
        assertArrayEquals(sent.getCategories(), got.getCategories());
        assertEquals(1767225600000L, got.getTimestamp());
        assertTrue(sent.getImage().sameAs(got.getImage()));
    }
}

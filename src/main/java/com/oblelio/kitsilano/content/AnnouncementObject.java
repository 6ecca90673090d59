/*
 * Carries one school announcement between Android components as a Parcel. writeToParcel flattens
 * the bitmap into PNG bytes and the category array into one comma-joined string, and the Parcel
 * constructor, reached through CREATOR, decodes both back. Instances built with the empty
 * constructor are filled through the setters, and every field writeToParcel touches must be set by
 * then.
 */
package com.oblelio.kitsilano.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

/**
 * Parcelable announcement. The parcel carries the byte count, the PNG image bytes, five strings in
 * a fixed order and then the timestamp, and the reading constructor must take them back in that
 * same order.
 */
public class AnnouncementObject implements Parcelable{

    private String title;
    private Bitmap image;
    private Uri link;
    private String body;
    private String author;
    private String[] categories;
    private long timestamp;

    public static final Creator<AnnouncementObject> CREATOR = new Creator<AnnouncementObject>() {
        @Override
        public AnnouncementObject createFromParcel(Parcel in){
            return new AnnouncementObject(in);
        }

        @Override
        public AnnouncementObject[] newArray(int size) {
            return new AnnouncementObject[size];
        }


    };

    public AnnouncementObject(){}

    public AnnouncementObject(Parcel in){
        // readStringArray fills this preallocated array, so its length of five has to match the
        // five strings writeToParcel packs.
        String[] strings = new String[5];
        // The count written first sizes the buffer, because readByteArray expects an array exactly
        // as long as the one that was written.
        int size = in.readInt();
        byte[] imgBytes = new byte[size];
        in.readByteArray(imgBytes);
        in.readStringArray(strings);
        title = strings[0];
        body  = strings[1];
        link  = Uri.parse(strings[2]);
        // The bytes are the PNG that writeToParcel encoded.
        image = BitmapFactory.decodeByteArray(imgBytes,0,imgBytes.length);
        author = strings[3];
        // The joined string is split back on commas, so {"Sports","Clubs"} travels as
        // "Sports,Clubs" and returns as two entries; a category that itself holds a comma comes
        // back as two entries.
        categories = strings[4].split(",");
        timestamp = in.readLong();
    }

    public String getTitle() {
        return title;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setLink(Uri link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Uri getLink() {
        return link;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Bitmap getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAuthor() {
        return author;
    }

    public String[] getCategories() {
        return categories;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString(){
        return title+":"+body;
    }

    /**
     * Builds "A,B," from {"A","B"} and then drops the trailing comma to give "A,B"; the array
     * needs at least one entry, since deleteCharAt on an empty builder throws.
     */
    private static String joinCategories(String[] input){
        StringBuilder cat = new StringBuilder();
        for(String category : input){
            cat.append(category).append(",");
        }
        cat.deleteCharAt(cat.length()-1);
        return cat.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The image travels PNG-encoded so decodeByteArray can read it back; it must not be null.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);

        dest.writeInt(png.size());
        dest.writeByteArray(png.toByteArray());
        // link and categories are dereferenced here, so both must be set before the object is
        // parcelled.
        dest.writeStringArray(new String[]{title,body,link.toString(),author,joinCategories(categories)});
        dest.writeLong(timestamp);

    }


}

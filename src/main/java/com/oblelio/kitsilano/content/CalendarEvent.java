/*
 * A calendar event stored through SugarRecord, keeping its date as separate year, 1-based month
 * and day fields alongside a title, description and enabled flag. setDate and toCalendar convert
 * between that form and java.util.Calendar, while equals and hashCode rest on createdAt and title
 * rather than the record id.
 */
package com.oblelio.kitsilano.content;

import com.orm.SugarRecord;

import java.util.Calendar;

public class CalendarEvent extends SugarRecord {

    private String title;
    private String description;

    private int year;
    private int month;
    private int day;

    private boolean enabled = true;

    /**
     * Stamped once in each constructor; together with title it identifies the event for equals and
     * hashCode.
     */
    private long createdAt;

    public CalendarEvent(){
        this.createdAt = System.currentTimeMillis();
    }
    public CalendarEvent(String title, String description, int year, int month, int day,boolean enabled) {
        this.title = title;
        this.description = description;
        this.year = year;
        this.month = month;
        this.day = day;
        this.enabled = enabled;
        this.createdAt = System.currentTimeMillis();
    }

    public String getTitle() {
        return title;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(Calendar calendar){
        setYear(calendar.get(Calendar.YEAR));
        setMonth(calendar.get(Calendar.MONTH) + 1); //Calendar.MONTH is 0 indexed
        setDay(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public String getDescription() {
        return description;
    }

    public void setMonth(int month){
        this.month = month;
    }
    public void setDescription(String description){
        this.description = description;
    }

    public int getYear(){
        return year;
    }
    public void setDay(int day){
        this.day = day;
    }

    public int getMonth(){
        return month;
    }

    public int getDay(){
        return day;
    }

    @Override
    public boolean equals(Object other){
        // Two events are equal when both createdAt and the title match; anything else, null
        // included, is not equal.
        return other instanceof CalendarEvent && ((CalendarEvent) other).createdAt == createdAt
                && title.equals(((CalendarEvent) other).title);
    }

    /**
     * Only the date fields are overwritten, so hour, minute and seconds stay those of the moment
     * of the call; a stored month of 3 becomes Calendar.MONTH 2, which is March.
     */
    public Calendar toCalendar(){
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR,this.year);
        c.set(Calendar.MONTH,this.month - 1);
        c.set(Calendar.DAY_OF_MONTH,this.day);
        return c;
    }

    public long getDateMillis(){
        return this.toCalendar().getTimeInMillis();
    }
    public boolean isEnabled(){ return enabled;}

    @Override
    public int hashCode(){
        // The long sum is truncated to int; equal events share createdAt and title and so share
        // this value, and title must be non-null here as in equals.
        return (int)(createdAt + title.hashCode());
    }


}

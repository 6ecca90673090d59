/*
 * A homework entry persisted through SugarRecord, holding a subject, description, notes, a due
 * date and the creation time in epoch milliseconds.
 */
package com.oblelio.kitsilano.content;

import com.orm.SugarRecord;

public class HomeworkItem extends SugarRecord{

    private String subject;

    private String description;
    private String notes;

    private long dueDate;
    private long createdAt;

    /**
     * Text fields start empty rather than null and dueDate starts at -1 until setDueDate is
     * called; subject stays null, so toString gives "null:" until it is set.
     */
    public HomeworkItem (){
        description = "";
        notes = "";
        dueDate = -1;
        createdAt = System.currentTimeMillis();
    }

    public String getSubject() {
        return subject;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getDueDate() {
        return dueDate;
    }

    @Override
    public String toString(){
        return subject + ":" + description;
    }
}

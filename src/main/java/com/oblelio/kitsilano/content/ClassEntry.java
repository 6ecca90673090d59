/*
 * One class slot: a LetterTile color, a name and a room.
 */
package com.oblelio.kitsilano.content;

import com.lettertile.drawable.LetterTile;

public class ClassEntry {

    private LetterTile color;
    private String name;
    private String room;

    public LetterTile getColor() {
        return color;
    }

    public void setColor(LetterTile color) {
        this.color = color;
    }

    public void setName(String name) {
        this.name = name;
        // A null name is replaced with the prompt text, so getName never returns null once setName
        // has been called.
        if(name == null) {
            this.name = "Click to add class";
        }
    }

    public String getName(){
        return this.name;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getRoom() {
        return this.room;
    }
}

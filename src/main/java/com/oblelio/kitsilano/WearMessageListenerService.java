/*
 * Receives Wearable Data Layer messages and stores their payloads in the
 * "com.oblelio.kitsilano_classes" preferences file. Paths /message1 to /message8 each write the
 * payload as a string under a fixed key, and /message9 adds the payload to the "updated_days" set.
 * Every message, whatever its path, starts MainService so that the notifications pick up the new
 * data. Paths that match none of the nine are passed on to the base class.
 */
package com.oblelio.kitsilano;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.HashSet;
import java.util.Set;

public class WearMessageListenerService extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // This is a different preferences file from the one that holds MainService's hide flags.
        SharedPreferences prefs = this.
            getSharedPreferences("com.oblelio.kitsilano_classes", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Paths are matched case-insensitively, so "/Message3" is accepted as well.
        if (messageEvent.getPath().equalsIgnoreCase("/message1")
                || messageEvent.getPath().equalsIgnoreCase("/message2")
            || messageEvent.getPath().equalsIgnoreCase("/message3")
                || messageEvent.getPath().equalsIgnoreCase("/message4")
            || messageEvent.getPath().equalsIgnoreCase("/message5")
                || messageEvent.getPath().equalsIgnoreCase("/message6")
            || messageEvent.getPath().equalsIgnoreCase("/message7")
                || messageEvent.getPath().equalsIgnoreCase("/message8")
            || messageEvent.getPath().equalsIgnoreCase("/message9")){
            String keyLabel, value;
            if (messageEvent.getPath().equalsIgnoreCase("/message1")) {
                // Paths map to keys in order: /message1 to /message4 give "1.1" to "1.4", and
                // /message5 to /message8 give "2.1" to "2.4".
                keyLabel = "1.1";
                // The payload bytes are decoded with the platform default charset.
                value = new String(messageEvent.getData());
                prefsEditor.putString(keyLabel, value);
            }
            else if (messageEvent.getPath().equalsIgnoreCase("/message2")) {
                keyLabel = "1.2";
                value = new String(messageEvent.getData());
                prefsEditor.putString(keyLabel, value);
            }
            else if (messageEvent.getPath().equalsIgnoreCase("/message3")) {
                keyLabel = "1.3";
                value = new String(messageEvent.getData());
                prefsEditor.putString(keyLabel, value);
            }
            else if (messageEvent.getPath().equalsIgnoreCase("/message4")) {
                keyLabel = "1.4";
                value = new String(messageEvent.getData());
                prefsEditor.putString(keyLabel, value);
            }
            else if (messageEvent.getPath().equalsIgnoreCase("/message5")) {
                keyLabel = "2.1";
                value = new String(messageEvent.getData());
                prefsEditor.putString(keyLabel, value);
            }
            else if (messageEvent.getPath().equalsIgnoreCase("/message6")) {
                keyLabel = "2.2";
                value = new String(messageEvent.getData());
                prefsEditor.putString(keyLabel, value);
            }
            else if (messageEvent.getPath().equalsIgnoreCase("/message7")) {
                keyLabel = "2.3";
                value = new String(messageEvent.getData());
                prefsEditor.putString(keyLabel, value);
            }
            else if (messageEvent.getPath().equalsIgnoreCase("/message8")) {
                keyLabel = "2.4";
                value = new String(messageEvent.getData());
                prefsEditor.putString(keyLabel, value);
            }
            else if (messageEvent.getPath().equalsIgnoreCase("/message9")) {
                Set<String> updatedDays = prefs.getStringSet("updated_days", new HashSet<String>());
                // The set returned by getStringSet must not be modified, so a copy is changed and
                // stored instead. A payload that is already present leaves the set unchanged.
                updatedDays = (HashSet<String>) ((HashSet<String>) updatedDays).clone();
                updatedDays.add(new String(messageEvent.getData()));
                prefsEditor.putStringSet("updated_days", updatedDays);
            }
            // A single asynchronous commit covers whichever key the branch above wrote.
            prefsEditor.apply();
            // Starting a service that is already running only calls its onStartCommand again, so
            // repeated messages do not create a second instance.
            this.startService(new Intent(this, MainService.class));
        }
        else {
            // Unmatched messages still start MainService before the base class handles them.
            this.startService(new Intent(this, MainService.class));
            super.onMessageReceived(messageEvent);
        }
    }
}

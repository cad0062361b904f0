package com.zalvitec.mobile.messenger.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores per-recipient sound flags in the private "dubuSound" preferences as the strings "true" or
 * "false", keyed without the resource.
 */
public class SoundPreferences {

    private Context context;

    public SoundPreferences(Context context) {
        this.context = context;
    }

    /**
     * Saves a persistent (across app shutdowns) preference whether sound is enabled for the recipient.
     * A resource part after "/" is ignored.
     *
     * @param recipient The JID or multicast mode
     * @param value Whether sound is enabled
     */
    public void setSoundEnabled(String recipient, boolean value) {
        if(recipient!=null && recipient.contains("/"))
            recipient = recipient.substring(0, recipient.indexOf("/"));
        try {
            SharedPreferences.Editor publicPrefEditor = context.getSharedPreferences("dubuSound", Context.MODE_PRIVATE).edit();
            publicPrefEditor.remove("sound_" + recipient);
            // Stored as a String, not a boolean, because isSoundEnabled reads it with getString.
            // Both methods must use the same type.
            publicPrefEditor.putString("sound_" + recipient, value + "");
            publicPrefEditor.commit();
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public boolean isSoundEnabled(String recipient) {
        String key;
        String value = null;
        try {
            if(recipient!=null && recipient.contains("/"))
                key = recipient.substring(0, recipient.indexOf("/"));
            else
                key = recipient;
            SharedPreferences prefs = context.getSharedPreferences("dubuSound", Context.MODE_PRIVATE);
            // Sound is on unless it was explicitly set to false. A failed read also returns true,
            // and parseBoolean accepts only "true", ignoring case.
            value = prefs.getString("sound_" + key, "true");
        } catch(Exception ex){
            return true;
        }
        return Boolean.parseBoolean(value);
    }
}

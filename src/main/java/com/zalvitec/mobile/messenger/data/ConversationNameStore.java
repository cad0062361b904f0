/*
 * Keeps a display name per conversation in a private SharedPreferences file, under the key
 * "conversation_" plus the recipient cut at its first "/". Because both methods cut the same way,
 * "a@x/phone" and "a@x" read and write the same entry.
 */
package com.zalvitec.mobile.messenger.data;

import android.content.Context;
import android.content.SharedPreferences;

public class ConversationNameStore {

    private Context context;
    private SharedPreferences prefs;

    public ConversationNameStore(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(
                "dubuConverstaionName", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored conversation name of the recipient, or null if none is stored.
     * A resource part after "/" is ignored.
     *
     * @param recipient The JID or multicast mode
     */
    public String getConversationName(String recipient) {
        String key;
        String value = null;
        try {
            // A null recipient is kept as is, and string concatenation then looks up the key
            // "conversation_null".
            if(recipient!=null && recipient.contains("/"))
                key = recipient.substring(0, recipient.indexOf("/"));
            else
                key = recipient;
            value = prefs.getString("conversation_" + key, null);
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return value;
    }

    public void setConversationName(String recipient, String name) {
        if(recipient!=null && recipient.contains("/"))
            recipient = recipient.substring(0, recipient.indexOf("/"));
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("conversation_" + recipient);
            editor.putString("conversation_" + recipient, name);
            // commit writes the change to disk before it returns.
            editor.commit();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}

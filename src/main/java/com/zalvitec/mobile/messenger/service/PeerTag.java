/*
 * Holds a name paired with a count, and compares equal by name only: another PeerTag or a plain
 * String with the same name is equal.
 */
package com.zalvitec.mobile.messenger.service;

class PeerTag {
    final XmppConnection connection;
    private String name;
    private int count;

    public PeerTag(XmppConnection connection, String name) {
        this.connection = connection;
        this.name = "";
        count = 0;

        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PeerTag) {
            PeerTag tag = (PeerTag) o;
            // Throws NullPointerException if the other tag's name is null; a null name on this tag
            // just compares unequal.
            return tag.getName().equals(name);
        } else if (o instanceof String) {
            String str = (String) o;
            return str.equals(name);
        }
        return false;
    }
}

/*
 * Orders address book rows by their group's getPosition value. A contact compared with a group is
 * ranked by its parent group through a recursive call with getParentInfo; two contacts, a null
 * parent or any other pair compare as 0.
 */
package com.zalvitec.mobile.activity.addressbook;

import com.zalvitec.mobile.bizbean.addressbook.BaseInfo;
import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;

import java.util.Comparator;

public class PositionComparator implements Comparator {
    public int compare(Object lhs, Object rhs) {
        return comparePosition((BaseInfo) lhs, (BaseInfo) rhs);
    }

    public int comparePosition(BaseInfo lhs, BaseInfo rhs) {
        int result = 0;

        if (lhs instanceof GroupInfo && rhs instanceof GroupInfo) {
            result = ((Integer) ((GroupInfo) lhs).getPosition()).compareTo(((GroupInfo) rhs).getPosition());
        } else if (lhs instanceof GroupInfo && rhs instanceof ContactInfo) {
            // E.g. a group at position 5 against a contact whose parent sits at 2 gives a positive
            // result.
            result = comparePosition(lhs, ((ContactInfo) rhs).getParentInfo());
        } else if (lhs instanceof ContactInfo && rhs instanceof GroupInfo) {
            result = comparePosition(((ContactInfo) lhs).getParentInfo(), rhs);
        }
        return result;
    }
}

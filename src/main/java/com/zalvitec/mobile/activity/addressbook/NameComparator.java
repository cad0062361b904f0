/*
 * Orders address book rows by their group's name, using String.compareTo, so the order is
 * case-sensitive. A contact compared with a group uses its parent group through a recursive call
 * with getParentInfo, and two contacts, a null parent or any other pair give 0.
 */
package com.zalvitec.mobile.activity.addressbook;

import com.zalvitec.mobile.bizbean.addressbook.BaseInfo;
import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;

import java.util.Comparator;

public class NameComparator implements Comparator {
    public int compare(Object lhs, Object rhs) {
        return compareName((BaseInfo) lhs, (BaseInfo) rhs);
    }

    public int compareName(BaseInfo lhs, BaseInfo rhs) {
        int result = 0;

        if (lhs instanceof GroupInfo && rhs instanceof GroupInfo) {
            result = ((GroupInfo) lhs).getName().compareTo(((GroupInfo) rhs).getName());
        } else if (lhs instanceof GroupInfo && rhs instanceof ContactInfo) {
            // E.g. group "Alpha" against a contact whose parent is "Beta" gives a negative result.
            result = compareName(lhs, ((ContactInfo) rhs).getParentInfo());
        } else if (lhs instanceof ContactInfo && rhs instanceof GroupInfo) {
            result = compareName(((ContactInfo) lhs).getParentInfo(), rhs);
        }
        return result;
    }
}

/*
 * Orders address book rows by their group's getGroupType value. A contact compared with a group is
 * ranked by its parent group through a recursive call with getParentInfo, and two contacts, a null
 * parent or any other pair give 0.
 */
package com.zalvitec.mobile.activity.addressbook;

import com.zalvitec.mobile.bizbean.addressbook.BaseInfo;
import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;

import java.util.Comparator;

public class GroupTypeComparator implements Comparator {
    public int compare(Object lhs, Object rhs) {
        return compareGroupType((BaseInfo) lhs, (BaseInfo) rhs);
    }

    public int compareGroupType(BaseInfo lhs, BaseInfo rhs) {
        int result = 0;

        if (lhs instanceof GroupInfo && rhs instanceof GroupInfo) {
            result = ((Integer) ((GroupInfo) lhs).getGroupType()).compareTo(((GroupInfo) rhs).getGroupType());
        } else if (lhs instanceof GroupInfo && rhs instanceof ContactInfo) {
            // E.g. a group of type 3 against a contact whose parent has type 1 gives a positive
            // result.
            result = compareGroupType(lhs, ((ContactInfo) rhs).getParentInfo());
        } else if (lhs instanceof ContactInfo && rhs instanceof GroupInfo) {
            result = compareGroupType(((ContactInfo) lhs).getParentInfo(), rhs);
        }
        return result;
    }
}

/*
 * Orders address book rows by group type, with type 2 placed ahead of every other type and the
 * rest in ascending type order. A contact compared with a group uses its parent group through a
 * recursive call with getParentInfo; two contacts, a null parent or any other pair give 0.
 */
package com.zalvitec.mobile.activity.addressbook;

import com.zalvitec.mobile.bizbean.addressbook.BaseInfo;
import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;

import java.util.Comparator;

public class GroupTypeOrderComparator implements Comparator {
    public int compare(Object lhs, Object rhs) {
        return compareGroupTypeOrder((BaseInfo) lhs, (BaseInfo) rhs);
    }

    public int compareGroupTypeOrder(BaseInfo lhs, BaseInfo rhs) {
        int result = 0;

        if (lhs instanceof GroupInfo && rhs instanceof GroupInfo) {
            // groups of type 2 always sort first
            if (((GroupInfo) lhs).getGroupType() == 2 && ((GroupInfo) rhs).getGroupType() != 2) {
                result = -1;
            } else if (((GroupInfo) rhs).getGroupType() == 2 && ((GroupInfo) lhs).getGroupType() != 2) {
                result = 1;
            } else {
                // Reached when both types are 2 (giving 0) or neither is; e.g. types 1 and 3 give
                // a negative result, while 2 against 1 gives -1 above.
                result = ((Integer) ((GroupInfo) lhs).getGroupType()).compareTo(((GroupInfo) rhs).getGroupType());
            }
        } else if (lhs instanceof GroupInfo && rhs instanceof ContactInfo) {
            result = compareGroupTypeOrder(lhs, ((ContactInfo) rhs).getParentInfo());
        } else if (lhs instanceof ContactInfo && rhs instanceof GroupInfo) {
            result = compareGroupTypeOrder(((ContactInfo) lhs).getParentInfo(), rhs);
        }
        return result;
    }
}

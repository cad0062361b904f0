/*
 * Backs a list view with one flat, synchronized list of groups, contacts and show-more
 * placeholders. Expanding or collapsing a group never adds or removes rows; it only flips the show
 * flag of the group's descendants. Every row is counted, but getVisibleInfo returns null for
 * hidden ones, so they are drawn as separators and reported as disabled. getView reuses or
 * inflates one of three row layouts, each tagged with its layout id and a holder, and bindView
 * fills the holder and indents the row by depth. Holders call back into toggleGroup,
 * setGroupSelected and setContactSelected, which update the item, a running selection count and
 * the host.
 */
package com.zalvitec.mobile.contactlist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitec.mobile.activity.addressbook.AddressBookActivity;
import com.zalvitec.mobile.activity.ContactTabCallback;
import com.zalvitec.mobile.bizbean.addressbook.BaseInfo;
import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.utils.messenger.MessengerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The Class ContactListAdapter.
 */
public class ContactListAdapter extends BaseAdapter {

    /**
     * Taken from the host once; used to inflate rows, read strings and set avatars, and, when it
     * is an AddressBookActivity, to update the add button.
     */
    public Activity activity;
    public final LayoutInflater inflater;
    /**
     * Rows in display order: GroupInfo headers, ContactInfo rows and plain BaseInfo show-more
     * buttons, each with its own show flag. Single calls are synchronized by the wrapper, while
     * loops and multi-step reads lock on the list itself.
     */
    public final List items = Collections
            .synchronizedList(new ArrayList());
    /**
     * Index of one row to delete on the next removeMarkedItem call, or null. addShowMoreButton
     * calls removeMarkedItem before it looks up positions.
     */
    private Integer removePosition = null;
    /**
     * Moves by one on each setGroupSelected or setContactSelected call and is handed to the add
     * button. It is never recomputed from the items' flags.
     */
    private int selectedCount = 0;

    /**
     * Told about group toggles and contact selections; it also supplies the activity.
     */
    protected final ContactTabCallback host;

    public ContactListAdapter(ContactTabCallback host) {
        this.host = host;
        activity = host.getActivity();

        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Returns the first position holding a shown group with the same local id (equalLocalId) and
     * the same group type, or -1. Hidden groups are skipped because getVisibleInfo returns null
     * for them.
     */
    public int indexOfGroup(GroupInfo groupInfo) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof GroupInfo) {
                    GroupInfo findGroupInfo = (GroupInfo) getVisibleInfo(i);
                    if (findGroupInfo != null
                            && findGroupInfo.equalLocalId(groupInfo)
                            && findGroupInfo.getGroupType() == groupInfo.getGroupType())
                        return i;
                }
            }
        }

        return -1;
    }

    /**
     * position is set to -1 first so that the contact check box listener, fired by setChecked
     * during the refill, calls setContactSelected(-1). There items.get(-1) throws inside
     * getVisibleInfo and is caught as null, so nothing changes. The real position is written back
     * at the end.
     */
    private void bindView(int position, View convertView, ViewHolder holder, BaseInfo info) {
        if (holder != null) {
            holder.position = -1;
            int checkChild = 0;
            if (holder instanceof GroupViewHolder) {
                GroupInfo groupInfo = (GroupInfo) info;
                holder.nameView.setText(getGroupDisplayName(groupInfo));
                if (groupInfo.isExpand()) {
                    ((GroupViewHolder) holder).expandButton
                            .setImageResource(R.drawable.icon_attachment_show);
                } else {
                    ((GroupViewHolder) holder).expandButton
                            .setImageResource(R.drawable.icon_contact_collapse);
                }
                ((GroupViewHolder) holder).checkBox.setChecked(groupInfo.isSelected());
                // A group row keeps the last 3 children of its container; any children in front of
                // those are removed below as leftover indent icons.
                checkChild = 3;
            } else {
                ContactInfo contactInfo = (ContactInfo) info;
                if (StringUtils.isBlank(contactInfo.getName())) {
                    ((ChildViewHolder) holder).nameView.setVisibility(View.GONE);
                } else {
                    ((ChildViewHolder) holder).nameView.setVisibility(View.VISIBLE);
                    ((ChildViewHolder) holder).nameView
                            .setText(contactInfo.getName());
                }
                MessengerUtils.setAvatar(activity, ((ChildViewHolder) holder).avatar,
                        contactInfo.getAvatar());
                // Both branches keep 4 container children for contact rows; only the check state
                // differs.
                if (contactInfo.isSelected()) {
                    ((ChildViewHolder) holder).checkBox.setChecked(true);
                    checkChild = 4;
                } else {
                    ((ChildViewHolder) holder).checkBox.setChecked(false);
                    checkChild = 4;
                }
            }
            // drop indent icons left from a recycled row, then indent by depth
            int currentCount = holder.container.getChildCount();
            // Example: a contact row recycled from depth 2 has 6 children, so 6 - 4 = 2 leading
            // icons are removed; a depth-1 item then adds one back at index 0.
            if (currentCount > checkChild)
                holder.container.removeViews(0, (currentCount - checkChild));
            // Each depth level adds one blank icon at the front, pushing the row content to the
            // right.
            if (info.getDeep() > 0) {
                for (int i = 0; i < info.getDeep(); i++) {
                    ImageView image = new ImageView(activity);
                    image.setImageResource(R.drawable.contact_blank_icon);
                    holder.container.addView(image, 0);
                }
            }
            holder.position = position;
        }
    }

    /**
     * Returns the item only when the position exists and the item's show flag is on, otherwise
     * null. A negative position makes items.get throw, and the catch also turns that into null, so
     * an unbound holder's -1 reaches no item.
     */
    public BaseInfo getVisibleInfo(int position) {
        try {
            synchronized (items) {
                if (position < items.size() && ((BaseInfo) items.get(position)).isShow())
                    return (BaseInfo) items.get(position);
                else
                    return null;
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Returns the stored object equal to info, whether shown or hidden, so callers change the
     * flags of the instance the list actually holds.
     */
    public BaseInfo findInfo(BaseInfo info) {
        synchronized (items) {
            for (Iterator iter = items.iterator(); iter.hasNext();) {
                BaseInfo _info = (BaseInfo) iter.next();
                if (_info != null && _info.equals(info))
                    return _info;
            }

            return null;
        }
    }

    /**
     * Looks for the parent group, whose path is the given path minus its last backslash-separated
     * segment. Example: A\B\C searches for a group with path A\B. A blank path, or one with no
     * backslash, gives null.
     */
    public GroupInfo findGroupByPath(String path) {
        if (StringUtils.isBlank(path) || StringUtils.isEmpty(path))
            return null;
        int index = path.lastIndexOf("\\");
        if (index != -1) {
            String parentPath = path.substring(0, index);
            synchronized (items) {
                for (Iterator iter = items.iterator(); iter.hasNext();) {
                    BaseInfo info = (BaseInfo) iter.next();
                    if (info instanceof GroupInfo) {
                        GroupInfo groupInfo = (GroupInfo) info;
                        if (groupInfo.getPath().equals(parentPath))
                            return groupInfo;
                    }
                }
            }
        }
        return null;
    }

    public Integer getRemovePosition() {
        return removePosition;
    }

    /**
     * Acts only on a shown group. The count moves by one per call without checking the group's
     * earlier flag, and unlike setContactSelected the host is not told.
     */
    public void setGroupSelected(int position, boolean checked) {
        if (getVisibleInfo(position) != null && getVisibleInfo(position) instanceof GroupInfo) {
            GroupInfo groupInfo = (GroupInfo) getVisibleInfo(position);
            groupInfo.setSelected(checked);
            if (checked)
                selectedCount++;
            else
                selectedCount--;
            if (activity instanceof AddressBookActivity) {
                ((AddressBookActivity) activity).showHideAddButton(selectedCount);
            }
        }
    }

    /**
     * Hides the contacts, sub-groups and show more button of the group, then
     * does the same for its sub-groups.
     * 
     * @param groupInfo the group to collapse
     * @param loop whether to clear the group's expand flag
     */

    public void collapseGroup(GroupInfo groupInfo, boolean loop) {
        // Works on the stored instance, so the expand flag that changes is the one bindView reads.
        BaseInfo findInfo = findInfo(groupInfo);
        if (findInfo != null && findInfo instanceof GroupInfo) {
            long localId = findInfo.getLocalId();
            int groupType = ((GroupInfo) findInfo).getGroupType();
            // Only the top-level call clears the flag. Recursive calls pass false, so sub-groups
            // keep their own expand state and expandGroup can reopen them as they were.
            if (loop)
                ((GroupInfo) findInfo).setExpand(false);
            synchronized (items) {
                // The scan starts at the group's own position, so only items stored after it are
                // touched.
                int i = indexOfInfo(groupInfo);
                if (i >= 0) {
                    int groupDiscover = 0;
                    while (i < items.size()) {
                        BaseInfo _info = (BaseInfo) items.get(i);
                        if (_info != null) {
                            if (_info instanceof ContactInfo) {
                                if (_info.getLocal_parent_id().equals(localId)
                                        && _info.getParentInfo() != null
                                        && _info.getParentInfo().getGroupType() == groupType) {
                                    _info.setShow(false);

                                }
                            } else if (_info instanceof GroupInfo) {
                                if (_info.getLocal_parent_id() == null
                                        || !_info.getLocal_parent_id().equals(localId)) {

                                } else {
                                    _info.setShow(false);
                                    groupDiscover++;
                                    // Stops after hiding as many sub-group rows as getGroupList
                                    // holds. With no sub-groups the count, already at least 1
                                    // after the increment, never equals 0, so the scan runs to the
                                    // end of the list.
                                    if (groupDiscover == ((GroupInfo) findInfo).getGroupList().size())
                                        break;
                                }
                            } else {
                                // A plain row is hidden only when it is a show-more button whose
                                // parent local id and parent group type match this group.
                                if (_info.isButtonMore()) {
                                    if (_info.getLocal_parent_id() == null
                                            || !_info.getLocal_parent_id().equals(localId)) {

                                    } else if (_info.getParentInfo() != null
                                            && _info.getParentInfo().getGroupType() == groupType) {
                                        _info.setShow(false);

                                    }
                                }
                            }
                        }
                        i++;
                    }
                }
            }

            // Each sub-group is then collapsed the same way, which hides grandchildren as well.
            if (((GroupInfo) findInfo).getGroupList().size() <= 0) {
                return;
            } else {
                List groupInfos = ((GroupInfo) findInfo).getGroupList();
                for (Iterator iter = groupInfos.iterator(); iter.hasNext();) {
                    collapseGroup((GroupInfo) iter.next(), false);
                }

                return;
            }
        }
    }

    public void setRemovePosition(Integer removePosition) {
        this.removePosition = removePosition;
    }

    /**
     * Inserts under the list lock and reports whether the size grew; items.add throws
     * IndexOutOfBoundsException for a position outside 0 to size.
     */
    public boolean insertInfo(int position, BaseInfo info) {
        int previousSize = items.size();
        synchronized (items) {
            items.add(position, info);
        }
        return items.size() > previousSize;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return super.areAllItemsEnabled();
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * Position of the first stored item equal to the argument, hidden items included, or -1.
     * indexOfGroup, by contrast, skips hidden groups.
     */
    public int indexOfInfo(BaseInfo groupInfo) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                BaseInfo info = (BaseInfo) items.get(i);
                if (info != null && info.equals(groupInfo))
                    return i;
            }

            return -1;
        }
    }

    /**
     * Like getVisibleInfo but ignores the show flag; a position past the end, or a negative one,
     * gives null.
     */
    public BaseInfo getInfoAt(int position) {
        try {
            synchronized (items) {
                if (position < items.size())
                    return (BaseInfo) items.get(position);
                else
                    return null;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Acts only on a shown contact: it updates the contact's flag and the count, tells the host,
     * and then refreshes the add button on an AddressBookActivity.
     */
    public void setContactSelected(int position, boolean checked) {
        if (getVisibleInfo(position) != null && getVisibleInfo(position) instanceof ContactInfo) {
            ContactInfo contactInfo = (ContactInfo) getVisibleInfo(position);
            contactInfo.setSelected(checked);
            if (checked)
                selectedCount++;
            else
                selectedCount--;
            host.onContactSelected(contactInfo);
            if (activity instanceof AddressBookActivity) {
                ((AddressBookActivity) activity).showHideAddButton(selectedCount);
            }
        }
    }

    /**
     * Hides the group's descendants, clears its expand flag and redraws the list.
     */
    public void collapseAndRefresh(GroupInfo groupInfo) {
        collapseGroup(groupInfo, true);
        notifyDataSetChanged();
    }

    /**
     * Shows the group's descendants, reopening sub-groups that were expanded, then adds a
     * show-more row if too few contacts are loaded. With notify false the list is not redrawn
     * here.
     */
    public void updateGroup(GroupInfo groupInfo, boolean notify) {
        expandGroup(groupInfo);
        addShowMoreButton(groupInfo);
        if (notify)
            notifyDataSetChanged();
    }

    /**
     * intValue selects List.remove(int), so the row is removed by index and not by object.
     * Clearing the mark makes this act once per setRemovePosition.
     */
    public void removeMarkedItem() {
        if (removePosition != null) {
            items.remove(removePosition.intValue());
            removePosition = null;
        }
    }

    /**
     * Opening shows the group's rows and reports child index 0 to the host; closing hides them. In
     * both cases onGroupSelected follows.
     */
    public void toggleGroup(int position) {
        if (getVisibleInfo(position) != null && getVisibleInfo(position) instanceof GroupInfo) {
            GroupInfo groupInfo = (GroupInfo) getVisibleInfo(position);
            if (!groupInfo.isExpand()) {
                updateGroup(groupInfo, true);
                host.onGroupChildSelected(groupInfo, 0);
            } else {
                collapseAndRefresh(groupInfo);
            }
            host.onGroupSelected(groupInfo);
        }
    }

    public void addShowMoreButton(GroupInfo groupInfo) {
        int index = indexOfInfo(groupInfo);
        if (index >= 0) {
            // Removing the marked row can shift positions, so the group's index is looked up again
            // afterwards.
            removeMarkedItem();
            index = indexOfInfo(groupInfo);
            GroupInfo info = (GroupInfo) findInfo(groupInfo);
            // No button is added when no contacts are loaded or all expected ones are. Example: 20
            // loaded of a getNumberChildrenDirective of 50 adds one; 50 of 50 does not.
            if (info.getContactList().size() == 0
                    || info.getContactList().size() >= info.getNumberChildrenDirective())
                return;
            BaseInfo contact = (BaseInfo) info.getContactList().get(
                    info.getContactList().size() - 1);
            int contactIndex = indexOfInfo(contact);
            // updateGroup expands the group before calling this, so an existing button for this
            // group is already shown and is found here.
            if (getVisibleInfo(contactIndex + 1) != null) {
                if (getVisibleInfo(contactIndex + 1).isButtonMore())
                    return;
            }
            // The button is a plain BaseInfo linked to the group by local id and parent, so
            // expandGroup and collapseGroup show and hide it along with the group's contacts.
            BaseInfo moreInfo = new BaseInfo();
            moreInfo.setLocal_parent_id(info.getLocalId());
            moreInfo.setParentInfo(groupInfo);
            moreInfo.setButtonMore(true);
            // the button goes right after the group's last loaded contact
            if (contactIndex > index) {
                items.add(contactIndex + 1, moreInfo);
            }
        }
    }

    /**
     * Contacts add their email, and groups add their name, "&&" and their address-book type: a
     * group Team of type 1 gives Team&&1. Hidden items count too, so selections inside collapsed
     * groups are kept. An exception returns whatever was collected so far.
     */
    public ArrayList getSelectedRecipients() {
        ArrayList selectedRecipients = new ArrayList();
        try {
            synchronized (items) {
                for (Iterator iter = items.iterator(); iter.hasNext();) {
                    BaseInfo item = (BaseInfo) iter.next();
                    if (item instanceof ContactInfo) {
                        if (((ContactInfo) item).isSelected())
                            selectedRecipients.add(((ContactInfo) item).getEmail());
                    } else if (item instanceof GroupInfo) {
                        if (((GroupInfo) item).isSelected())
                            selectedRecipients.add((new StringBuilder(
                                    String.valueOf(((GroupInfo) item).getName()))).append("&&")
                                            .append(((GroupInfo) item).getAbType())
                                            .toString());
                    }
                }

            }
        } catch (Exception e) {
        }
        return selectedRecipients;
    }

    /**
     * Mirror of collapseGroup. It always sets the expand flag and shows the matching contacts,
     * sub-group rows and show-more button stored after the group. It then recurses only into
     * sub-groups whose own expand flag is set, so collapsed sub-groups stay closed.
     */
    protected void expandGroup(GroupInfo groupInfo) {
        BaseInfo findInfo = findInfo(groupInfo);
        if (findInfo != null && findInfo instanceof GroupInfo) {
            long localId = findInfo.getLocalId();
            int groupType = ((GroupInfo) findInfo).getGroupType();
            ((GroupInfo) findInfo).setExpand(true);

            synchronized (items) {
                int i = indexOfInfo(groupInfo);
                if (i >= 0) {
                    int groupDiscover = 0;
                    while (i < items.size()) {
                        BaseInfo _info = (BaseInfo) items.get(i);
                        if (_info != null) {
                            if (_info instanceof ContactInfo) {
                                if (_info.getLocal_parent_id().equals(localId)
                                        && _info.getParentInfo() != null
                                        && _info.getParentInfo().getGroupType() == groupType) {
                                    _info.setShow(true);
                                }
                            } else if (_info instanceof GroupInfo) {
                                if (_info.getLocal_parent_id() == null
                                        || !_info.getLocal_parent_id().equals(localId)) {

                                } else {
                                    _info.setShow(true);
                                    groupDiscover++;
                                    if (groupDiscover == ((GroupInfo) findInfo).getGroupList().size())
                                        break;
                                }
                            } else {
                                if (_info.isButtonMore()) {
                                    if (_info.getLocal_parent_id() == null
                                            || !_info.getLocal_parent_id().equals(localId)) {

                                    } else if (_info.getParentInfo() != null
                                            && _info.getParentInfo().getGroupType() == groupType) {
                                        _info.setShow(true);
                                    }
                                }
                            }
                        }
                        i++;
                    }
                }
            }
            if (((GroupInfo) findInfo).getGroupList().size() <= 0) {
                return;
            } else {
                List groupInfos = ((GroupInfo) findInfo).getGroupList();
                for (Iterator iter = groupInfos.iterator(); iter.hasNext();) {
                    GroupInfo _groupInfo = (GroupInfo) iter.next();
                    // Looked up through findInfo so the recursion reads the expand flag of the
                    // stored instance.
                    if (findInfo(_groupInfo) != null
                            && ((GroupInfo) findInfo(_groupInfo)).isExpand())
                        expandGroup((GroupInfo) findInfo(_groupInfo));
                }

                return;
            }
        }
    }

    /**
     * For address-book type 0, group types 1, 2 and 3 get the all, uncategorized and favorites
     * names. Type 1 renames only a top-level (depth 0) type 2 group, and any other address-book
     * type renames every type 2 group. All other groups keep their own name.
     */
    public String getGroupDisplayName(GroupInfo groupInfo) {
        String name = groupInfo.getName();
        // built-in groups are shown with localized names
        if (groupInfo.getAbType() == 0) {
            if (groupInfo.getGroupType() == 1)
                name = activity.getString(R.string.contact_list_item_all);
            else if (groupInfo.getGroupType() == 2)
                name = activity.getString(R.string.contact_list_item_uncategorized);
            else if (groupInfo.getGroupType() == 3)
                name = activity.getString(R.string.contact_list_item_favorites);
        } else if (groupInfo.getAbType() == 1) {
            if (groupInfo.getGroupType() == 2 && groupInfo.getDeep() == 0)
                name = activity.getString(R.string.contact_list_item_favorites);
        } else if (groupInfo.getGroupType() == 2)
            name = activity.getString(R.string.contact_list_item_favorites);
        return name;
    }

    /**
     * Hidden items are counted too; they keep their positions and are drawn as separators by
     * getView.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Null for a hidden item.
        return getVisibleInfo(position);
    }

    @Override
    public long getItemId(int position) {
        // The item's local id, or 0 for a hidden item or one without a local id.
        BaseInfo item = getVisibleInfo(position);
        return item != null && item.getLocalId() != null ? item.getLocalId().longValue()
                : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 covers hidden items and show-more rows, 1 covers groups and 2 covers contacts, which
        // is why getViewTypeCount returns 3.
        BaseInfo info = getVisibleInfo(position);
        int type = 0;
        if (info != null)
            if (info instanceof GroupInfo) {
                type = 1;
            } else if (info instanceof ContactInfo) {
                type = 2;
            }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean isEnabled(int position) {
        // Hidden rows are disabled.
        BaseInfo info = getVisibleInfo(position);
        return info != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BaseInfo info = getVisibleInfo(position);
        // Fallback view, kept only for a shown plain item that is not a show-more button; that row
        // stays empty because bindView ignores a null holder.
        View wrapper = new View(activity);
        // reuse the recycled row only when its layout fits the item, the layout id is kept as the view id
        if (convertView != null) {
            if (convertView.getId() == R.layout.mail_contact_list_group_header) {
                if (info instanceof GroupInfo) {
                    wrapper = convertView;
                } else if (info instanceof ContactInfo) {
                    wrapper = inflater.inflate(R.layout.mail_contact_list_child_row, parent,
                            false);
                    wrapper.setId(R.layout.mail_contact_list_child_row);
                } else {
                    if (info instanceof BaseInfo && info.isButtonMore()) {
                        wrapper = inflater.inflate(R.layout.mail_contact_list_show_more, parent,
                                false);
                        wrapper.setId(R.layout.mail_contact_list_show_more);
                    }
                }
            } else if (convertView.getId() == R.layout.mail_contact_list_child_row) {
                if (info instanceof ContactInfo) {
                    wrapper = convertView;
                } else if (info instanceof GroupInfo) {
                    wrapper = inflater.inflate(R.layout.mail_contact_list_group_header, parent,
                            false);
                    wrapper.setId(R.layout.mail_contact_list_group_header);
                } else {
                    if (info instanceof BaseInfo && info.isButtonMore()) {
                        wrapper = inflater.inflate(R.layout.mail_contact_list_show_more, parent,
                                false);
                        wrapper.setId(R.layout.mail_contact_list_show_more);
                    }
                }
            } else if (convertView.getId() == R.layout.mail_contact_list_show_more) {
                if (info instanceof BaseInfo && info.isButtonMore()) {
                    // A recycled show-more row is reused, and its loading indicator is hidden
                    // unless the item is loading or the layout has no such view.
                    if (info.isLoading() || convertView.findViewById(R.id.loading_layout) == null) {
                        wrapper = convertView;
                    } else {
                        convertView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                        wrapper = convertView;
                    }
                } else {
                    if (info instanceof ContactInfo) {
                        wrapper = inflater.inflate(R.layout.mail_contact_list_child_row, parent,
                                false);
                        wrapper.setId(R.layout.mail_contact_list_child_row);
                    } else {
                        if (info instanceof GroupInfo) {
                            wrapper = inflater.inflate(R.layout.mail_contact_list_group_header,
                                    parent, false);
                            wrapper.setId(R.layout.mail_contact_list_group_header);
                        }
                    }
                }
            } else {
                if (info instanceof BaseInfo && info.isButtonMore()) {
                    wrapper = inflater.inflate(R.layout.mail_contact_list_show_more, parent,
                            false);
                    wrapper.setId(R.layout.mail_contact_list_show_more);
                } else {
                    if (info instanceof ContactInfo) {
                        wrapper = inflater.inflate(R.layout.mail_contact_list_child_row, parent,
                                false);
                        wrapper.setId(R.layout.mail_contact_list_child_row);
                    } else {
                        if (info instanceof GroupInfo) {
                            wrapper = inflater.inflate(R.layout.mail_contact_list_group_header,
                                    parent, false);
                            wrapper.setId(R.layout.mail_contact_list_group_header);
                        }
                    }
                }
            }
        } else {
            if (info instanceof GroupInfo) {
                wrapper = inflater.inflate(R.layout.mail_contact_list_group_header, parent,
                        false);
                wrapper.setId(R.layout.mail_contact_list_group_header);
            } else {
                if (info instanceof ContactInfo) {
                    wrapper = inflater.inflate(R.layout.mail_contact_list_child_row, parent,
                            false);
                    wrapper.setId(R.layout.mail_contact_list_child_row);
                } else {
                    if (info instanceof BaseInfo && info.isButtonMore()) {
                        wrapper = inflater.inflate(R.layout.mail_contact_list_show_more, parent,
                                false);
                        wrapper.setId(R.layout.mail_contact_list_show_more);
                    }
                }
            }

        }
        ViewHolder holder = null;
        // A tagged view already has its holder, while a freshly inflated one gets a new holder
        // below. Show-more rows never get a holder, so bindView leaves them as they are.
        if (wrapper == null || wrapper.getTag() != null) {
            if (wrapper.getTag() instanceof GroupViewHolder)
                holder = (GroupViewHolder) wrapper.getTag();
            else if (wrapper.getTag() instanceof ChildViewHolder)
                holder = (ChildViewHolder) wrapper.getTag();
        } else {
            if (info instanceof GroupInfo) {
                // Listeners are attached once, when the holder is made; recycling only changes
                // holder.position. The group check box uses a click listener, so setChecked in
                // bindView does not reach setGroupSelected.
                holder = new GroupViewHolder(this);
                holder.nameView = (TextView) wrapper.findViewById(R.id.mail_contact_group_name);
                ((GroupViewHolder) holder).expandButton = (ImageButton) wrapper
                        .findViewById(R.id.mail_contact_group_expand_btn);
                ((GroupViewHolder) holder).expandButton.setOnClickListener((GroupViewHolder) holder);

                ((GroupViewHolder) holder).checkBox = (CheckBox) wrapper
                        .findViewById(R.id.mail_contact_group_add_checkbox);
                ((GroupViewHolder) holder).checkBox.setOnClickListener((GroupViewHolder) holder);

                holder.container = (LinearLayout) wrapper
                        .findViewById(R.id.mail_contact_list_main);
                wrapper.setTag(holder);
            } else if (info instanceof ContactInfo) {
                holder = new ChildViewHolder(this);
                holder.nameView = (TextView) wrapper.findViewById(R.id.mail_contact_list_child_name);
                ((ChildViewHolder) holder).checkBox = (CheckBox) wrapper
                        .findViewById(R.id.mail_contact_list_child_row_checkbox);
                ((ChildViewHolder) holder).checkBox
                        .setOnCheckedChangeListener((ChildViewHolder) holder);
                ((ChildViewHolder) holder).avatar = (ImageView) wrapper
                        .findViewById(R.id.mail_contact_avatar);
                holder.container = (LinearLayout) wrapper
                        .findViewById(R.id.mail_contact_list_main);
                wrapper.setTag(holder);

            }

        }

        // A hidden item always gets a newly inflated separator. Its id matches none of the three
        // row layouts, so when it is recycled getView inflates a new row.
        if (info != null) {
            bindView(position, wrapper, holder, info);
        } else {
            wrapper = inflater.inflate(R.layout.mail_contact_separator, parent, false);
            wrapper.setId(R.layout.mail_contact_separator);
        }

        return wrapper;
    }

}

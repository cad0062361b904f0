/*
 * Backs an expandable list with a list of GroupInfo and a map from group id to that group's list
 * of ContactInfo. Groups are looked up by position, and children by position within the list
 * mapped to their group's id. The activity is taken from the parent view's context on the first
 * view request and is then used to inflate rows and format text. Row views are recycled through
 * holders kept in each view's tag.
 */
package com.zalvitec.mobile.contacts.list;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitec.mobile.bizbean.messenger.ContactInfo;
import com.zalvitec.mobile.bizbean.messenger.GroupInfo;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.utils.messenger.MessengerUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ContactExpandAdapter extends BaseExpandableListAdapter {
	public List groups;
	public LinkedHashMap contactsByGroup;
	private Activity activity;
	
	/**
	 * No constructor sets the activity, so it is captured from the first parent whose context is
	 * an Activity; until then inflation below would fail.
	 */
	private void ensureActivity(ViewGroup parent) {
		if (activity == null && parent != null && parent.getContext() instanceof Activity)
			activity = (Activity) parent.getContext();
	}
	
	/**
	 * Returns null if the group position is past the end or its id has no list. childPosition must
	 * be within that list, because List.get is called without a bounds check.
	 */
	public ContactInfo getChildInfo(int groupPosition, int childPosition) {
		if (getGroupInfo(groupPosition) != null
				&& contactsByGroup.get(getGroupInfo(groupPosition).getGroupId()) != null)
			return (ContactInfo) ((List)contactsByGroup.get(getGroupInfo(groupPosition).getGroupId())).get(childPosition);
		else
			return null;
	}
	
	public GroupInfo getGroupInfo(int groupPosition) {
		if(groupPosition >= groups.size()) return null;
		else
			return (GroupInfo) groups.get(groupPosition);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildInfo(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Returns the contact id, or 0 when the group or its contact list is absent.
		if (getGroupInfo(groupPosition) != null &&
				contactsByGroup.get(getGroupInfo(groupPosition).getGroupId()) != null)
			return getChildInfo(groupPosition, childPosition).getContactId();
		else return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ensureActivity(parent);
		View view = convertView;
		// Any exception while inflating or binding is logged, and the current view, possibly still
		// null, is returned.
		try {
			if (view == null) {
				view = activity.getLayoutInflater().inflate(R.layout.menu_contact_list_item_child, parent, false);
				ContactChildHolder holder = new ContactChildHolder(this);
				holder.avatar = (ImageView) view.findViewById(R.id.contact_avatar);			
				holder.nameView = (TextView) view.findViewById(R.id.contact_name);
				holder.statusView = (TextView) view.findViewById(R.id.contact_status);
				// The position is recorded only when the row is inflated and is not updated when
				// the row is reused.
				holder.position = childPosition;
				view.setTag(holder);
			}
			
			ContactChildHolder mHolder = (ContactChildHolder) view.getTag();
			if (mHolder != null){
				ContactInfo contactInfo = getChildInfo(groupPosition, childPosition);
				if (contactInfo != null){
					mHolder.nameView.setText(contactInfo.getName());
					mHolder.statusView.setText(contactInfo.getStatus());
					MessengerUtils.setAvatar(activity, mHolder.avatar, contactInfo.getAvatar());
				}
			}
		} catch (Exception e) {
			Log.e("CONTACT EXPAND ADAPTER", String.valueOf(e.getMessage()), e);
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// For an in-range group this expects the map to hold a list under its id.
		if(groupPosition >= groups.size()) return 0;
		else 
			return ((List)contactsByGroup.get(getGroupInfo(groupPosition).getGroupId())).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupInfo(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		if(groupPosition >= groups.size()) 
			return 0;
		else
			return ((GroupInfo) groups.get(groupPosition)).getGroupId();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		ensureActivity(parent);
		View view = convertView;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.menu_contact_list_item_group, parent, false);
			ContactGroupHolder holder = new ContactGroupHolder(this);
			holder.expandImg = (ImageView) view.findViewById(R.id.group_expand_img);
			holder.nameView = (TextView) view.findViewById(R.id.group_name);
			holder.position = groupPosition;
			view.setTag(holder);
		}

		ContactGroupHolder mHolder = (ContactGroupHolder) view.getTag();
		if (mHolder != null) {
			GroupInfo groupInfo = getGroupInfo(groupPosition);
			if (groupInfo != null) {
				List contacts = (List) contactsByGroup.get(groupInfo.getGroupId());
				// Online contacts are counted on each bind; 10 contacts with 3 online pass
				// available 3 and total 10 to the group label format.
				int total = 0, available = 0;
				if (contacts != null) {
					total = contacts.size();
					Iterator it = contacts.iterator();
					while (it.hasNext()) {
						if (((ContactInfo) it.next()).isOnline()) ++ available;
					}
				}
				mHolder.nameView.setText(activity.getString(
						R.string.contact_list_item_group_text, groupInfo.getName(),
						available, total));
				// set group icon expand and collapse
				if (groupInfo.isExpand()){
					mHolder.expandImg.setImageResource(R.drawable.chat_group_expand);
				} else {
					mHolder.expandImg.setImageResource(R.drawable.chat_group_collapse);
				}
			}
		}

		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are reported as unstable, so the list view does not rely on them across data
		// changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}

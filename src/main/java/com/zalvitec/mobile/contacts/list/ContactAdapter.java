/*
 * Shows groups, contacts and "more" rows from one flat item list as an indented tree, with one
 * blank icon per nesting level. collapseGroup and expandGroup scan the shared items list from the
 * group's own index while holding its lock. They flip each matching descendant's show flag, then
 * recurse into subgroups, so the visible rows change without reordering items. getView picks or
 * inflates one of three row layouts and stores that layout's resource id as the view id, so a
 * later recycled view can be matched to its item kind. It then creates or reuses a tagged holder
 * and passes it to bindView.
 */
package com.zalvitec.mobile.contacts.list;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitec.mobile.activity.ContactTabCallback;
import com.zalvitec.mobile.bizbean.addressbook.BaseInfo;
import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;
import com.zalvitec.mobile.contactlist.ContactListAdapter;
import com.zalvitec.mobile.contactlist.ViewHolder;
import com.zalvitec.mobile.messenger.model.PresenceMode;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.utils.messenger.MessengerUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ContactAdapter extends ContactListAdapter {

	public ContactAdapter(ContactTabCallback tabCallback) {
		super(tabCallback);
	}

	/**
	 * Fills the holder's views from a GroupInfo or ContactInfo and rebuilds the leading
	 * indentation icons. A null holder, as on "more" rows, leaves the view untouched.
	 */
	private void bindView(int position, View view, ViewHolder holder, BaseInfo object) {
		if (holder != null) {
			// The holder reports no bound position until binding completes, and gets the real
			// position on the last step.
			holder.position = -1;
			// number of fixed child views kept at the end of the row container
			int group_type = 0;
			if (holder instanceof GroupViewHolder) {
				// The count label reads available/total in brackets; a group with 3 of 10 children
				// available shows (3/10).
				GroupInfo groupInfo = (GroupInfo) object;
				holder.nameView.setText(getGroupDisplayName(groupInfo));
				((GroupViewHolder) holder).countView
						.setText("("
								+ groupInfo.getNumberChildrenAvailable() + "/"
								+ groupInfo.getNumberChildren() + ")");
				if (groupInfo.isExpand()) {
					((GroupViewHolder) holder).expandImg.setImageResource(R.drawable.chat_group_expand);
				} else {
					((GroupViewHolder) holder).expandImg.setImageResource(R.drawable.chat_group_collapse);
				}
				// Group rows keep two fixed children after the indentation icons; contact rows
				// keep one, set below.
				group_type = 2;
			} else {
				ContactInfo contactInfo = (ContactInfo) object;
				// A blank name clears the name view.
				if (!StringUtils.isBlank(contactInfo.getName())) {
					((ContactViewHolder) holder).nameView.setText(contactInfo.getName());
				} else {
					((ContactViewHolder) holder).nameView.setText("");
				}
				((ContactViewHolder) holder).statusView.setText(contactInfo.getStatusMsg());
				((ContactViewHolder) holder).statusIcon.setImageResource(MessengerUtils.getStatusIconResId(contactInfo.getStatus()));
				// The avatar is loaded through MessengerUtils with the activity from the parent
				// adapter.
				MessengerUtils.setAvatar(activity, ((ContactViewHolder) holder).avatar, contactInfo.getAvatar());
				
				((ContactViewHolder) holder).mobileStatus.setVisibility(View.VISIBLE);
				// Visibility is first reset to VISIBLE because a recycled row may still have GONE
				// from an offline contact; only an exact offline match hides the icon.
				if(contactInfo.getStatusMobile() == PresenceMode.offline.ordinal())
					((ContactViewHolder) holder).mobileStatus.setVisibility(View.GONE);

				((ContactViewHolder) holder).webStatus.setVisibility(View.VISIBLE);
				if(contactInfo.getStatusWeb() == PresenceMode.offline.ordinal())
					((ContactViewHolder) holder).webStatus.setVisibility(View.GONE);
				group_type = 1;
			}

			// Everything before the fixed children is indentation left over from an earlier
			// binding. A contact row reused from depth 2 to depth 1 has 3 children, drops 2 here,
			// and gets 1 blank added below.
			int childCount = holder.container.getChildCount();
			if (childCount > group_type) {
				holder.container.removeViews(0, childCount - group_type);
			}

			// indent the row by one blank icon per nesting level
			if (object.getDeep() > 0) {
				for (int deep = 0; deep < object.getDeep(); deep++) {
					ImageView view_blank = new ImageView(activity);
					// Group indents show the blank icon as their image; contact indents stretch to
					// the row height and use it as a background under the child selector image.
					if(object instanceof GroupInfo)
					{
						view_blank.setImageResource(R.drawable.contact_blank_icon);
					}
					else
					{
						view_blank.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));
						view_blank.setBackgroundResource(R.drawable.contact_blank_icon);
						view_blank.setImageResource(R.drawable.menu_contact_list_child_selector);
					}
					// Inserting at index 0 keeps every indentation icon ahead of the fixed
					// children that the removal step counts from the end.
					holder.container.addView(view_blank, 0);
				}
			}
			holder.position = position;
		}
	}

	/**
	 * Hides every row below the group. Only the outermost call, with incl_parrent true, marks the
	 * group collapsed; recursive calls pass false so subgroups keep their own expand flags for a
	 * later expandGroup.
	 */
	@Override
	public void collapseGroup(GroupInfo group, boolean incl_parrent) {
		// findInfo resolves the instance stored in the adapter, whose id, type and child list
		// drive the scan.
		BaseInfo temp = findInfo(group);
		if (temp != null && temp instanceof GroupInfo) {
			long localId = temp.getLocalId();
			int group_type = ((GroupInfo) temp).getGroupType();
			if(incl_parrent)
				((GroupInfo) temp).setExpand(false);

			// The items list is shared with the parent adapter, so the scan and the show-flag
			// changes run under its lock.
			synchronized (items) {
				int index_before = indexOfInfo(group);
				if (index_before >= 0) {
					int count = 0;
					// The scan starts at the group's own index and runs forward, because children
					// are stored after their parent.
					for (int i = index_before; i < items.size(); i++) {
						BaseInfo info = (BaseInfo) items.get(i);
						if(info != null)
						{
							if (info instanceof ContactInfo) {
								// A contact is hidden only if its local parent id matches and its
								// parent group has the same group type as this group.
								if (info.getLocal_parent_id().equals(localId) && info.getParentInfo() != null 
										&& ((ContactInfo)info).getParentInfo().getGroupType() == group_type)
								{
										info.setShow(false);
									
								}	
							} else if (info instanceof GroupInfo) {
								if(info.getLocal_parent_id() != null && info.getLocal_parent_id().equals(localId))
								{
									info.setShow(false);
									
									count++;
									// Once as many child groups were met as the group list holds,
									// the scan ends. A group with no subgroups never reaches this
									// and scans to the end.
									if(count == ((GroupInfo) temp).getGroupList().size())
										break;
								}
							} else if (info.isButtonMore() && info.getLocal_parent_id() != null 
									&& info.getLocal_parent_id().equals(localId) && info.getParentInfo() != null 
									&& info.getParentInfo().getGroupType() == group_type)
							{
								info.setShow(false);
							}
						}
					}
				}
			}	

			// Each subgroup is collapsed in turn so its own contacts and deeper groups are hidden
			// as well.
			if(((GroupInfo) temp).getGroupList().size() > 0)
			{
				for (GroupInfo group1 : (List<GroupInfo>)((GroupInfo) temp).getGroupList()) {
					collapseGroup(group1, false);
				}
			}
		}		
	}

	/**
	 * Marks the group expanded and shows its direct children using the same matching rules as
	 * collapseGroup. It then re-expands only those subgroups whose stored instance is still
	 * flagged expanded, so collapsed subgroups keep their children hidden.
	 */
	@Override
	protected void expandGroup(GroupInfo group) {
		BaseInfo temp = findInfo(group);
		if (temp != null && temp instanceof GroupInfo) {
			long localId = temp.getLocalId();
			int group_type = ((GroupInfo) temp).getGroupType();
			((GroupInfo) temp).setExpand(true);
			
			synchronized (items) {
				int index_before = indexOfInfo(group);
				if (index_before >= 0) {
					int count = 0;
					for (int i = index_before; i < items.size(); i++) {
						BaseInfo info = (BaseInfo) items.get(i);
						if(info != null)
						{
							if (info instanceof ContactInfo) {
								if (info.getLocal_parent_id().equals(localId) && info.getParentInfo() != null 
										&& ((ContactInfo)info).getParentInfo().getGroupType() == group_type)
								{
									info.setShow(true);
								}	
							} else if (info instanceof GroupInfo) {
								if(info.getLocal_parent_id() != null && info.getLocal_parent_id().equals(localId))
								{
									info.setShow(true);
									
									count++;
									if(count == ((GroupInfo) temp).getGroupList().size())
										break;
								}
							} else if (info.isButtonMore() && info.getLocal_parent_id() != null 
									&& info.getLocal_parent_id().equals(localId) && info.getParentInfo() != null
									&& info.getParentInfo().getGroupType() == group_type)
							{
								info.setShow(true);
							}
						}
					}
				}
			}
			if(((GroupInfo) temp).getGroupList().size() > 0)
			{
				for (GroupInfo group1 : (List<GroupInfo>)((GroupInfo) temp).getGroupList()) {
					// findInfo is used rather than the list entry itself, so the expand flag read
					// is the one on the stored instance.
					if(findInfo(group1) != null && ((GroupInfo) findInfo(group1)).isExpand())
					{
						expandGroup((GroupInfo)findInfo(group1));
					}
				}
			}	
		}
	}
	
	/**
	 * Returns a row for the visible position: a group, contact or "more" layout, or a separator
	 * when there is no item there.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseInfo currentObject = getVisibleInfo(position);

		// This placeholder is kept only if no branch below matches the item.
		View view = new View(activity);
		if (convertView != null)
		{
			// The view id holds the layout resource id set at inflation, so a recycled view is
			// reused only for the same item kind; otherwise a new layout is inflated.
			if (convertView.getId() == R.layout.menu_contact_list_item_group)
			{
				if (currentObject instanceof GroupInfo)
				{
					view = convertView;
				}
				else if (currentObject instanceof ContactInfo)
				{
					view = inflater.inflate(R.layout.menu_contact_list_item_child, parent, false);
					view.setId(R.layout.menu_contact_list_item_child);
				}
				else if (currentObject instanceof BaseInfo && currentObject.isButtonMore()) 
				{
					view = inflater.inflate(R.layout.mail_contact_list_show_more, parent, false);
					view.setId(R.layout.mail_contact_list_show_more);
				}
			}
			else if (convertView.getId() == R.layout.menu_contact_list_item_child)
			{
				if (currentObject instanceof ContactInfo)
					view = convertView;
				else if (currentObject instanceof GroupInfo)
				{
					view = inflater.inflate(R.layout.menu_contact_list_item_group, parent, false);
					view.setId(R.layout.menu_contact_list_item_group);
				}
				else if (currentObject instanceof BaseInfo && currentObject.isButtonMore()) 
				{
					view = inflater.inflate(R.layout.mail_contact_list_show_more,parent, false);
					view.setId(R.layout.mail_contact_list_show_more);
				}
			}
			else if (convertView.getId() == R.layout.mail_contact_list_show_more)
			{
				if (currentObject instanceof BaseInfo && currentObject.isButtonMore()) {
					// A reused "more" row is set to match its loading state below, as a new one is.
					view = convertView;
				}
				else if (currentObject instanceof ContactInfo) 
				{
					view = inflater.inflate(R.layout.menu_contact_list_item_child, parent, false);
					view.setId(R.layout.menu_contact_list_item_child);
				}
				else if (currentObject instanceof GroupInfo) 
				{
					view = inflater.inflate(R.layout.menu_contact_list_item_group, parent, false);
					view.setId(R.layout.menu_contact_list_item_group);
				}  		
			}
			else
			{
				// A recycled view with any other id, such as a separator, is never reused.
				if (currentObject instanceof BaseInfo && currentObject.isButtonMore()) 
				{
					view = inflater.inflate(R.layout.mail_contact_list_show_more, parent, false);
					view.setId(R.layout.mail_contact_list_show_more);
				}				
				else if (currentObject instanceof ContactInfo) 
				{
					view = inflater.inflate(R.layout.menu_contact_list_item_child, parent, false);
					view.setId(R.layout.menu_contact_list_item_child);
				}
				else if (currentObject instanceof GroupInfo) 
				{
					view = inflater.inflate(R.layout.menu_contact_list_item_group, parent, false);
					view.setId(R.layout.menu_contact_list_item_group);
				}  				
				
			}
		} 
		else 
		{
			if (currentObject instanceof GroupInfo) 
			{
				view = inflater.inflate(R.layout.menu_contact_list_item_group, parent, false);
				view.setId(R.layout.menu_contact_list_item_group);
			}  
			else if (currentObject instanceof ContactInfo) 
			{
				view = inflater.inflate(R.layout.menu_contact_list_item_child, parent, false);
				view.setId(R.layout.menu_contact_list_item_child);
			} 
			else if (currentObject instanceof BaseInfo && currentObject.isButtonMore()) 
			{
				view = inflater.inflate(R.layout.mail_contact_list_show_more, parent, false);
				view.setId(R.layout.mail_contact_list_show_more);
			} 			
		}

		// "More" rows show their loading indicator only while the item reports loading, whether
		// the row was just inflated or recycled.
		if (currentObject instanceof BaseInfo && currentObject.isButtonMore() && view.findViewById(R.id.loading_layout) != null)
			view.findViewById(R.id.loading_layout).setVisibility(currentObject.isLoading() ? View.VISIBLE : View.GONE);

		ViewHolder holder = null;		
		// A holder is built only for a view without a tag. "More" rows never get one, so their
		// holder stays null and bindView skips them.
		if (view != null && view.getTag() == null) 
		{
			if (currentObject instanceof GroupInfo) 
			{
				holder = new GroupViewHolder(this);
				holder.nameView = (TextView) view.findViewById(R.id.group_name);
				((GroupViewHolder) holder).countView = (TextView) view.findViewById(R.id.group_name_count);
				((GroupViewHolder) holder).expandImg = (ImageView) view.findViewById(R.id.group_expand_img);
				holder.container = (LinearLayout) view.findViewById(R.id.menu_contact_main);
				view.setTag(holder);
			} 
			else if (currentObject instanceof ContactInfo) 
			{
				holder = new ContactViewHolder(this);
				holder.nameView = (TextView) view.findViewById(R.id.contact_name);
				((ContactViewHolder) holder).statusView = (TextView) view.findViewById(R.id.contact_status);
				((ContactViewHolder) holder).avatar = (ImageView) view.findViewById(R.id.contact_avatar);
				((ContactViewHolder) holder).statusIcon = (ImageView) view.findViewById(R.id.contact_icon_status);
				((ContactViewHolder) holder).mobileStatus = (ImageView) view.findViewById(R.id.item_mobile_status);
				((ContactViewHolder) holder).webStatus = (ImageView) view.findViewById(R.id.item_web_status);
				holder.container = (LinearLayout) view.findViewById(R.id.menu_contact_main);
				view.setTag(holder);
			} 
		}
		else 
		{
			if (view.getTag() instanceof GroupViewHolder)
				holder = (GroupViewHolder) view.getTag();
			else if (view.getTag() instanceof ContactViewHolder)
				holder = (ContactViewHolder) view.getTag();
		}

		if (currentObject != null) {
			bindView(position, view, holder, currentObject);
		}	
		else
		{
			// A missing item becomes a separator row whose id matches none of the checked layouts,
			// so it is never reused as a convert view.
			view = inflater.inflate(R.layout.menu_slide_contact_separator, parent, false);
			view.setId(R.layout.mail_contact_separator);
		}

		return view;
	}
	
}

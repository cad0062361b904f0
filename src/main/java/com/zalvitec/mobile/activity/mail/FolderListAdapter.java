package com.zalvitec.mobile.activity.mail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.mail.action.MailBoxListener;
import com.zalvitec.mobile.messenger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder rows of the folder screens (edit, default folder, move to): each folder's name,
 * indented by its level, and a check box showing whether the controller has it picked. Only the
 * edit screen lets the check box be tapped; its changes go to the listener.
 */
public class FolderListAdapter extends BaseAdapter {

	final List folders = new ArrayList();
	private final MailBoxListController controller;
	private final MailBoxListener listener;

	FolderListAdapter(MailBoxListController controller, MailBoxListener listener) {
		this.controller = controller;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public Object getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: controller.getHostActivity().getLayoutInflater().inflate(R.layout.mail_box_folder_row, parent, false);
		FolderInfo folder = (FolderInfo) folders.get(position);
		TextView name = (TextView) row.findViewById(R.id.mail_box_folder_name);
		name.setText(folder.getName());
		name.setPadding(folder.getLevel() * 24, 0, 0, 0);
		CheckBox check = (CheckBox) row.findViewById(R.id.mail_box_folder_check);
		check.setOnCheckedChangeListener(null);
		check.setTag(folder);
		check.setChecked(controller.isFolderChecked(folder));
		check.setClickable(controller.getHostActivity() instanceof MailBoxEditActivity);
		check.setOnCheckedChangeListener(listener);
		return row;
	}
}

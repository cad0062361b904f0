package com.zalvitec.mobile.chatui;

import android.view.View;
import android.widget.AdapterView;

import com.zalvitec.mobile.mail.adapter.PhotoGridAdapter;
import com.zalvitec.mobile.messenger.PhotoManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.photo.ViewPhotoActivity;

/**
 * Handles both the button clicks and the grid taps for a PhotoManagerActivity. The mode decides
 * what a grid tap does.
 */
public class PhotoListener implements  View.OnClickListener, AdapterView.OnItemClickListener {
	
	PhotoManagerActivity activity;
	int mode;
	
	public PhotoListener(PhotoManagerActivity a)
	{	
		this.activity = a;
	}
	
	/**
	 * Mode 1 makes grid taps toggle selection. Any other value, including the default 0 from the
	 * one-argument constructor, opens the tapped photo.
	 */
	public PhotoListener(PhotoManagerActivity a, int mode)
	{	
		this(a);
		this.mode = mode;
	}

	public void onClick(View v)
	{	
		switch(v.getId()) {
			case R.id.back_ll:
				activity.onBackPressed();
				break;
			case R.id.send_btn:
				activity.sendSelected();
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Taps on lists backed by any other adapter do nothing.
		if(parent.getAdapter() instanceof PhotoGridAdapter) {
			PhotoGridAdapter gridadapt = (PhotoGridAdapter) parent.getAdapter();
			
			// mode 1: selecting photos
			if (mode == 1) {
				gridadapt.toggleCheck(v, position);
			} else {
				String photopath = gridadapt.getImage(position).getPath();
				ViewPhotoActivity.start(activity, activity.getJid(), activity.getRoomName(), photopath);
			}
		}
	}

}

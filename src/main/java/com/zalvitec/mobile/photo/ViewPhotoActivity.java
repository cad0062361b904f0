package com.zalvitec.mobile.photo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.control.CustomViewPager;
import com.zalvitec.mobile.messenger.data.ChatProvider;
import com.zalvitec.mobile.photo.adapter.PhotoPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Shows the photos of a chat (a room when roomName is given, else the jid) full screen, one per
 * page, opened at the given path. A path that is not among the chat's media is added as the last
 * page.
 */
public class ViewPhotoActivity extends BaseActivity {

	public static void start(Context context, String jid, String roomName, String path) {
		Intent intent = new Intent(context, ViewPhotoActivity.class);
		intent.putExtra("jid", jid);
		intent.putExtra("roomName", roomName);
		intent.putExtra("path", path);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		List<String> paths = loadPaths(intent.getStringExtra("jid"), intent.getStringExtra("roomName"));
		int current = paths.indexOf(path);
		if (current == -1) {
			paths.add(path);
			current = paths.size() - 1;
		}
		CustomViewPager pager = new CustomViewPager(this, null);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PhotoPagerAdapter(this, paths));
		pager.setCurrentItem(current);
		setContentView(pager);
	}

	private List<String> loadPaths(String jid, String roomName) {
		List<String> paths = new ArrayList<String>();
		Cursor cursor;
		if (!StringUtils.isBlank(roomName)) {
			cursor = getContentResolver().query(ChatProvider.MEDIA_CONTENT_URI, null, "group_chat=?", new String[] { roomName }, null);
		} else {
			cursor = getContentResolver().query(ChatProvider.MEDIA_CONTENT_URI, null, "jid=?", new String[] { jid }, null);
		}
		while (cursor.moveToNext()) {
			paths.add(cursor.getString(cursor.getColumnIndex("path")));
		}
		cursor.close();
		return paths;
	}
}

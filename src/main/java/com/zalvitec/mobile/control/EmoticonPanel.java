/*
 * Builds an emoticon picker as a 7-row by 8-column table and adds it to the given container. It
 * takes the icons from consecutive drawable IDs starting at ico_01, so 56 icons are shown. Each
 * cell remembers its drawable ID. A click passes that ID to the owning activity, which must be a
 * messenger manager or group message screen for anything to happen.
 */
package com.zalvitec.mobile.control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.messenger.GroupMessageSendActivity;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;

public class EmoticonPanel implements View.OnClickListener{ 
	private BaseActivity activity;

	public EmoticonPanel(BaseActivity base, ViewGroup view) {
		activity = base;
		LayoutInflater inflater = base.getLayoutInflater();
		View addView = inflater.inflate(R.layout.mail_compose_emoticon, view,
				false);
		// Rows go into this table inside the inflated layout, and the layout is attached to the
		// container only after all rows are built.
		TableLayout table_mail_emoticon = (TableLayout) addView.findViewById(R.id.emoticon_table_ctn);
		TableLayout.LayoutParams paramss = new TableLayout.LayoutParams();
		paramss.setMargins(0, 0, 0, 0);

		// Get height of separator
		ViewGroup.LayoutParams lineParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 2);
		lineParams.height = 2;
		int LINE_COLOR = activity.getResources().getColor(R.color.border_gray_color);
		// nCount is the number of rows and rCount the number of columns. The width divisor and the
		// last-column check below both assume 8 columns.
		int nCount = 7, rCount = 8;
		int widthEm = this.activity.getScreenWidth();
		// The loop adds one to this ID for each cell, which relies on the icon resource IDs being
		// sequential. The last cell uses ico_01's ID plus 55.
		int icon_ID = R.drawable.ico_01 ;
		// Cells are about one eighth of the screen wide. For example, a 720-pixel screen gives
		// separators 90 pixels tall, which makes the cells roughly square.
		widthEm = widthEm/8;
		// Start row
		for (int i = 0; i < nCount; i++) {
			TableRow row = new TableRow(activity);
			row.setLayoutParams(paramss);
			// Start column
			for (int j = 0; j < rCount; j++) {
				View view_emo = inflater.inflate(
						R.layout.mail_compose_emoticon_item, null);
				row.addView(view_emo);
				// The item layout's root must be an EmoticonItemView, or this cast fails.
				EmoticonItemView emoticonItemView = (EmoticonItemView)view_emo;
				emoticonItemView.setResourceId(icon_ID);
				view_emo.setOnClickListener(this);
				ImageView imageEm = (ImageView) view_emo.findViewById(R.id.imageView1);
				imageEm.setImageResource(icon_ID);
				
				View viewS = view_emo.findViewById(R.id.separator_left);
				ViewGroup.LayoutParams params = viewS.getLayoutParams();
				params.height = widthEm;
				// Only the outer edges get 2-pixel side separators: the left one in the first
				// column and the right one in the last (j is 7).
				if(j == 0 ){
					params.width = 2;
				}
				viewS.setLayoutParams(params);
				viewS = view_emo.findViewById(R.id.separator_right);
				params = viewS.getLayoutParams();
				params.height = widthEm;
				if(j == 7 ){
					params.width = 2;
				}
				viewS.setLayoutParams(params);
				icon_ID ++ ;
			}
			// End column
			table_mail_emoticon.addView(row);
			// Add separator
			View separator = new View(activity);
			// Each row is followed by a 2-pixel gray line. All these lines share one params
			// object.
			separator.setLayoutParams(lineParams);
			separator.setBackgroundColor(LINE_COLOR);
			table_mail_emoticon.addView(separator);
		}
		// End row
		view.addView(addView);
	}

	public void onClick(View v) {
		
		// Clicks from any other activity type are ignored.
		if(this.activity instanceof MessengerManagerActivity){
			EmoticonItemView emoticonItemView = (EmoticonItemView)v;
			((MessengerManagerActivity) this.activity).setEditTextCursor(emoticonItemView.getResourceId());
		}else if(this.activity instanceof GroupMessageSendActivity){
			EmoticonItemView emoticonItemView = (EmoticonItemView)v;
			((GroupMessageSendActivity) this.activity).setEditTextFontSize(emoticonItemView.getResourceId());
		}
		
	}

}

/*
 * Lets the user pick the mail font size from three rows. The caller passes the current size as a
 * "font_size" extra, and onCreate ticks the check box inside the matching row. Taps on the rows
 * and on the previous button all go to one shared LoginSettingsListener. selectFontSize returns a
 * chosen size to the caller in the same extra with RESULT_OK and closes the screen.
 */
package com.zalvitec.mobile.activity.mail;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.messenger.R;

public class FontSizeActivity extends BaseActivity {

	RelativeLayout smallSizeLayout;
	RelativeLayout normalSizeLayout;
	RelativeLayout largeSizeLayout;
	com.zalvitec.mobile.mail.action.LoginSettingsListener clickListener;
	private CheckBox selectedCheckBox;
	@Override
	public void onBackPressed() {
		// Leaving through the system back key sets no result, so the caller receives
		// RESULT_CANCELED.
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_font_size);
		smallSizeLayout = (RelativeLayout) findViewById(R.id.menu_font_size_small);
		normalSizeLayout = (RelativeLayout) findViewById(R.id.menu_font_size_usually);
		largeSizeLayout = (RelativeLayout) findViewById(R.id.menu_font_size_largely);
		// 0 = small, 1 = normal, anything else = large
		int fontSize = getIntent().getIntExtra("font_size", 1);
		
		// A missing extra defaults to 1, so the normal row is ticked.
		if ( fontSize == 0){
			// Each row holds its own view with id font_size_check, so the lookup is scoped to the
			// row rather than to the whole layout.
			selectedCheckBox = (CheckBox) smallSizeLayout.findViewById(R.id.font_size_check);
		}else if (fontSize == 1){
			selectedCheckBox = (CheckBox) normalSizeLayout.findViewById(R.id.font_size_check);
		}else{
			selectedCheckBox = (CheckBox) largeSizeLayout.findViewById(R.id.font_size_check);
		}
		selectedCheckBox.setChecked(true);

		clickListener = new com.zalvitec.mobile.mail.action.LoginSettingsListener(this);
		bindClickListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/** Hands the tapped size (0 small, 1 normal, 2 large) back to the settings screen. */
	public void selectFontSize(int fontSize) {
		setResult(RESULT_OK, new Intent().putExtra("font_size", fontSize));
		finish();
	}

	/**
	 * One listener serves all four views, so telling them apart is left to it.
	 */
	public void bindClickListeners() {
		smallSizeLayout.setOnClickListener(clickListener);
		normalSizeLayout.setOnClickListener(clickListener);
		largeSizeLayout.setOnClickListener(clickListener);
		((Button) findViewById(R.id.mail_font_size_prev_btn))
				.setOnClickListener(clickListener);
	}
}

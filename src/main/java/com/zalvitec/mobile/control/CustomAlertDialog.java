/*
 * A white-backed dialog with two layouts, chosen by the constructor. The single-argument
 * constructor builds a share-file notice with one OK button. The callback constructors build a
 * mail box confirm dialog with OK and Cancel. The cancelEnabled flag decides where OK goes: to the
 * ConfirmCallback, or to MessengerManagerActivity's confirm and cancel hooks. A touch released
 * outside the alert view also dismisses the dialog.
 */
package com.zalvitec.mobile.control;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalvitec.mobile.activity.addressbook.AddressBookActivity;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;

public class CustomAlertDialog extends Dialog implements View.OnClickListener {

	/**
	 * The activity is used for the click routing in onClick.
	 */
	private Activity activity;
	private ConfirmCallback callback;
	/**
	 * When false, OK runs the callback. When true, both buttons report to MessengerManagerActivity
	 * instead, and the callback is never used.
	 */
	private boolean cancelEnabled;
	/**
	 * The content view's hit rect decides which releases count as outside touches in onTouchEvent.
	 */
	private View alertView;
	
	public CustomAlertDialog(Activity a) {
		super(a, R.style.CustomDialogTheme);
		activity = a;
		setupShareFileLayout();
	}
	
	public CustomAlertDialog(Activity a, ConfirmCallback cb) {
		super(a, R.style.CustomDialogTheme);
		activity = a;
		callback = cb;
		cancelEnabled = false;
		setupMailBoxLayout();
	}
	
	public CustomAlertDialog(Activity a, ConfirmCallback cb, boolean e) {
		super(a, R.style.CustomDialogTheme);
		activity = a;
		callback = cb;
		cancelEnabled = e;
		setupMailBoxLayout();
	}
	
	private void setupMailBoxLayout() {
		final Window window = getWindow();
		// The window is made non-modal and set to watch outside touches, so touches beyond the
		// dialog still reach it and other windows.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 32);
		window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.mail_box_alert_dialog);

		alertView = findViewById(R.id.alert_dialog);
		final ColorDrawable contentColor = new ColorDrawable(getContext().getResources().getColor(R.color.White));
		contentColor.setAlpha(255);
		getWindow().setBackgroundDrawable(contentColor);
		final Button okButton = (Button) findViewById(R.id.mail_box_alert_dialog_btn_ok);
		okButton.setOnClickListener(this);
		final Button cancelButton = (Button) findViewById(R.id.mail_box_alert_dialog_btn_cancel);
		cancelButton.setOnClickListener(this);
	}
	
	public void setupShareFileLayout() {
		setContentView(R.layout.share_file_alert_dialog);

		alertView = findViewById(R.id.alert_dialog);
		final ColorDrawable contentColor = new ColorDrawable(getContext().getResources().getColor(R.color.White));
		contentColor.setAlpha(255);
		getWindow().setBackgroundDrawable(contentColor);
		final Button okButton = (Button) findViewById(R.id.share_file_alert_dialog_btn_ok);
		okButton.setOnClickListener(this);
	}
	
	public void showTitle(String title) {
		final TextView alertTitle = (TextView) findViewById(R.id.alert_dialog_title);
		alertTitle.setText(title);
	}
	
	/**
	 * This needs a callback. The single-argument constructor leaves it null.
	 */
	public void confirmAndDismiss() {
		callback.confirm();
		dismiss();
	}
	
	public void setContent(String content){
		final TextView alertContentView = (TextView)findViewById(R.id.alert_dialog_content);
		alertContentView.setText(content);
	}
	
	/**
	 * This looks up the mail box buttons, so it and setCancelText apply only to the mail box
	 * layout.
	 */
	public void setOkText(String text){
		final Button okBut = (Button)findViewById(R.id.mail_box_alert_dialog_btn_ok);
		okBut.setText(text);
	}
	
	public void setCancelText(String text){
		final Button cancelBut = (Button)findViewById(R.id.mail_box_alert_dialog_btn_cancel);
		cancelBut.setText(text);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.mail_box_alert_dialog_btn_ok){
			if(!cancelEnabled){
				confirmAndDismiss();
			}else{
				// Dismissal comes before the activity hook, so the hook runs with the dialog
				// already closing.
				dismiss();
				if(activity instanceof MessengerManagerActivity){
					((MessengerManagerActivity)activity).onDialogConfirm();
				}
			}
		}else if(id == R.id.mail_box_alert_dialog_btn_cancel){
			dismiss();
			// With cancelEnabled false, Cancel only dismisses and the callback is not called.
			if(cancelEnabled && activity instanceof MessengerManagerActivity){
				((MessengerManagerActivity)activity).onDialogCancel();
			}
		}
		else if(id == R.id.share_file_alert_dialog_btn_ok){
			// Only the share-file layout has this button, and that path expects the owning
			// activity to be an AddressBookActivity.
			dismiss();
			 ((AddressBookActivity) activity).openMailManager();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the release is checked. When it falls outside the alert view's hit rect, the dialog
		// closes and the event is consumed. Any other touch goes to the default handling.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			Rect rect = new Rect();
			alertView.getHitRect(rect);
			if (!rect.contains(x, y)) {
				dismiss();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}

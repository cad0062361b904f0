/*
 * Shows a progress dialog as soon as it is constructed, with a white background, a custom layout
 * and an animated loading image. The type sets the message: 1 is for sending, 2 for saving a
 * draft, and any other value for loading. dismissDialog closes it.
 */
package com.zalvitec.mobile.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitec.mobile.messenger.R;

public class LoadingDialog {

	private Activity activity;
	private ProgressDialog progressDialog;

	public LoadingDialog(Activity activity, int type) {
		this.activity = activity;
		// Initialize progress dialog
		progressDialog = new ProgressDialog(this.activity);
		progressDialog.setIndeterminate(true);
		
		ColorDrawable contentColor = new ColorDrawable(this.activity.getResources().getColor(R.color.White));
		contentColor.setAlpha(255);
		progressDialog.getWindow().setBackgroundDrawable(contentColor);
		// The window is placed 30% of the screen height off centre.
		progressDialog.getWindow().getAttributes().verticalMargin = 0.3F;
		// show() runs the dialog's own setup first, so the custom layout set after it is the one
		// that stays on screen.
		progressDialog.show();
		progressDialog.setContentView(R.layout.mail_compose_send_progress_dialog);
		TextView message = (TextView) progressDialog.findViewById(R.id.mail_progress_dialog_message);
		// 1 - sending, 2 - saving draft, otherwise loading
		if(type == 1){
			message.setText(R.string.compose_popup_process_sending);
		}else if(type == 2){
			message.setText(R.string.compose_mail_dialog_message_draft);
		}else{
			message.setText(R.string.common_text_loading);
		}
		// Set loading animation
		ImageView imageView = (ImageView) progressDialog.findViewById(R.id.mail_progress_image_loading);
		// The loading image's background in the layout must be an AnimationDrawable, or this cast
		// fails.
		AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
		// The start is posted to the image view, so it runs from that view's queue after this
		// setup finishes.
		imageView.post(new AnimationStarter(this, animation));
	}

	
	/**
	 * Close the progress dialog
	 */
	public void dismissDialog(){
		final ImageView imageView = (ImageView) progressDialog.findViewById(R.id.mail_progress_image_loading);
		@SuppressWarnings("unused")
		final AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		// The dialog is closed without stopping the animation.
		progressDialog.dismiss();
	}

}

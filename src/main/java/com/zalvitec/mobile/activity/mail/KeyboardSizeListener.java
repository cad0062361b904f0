/*
 * Layout listener that compares the root view's height with the visible window frame. It hands the
 * compose screen the frame's top inset and, under the conditions below, the gap as the emoticon
 * panel's maximum height.
 */
package com.zalvitec.mobile.activity.mail;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zalvitec.mobile.messenger.R;

class KeyboardSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final RelativeLayout layout;
	final MailComposeActivity activity;
	
	KeyboardSizeListener(final MailComposeActivity activity, final RelativeLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}
	
	@Override          
	public void onGlobalLayout() {
	     
	    Rect r = new Rect();
	     
	    //r will be populated with the coordinates of your view that area still visible.
	    layout.getWindowVisibleDisplayFrame(r);
	     
	    // Root height minus visible frame height; e.g. root 1920 and visible 1100 gives 820
	    // pixels.
	    int heightDiff = layout.getRootView().getHeight() - (r.bottom - r.top);
	    activity.topInset = r.top;
	    
	    Log.i("Keyboard Size", "Size: " + heightDiff);
	    
	    // Recorded only while the content field has focus and the emoticon panel is hidden, and
	    // only when the gap exceeds 100, so smaller differences are ignored.
	    if (activity.contentFocused && ((ScrollView)activity.findViewById(R.id.mail_compose_emoticon_content)).getVisibility() == View.GONE && heightDiff > 100) { 
	        activity.emoticonMaxHeight = heightDiff;
	    }
	}

}

/*
 * Shifts the detail header up or down by changing its top padding as the user scrolls the mail
 * content. scrollState records the direction of the previous event, and padding changes only on
 * the second and later events in the same direction. Events the listener does not consume go on to
 * the default onScroll.
 */
package com.zalvitec.mobile.activity.mail;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zalvitec.mobile.messenger.R;

// Referenced classes of package com.zalvitec.mobile.activity.mail:
//            MailViewDetailActivity

/**
 * Moves the message header out of view or back in as the mail content is scrolled.
 */
class MailDetailScrollListener extends GestureDetector.SimpleOnGestureListener
{

	final MailViewDetailActivity activity;
	// 1 after a positive vertical distance, 2 after a negative one
	private int scrollState = 0;

	public MailDetailScrollListener(MailViewDetailActivity detailActivity)
	{
		super();
		activity = detailActivity;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		try{
			MailViewDetailActivity context = activity;
			WebView webView = (WebView)context.findViewById(R.id.mail_view_detail_content_txt);
			LinearLayout header = (LinearLayout)context.findViewById(R.id.message_view_header_container);
			int paddingTop = header.getPaddingTop();
			if (distanceY > 0.0F)
			{
				// A repeated upward drag, where distanceY is positive, moves the header only here.
				if (scrollState == 1)
				{
					int webViewTop = webView.getTop();
					int webViewBottom = webView.getBottom();
					int headerHeight = header.getHeight();
					int padding = paddingTop + (int)(-distanceY);
					Log.i("Dubu Mail Detail", (new StringBuilder("web view: ")).append(webView.getPaddingTop()).toString());
					if (webViewTop <= 0 || webViewBottom + 0 < headerHeight)
					{
						if (webViewTop < 0)
						{
							// The web view already sits above the screen top, so its overshoot is
							// added back into the padding; a top of -5 with padding -40 gives -35.
							header.setPadding(0, -webViewTop + paddingTop + 0, 0, 0);
							return true;
						}
					} else
					{
						// The web view is still below the top and tall enough, so the header rises
						// by distanceY and the content is pinned at scroll 0; padding 0 with
						// distanceY 12 becomes -12.
						header.setPadding(0, paddingTop + (int)(-distanceY), 0, 0);
						webView.scrollTo(webView.getScrollX(), 0);
						return true;
					}
				}
				scrollState = 1;
			} else
				if (distanceY < 0.0F)
				{
					if (scrollState == 2)
					{
						// On a repeated downward drag, a partly hidden header comes back only
						// while the content is at its top; padding -30 with distanceY -10 becomes
						// -20.
						if (paddingTop < 0 && webView.getScrollY() == 0)
						{
							int padding = paddingTop + (int)(-distanceY);
							header.setPadding(0, padding, 0, 0);
							return true;
						}
						// Padding that went past 0 is snapped back to 0 on the next downward
						// event.
						if (paddingTop > 0)
						{
							header.setPadding(0, 0, 0, 0);
							return true;
						}
					}
					scrollState = 2;
				}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		catch (Exception e)
		{
			Log.e("Dubu Mail Detail", "", e);
			// After an error the event is reported as consumed, so no default handling follows.
			return true;
		}
	}
}

/*
 * A WebView with a fixed setup and a helper that shows an HTML fragment. applySettings sets
 * scrollbars, zoom, caching and layout, and should run before content is loaded. loadHtmlContent
 * wraps the fragment in a full page with a device-width viewport and loads it.
 */
package com.zalvitec.mobile.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class DubuWebView extends WebView {
	public DubuWebView(Context context) {
		super(context);
	}
	
	public DubuWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DubuWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void applySettings() {
		setVerticalScrollBarEnabled(true);
		setVerticalScrollbarOverlay(true);
		setHorizontalScrollBarEnabled(true);
		setHorizontalScrollbarOverlay(true);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setFocusable(false);
		setLongClickable(true);
		
		WebSettings webSettings = getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// JavaScript is off, and LOAD_NO_CACHE makes every load skip the cache.
		webSettings.setJavaScriptEnabled(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webSettings.setUseWideViewPort(true);
		
		// The initial scale is in percent, so 1 is the smallest nonzero value; 0 would keep the
		// WebView default.
		setInitialScale(1);
		
		webSettings.setDatabaseEnabled(false);
		
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
	}
	
	public void loadHtmlContent(String htmlContent, String mimeType) {
    	
    	// A null fragment becomes an empty page, not the literal text "null" that string joining
    	// would give.
    	if (htmlContent==null) {
    		htmlContent = "";
    	}
    	
    	String startTag = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>";
		String endTag = "</body></html>";
		
		startTag += "</head><body>";
		htmlContent = startTag + htmlContent + endTag;

		loadDataWithBaseURL("http://", htmlContent, mimeType, "UTF-8", null);
    }
}

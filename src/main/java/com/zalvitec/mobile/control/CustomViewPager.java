/*
 * Stops the pager from taking or handling touch events, so the user cannot swipe between pages, in
 * two cases: paging has been turned off through setPagingEnabled, or the pager sits in
 * ViewPhotoActivity with a PhotoPagerAdapter and the photo on the current page is zoomed past 1.
 * Both touch overrides make the same check, so a drag on a zoomed photo goes to the photo instead
 * of turning the page.
 */
package com.zalvitec.mobile.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalvitec.mobile.photo.ViewPhotoActivity;
import com.zalvitec.mobile.photo.adapter.PhotoPagerAdapter;
import com.zalvitec.mobile.photo.control.PhotoItem;

public class CustomViewPager extends ViewPager {
    private boolean pagingEnabled = true;
    
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    // Swiping is blocked while the current photo is zoomed in
    private boolean canSwipe() {
    	boolean b = true;
    	
    	if (getContext() instanceof ViewPhotoActivity &&
        		this.getAdapter() instanceof PhotoPagerAdapter) {
    		PhotoPagerAdapter adapter = (PhotoPagerAdapter)this.getAdapter();
    		PhotoItem item = adapter.getPhotoItem(getCurrentItem());
    		// If the adapter has no item for the current page, swiping stays allowed.
    		if (item != null) {
    			float currentZoom = item.getImageView().getCurrentZoom();
    			if (currentZoom > 1) {
    				b = false;
    			}
    		}
        }
    	
    	return b;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to the child views, such as a zoomed image that needs
        // to pan.
        return pagingEnabled && canSwipe() ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && canSwipe() ? super.onTouchEvent(event) : false;
    }

    public void setPagingEnabled(boolean b) {
        this.pagingEnabled = b;
    }

}

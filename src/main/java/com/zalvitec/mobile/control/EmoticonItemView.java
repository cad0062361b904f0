/*
 * A RelativeLayout that also holds one int resource id, set and read through its accessors; the id
 * is 0 until it is set.
 */
package com.zalvitec.mobile.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class EmoticonItemView extends RelativeLayout {
	private int resourceId;
	
	public EmoticonItemView(Context context) {
		super(context);
	}

	public EmoticonItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public EmoticonItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}
}

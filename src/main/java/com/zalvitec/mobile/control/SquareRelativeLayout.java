/*
 * A RelativeLayout measured as a square: the width spec is passed as the height spec too, so the
 * height matches the width. The width spec's size is also written to the shared
 * AppConfig.thumbnailSize when it differs or when PhotoManagerActivity.configChanged is set, and
 * that flag is then cleared.
 */
package com.zalvitec.mobile.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvitec.mobile.database.AppConfig;
import com.zalvitec.mobile.messenger.PhotoManagerActivity;

public class SquareRelativeLayout extends RelativeLayout {

	public SquareRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareRelativeLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		int vWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		if (PhotoManagerActivity.configChanged ||
			vWidth != AppConfig.thumbnailSize) {
			AppConfig.thumbnailSize = vWidth;
			PhotoManagerActivity.configChanged = false;
		}
	}

}

package com.zalvitec.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class DubuCheckBox extends CheckBox {

	public DubuCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

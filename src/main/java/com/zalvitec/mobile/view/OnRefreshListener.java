package com.zalvitec.mobile.view;

import android.widget.AbsListView;

/**
 * Called by {@link PullToRefreshListView} when the list is pulled down past its top and released.
 */
public interface OnRefreshListener {

	void onRefresh(AbsListView listView);
}

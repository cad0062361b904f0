package com.zalvitec.mobile.mail.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalvitec.mobile.activity.addressbook.AffilliatedView;
import com.zalvitec.mobile.activity.addressbook.CompanyView;
import com.zalvitec.mobile.activity.addressbook.PersonalView;

/**
 * Pager adapter for the address book folders. Every time a page is requested,
 * the method {@link #getItem(int)} creates a new instance of the folder fragment.
 * 
 */
public class AddressBookPagerAdapter extends FragmentPagerAdapter {

	private int pageCount = 3;
	private Context context;
	private int variant = 1;


	public AddressBookPagerAdapter(Context context, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.context = context;
	}



	@Override
	public Fragment getItem(int position) {

		// Returned for positions outside 0 to 2, so the result is never null.
		Fragment fragment = new Fragment();
		switch (position) {
		case 0:
			/* folder Personal */
			fragment = PersonalView.getInstance(context);
			break;
		case 1:
			// With two pages, position 1 depends on variant: 1 gives Company, any other value
			// Affilliated. With any other page count it is Company, and Affilliated is at position
			// 2.
			if (pageCount == 2) {
				if (variant == 1) { /* folder Company */
					fragment = CompanyView.getInstance(context);
				} else { /* folder Affilliated */
					fragment = AffilliatedView.getInstance(context);

				}
			} else {
				/* folder 2 Company */
				fragment = CompanyView.getInstance(context);
			}
			break;
		case 2:
			/* folder 3 Affilliated */
			fragment = AffilliatedView.getInstance(context);
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	/********* Specific to handle the address book inner tab fragments *********/

	/**
	 * to set the variant dynamically
	 * 
	 * @param variant
	 */
	public void setVariant(int variant) {
		this.variant = variant;
	}

	/**
	 * To set the page count (either 3 or 2) when page count 2, In case 1st one
	 * folder 2 as Company/Business and otherwise its folder3 Affiliated
	 * 
	 * @param count
	 */
	public void setPageCount(int count) {
		// Not checked. Only 2 turns on the variant choice at position 1.
		pageCount = count;
	}

}

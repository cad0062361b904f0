/*
 * Keeps the three address book tab headers in step with the ViewPager, so that when a page is
 * selected exactly one of personal, company and affiliated is marked selected. Page 0 is personal;
 * page 1 is company only while the company tab is visible, and otherwise page 1 and any higher
 * page map to affiliated. Scroll callbacks are ignored, and a failure is logged and rethrown as
 * MailException.
 */
package com.zalvitec.mobile.activity.addressbook;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.zalvitec.mobile.exception.MailException;

class TabPageListener implements ViewPager.OnPageChangeListener {
    final AddressBookActivity activity;

    TabPageListener(final AddressBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // E.g. with the company tab hidden page 1 selects affiliated, and with it visible page
            // 2 does; a negative position matches no branch and leaves the tabs unchanged.
            if (position == 0) {
                // tab is personal
                activity.personalTab.setSelected(true);
                activity.companyTab.setSelected(false);
                activity.affiliatedTab.setSelected(false);
            } else if (position == 1 && activity.companyTab.getVisibility() == View.VISIBLE) {
                // tab is company
                activity.personalTab.setSelected(false);
                activity.companyTab.setSelected(true);
                activity.affiliatedTab.setSelected(false);
            } else if (position >= 1) {
                // tab is affiliated (page 1 when the company tab is hidden)
                activity.personalTab.setSelected(false);
                activity.companyTab.setSelected(false);
                activity.affiliatedTab.setSelected(true);
            }
        } catch (Exception e) {
            Log.e("Acme Contact", "", e);
            throw new MailException("onPageSelected", e);
        }
    }
}

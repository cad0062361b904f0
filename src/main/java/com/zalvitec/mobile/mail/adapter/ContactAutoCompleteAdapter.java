package com.zalvitec.mobile.mail.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.zalvitec.mobile.service.impl.addressbook.AddressGroupService;

import java.util.List;

/**
 * Suggestion list backed by entries. Only ContactFilter.publishResults sets entries, and until
 * then it is null.
 */
public class ContactAutoCompleteAdapter extends ArrayAdapter<String> {
	
	List<String> entries;
	
	AddressGroupService database = null;
	public ContactAutoCompleteAdapter(Context context, int resourceId) {
		super(context, resourceId);
	}
	private ContactFilter contactFilter;

	@Override
	public Filter getFilter() {
		// One filter per adapter, created on first use.
		if(contactFilter == null) {
			contactFilter = new ContactFilter(this);
		}
		return contactFilter;
	}
	
	public int findPosition(String text) {
		return entries.indexOf(text);
	}
	
	@Override
	public String getItem(int position) {
		return getEntry(position);
	}
	
	@Override
	public int getPosition(String entry) {
		return findPosition(entry);
	}
	
	public String getEntry(int position) {
		return entries.get(position);
	}
	
	@Override
	public int getCount() {
		return entries.size();
	}

}

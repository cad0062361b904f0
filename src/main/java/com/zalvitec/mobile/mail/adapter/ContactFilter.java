package com.zalvitec.mobile.mail.adapter;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.Filter;

import com.zalvitec.mobile.bizbean.addressbook.ContactInfo;
import com.zalvitec.mobile.mail.action.EmailValidator;
import com.zalvitec.mobile.service.impl.addressbook.AddressGroupService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Builds address suggestions for the typed text from the device contacts and the local address
 * book.
 */
class ContactFilter extends Filter {
	final ContactAutoCompleteAdapter adapter;

	ContactFilter(ContactAutoCompleteAdapter contactAutoCompleteAdapter) {
		adapter = contactAutoCompleteAdapter;
	}

	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults filterResults = new FilterResults();
		// Null text returns an empty list instead of querying all contacts.
		if (constraint == null)
		{
			filterResults.count = 0;
			filterResults.values = new ArrayList();
			return filterResults;
		}
		// The address book service is opened on first use and then kept on the adapter.
		if(adapter.database == null) {
			adapter.database = new AddressGroupService(this.adapter.getContext(), null,"zalvitec.db");
		}
		List<String> results = new ArrayList<String>();
		{
			Cursor phones = null;
			try {
				ContentResolver cr = this.adapter.getContext().getContentResolver();

				// escapeSql doubles single quotes before the text goes inside the LIKE patterns. %
				// and _ are left as they are and act as wildcards.
				String selection = "display_name like '%"+StringEscapeUtils.escapeSql(constraint.toString()) + "%'  or data1 like '%"+ StringEscapeUtils.escapeSql(constraint.toString()) + "%'";
				phones = cr.query(
						ContactsContract.Data.CONTENT_URI,
						new String[] {
								ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
								ContactsContract.CommonDataKinds.Email.DATA },
						selection,
						null, null);
				while (phones.moveToNext()) {
					String name = phones
							.getString(phones
									.getColumnIndex("display_name")); // Name

					String email = phones.getString(phones.getColumnIndex("data1")); // Email

					// The query has no type filter, so rows whose data1 is not a valid email
					// address are skipped.
					if (StringUtils.isBlank(email)
							|| !EmailValidator.isValid(email))
						continue;
					if (StringUtils.isBlank(name) || name.endsWith(email)) {
						results.add(email);
					} else {
						results.add(name + "<" + email + ">");
					}
				}
			} catch (Exception e) {
				
			} finally {
				if (phones != null) {
					try
					{
						phones.close();
					}
					catch(Exception e2){}
				}
			}
			
			// Runs even when the contact query failed. Address book matches are appended after the
			// device contacts, so the same address can appear twice.
			List<ContactInfo> address = adapter.database.searchAddresses(constraint.toString(), -1);
			for(ContactInfo contact:address) {
				// Same display rule as above, but here the name must equal the email exactly.
				if(StringUtils.isBlank(contact.getName()) || contact.getName().equals(contact.getEmail())) {
					results.add(contact.getEmail());
				} else {
					results.add(contact.getName() + "<" + contact.getEmail() + ">");
				}
			}
		}
		
		filterResults.count = results.size();
		filterResults.values = results;
		return filterResults;
	}

	/**
	 * Replaces entries before notifying, so the adapter reads the new list when it redraws.
	 */
	protected void publishResults(CharSequence contraint,
			FilterResults results) {
		adapter.entries = (List<String>) results.values;
		if (results.count > 0) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetInvalidated();
		}
	}
}

package com.zalvitec.mobile.addressbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitec.mobile.activity.addressbook.AddressBookActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.Xmpp;
import com.zalvitec.mobile.messenger.data.RosterProvider;
import com.zalvitec.mobile.messenger.service.DubuMessengerService;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.RosterPacket;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * alice's test roster on the server (made with a plain Smack session) and the address book opened on it:
 * personal Family (Dave, Erin) with Family\Cousins (Frank), personal Club (21 members, for paging),
 * company Sales (Dave, Frank), affiliated Partners (Erin).
 */
final class AddressBook {

	static final String DAVE = "dave@localhost", ERIN = "erin@localhost", FRANK = "frank@localhost";

	private AddressBook() {
	}

	/** Makes alice's roster hold the groups above, then connects the messenger service and waits for the provider. */
	static ServiceController<DubuMessengerService> connect() throws Exception {
		XMPPConnection alice = Xmpp.plain("alice", "setup6");
		Roster roster = alice.getRoster();
		item(alice, roster, DAVE, "Dave", "PAB\\Family", "CAB\\Sales");
		item(alice, roster, ERIN, "Erin", "PAB\\Family", "AAB\\Partners");
		item(alice, roster, FRANK, "Frank", "PAB\\Family\\Cousins", "CAB\\Sales");
		for (int i = 1; i <= 21; i++)
			item(alice, roster, String.format("member%02d@localhost", i), String.format("Member %02d", i), "PAB\\Club");
		Xmpp.quit(alice);
		ServiceController<DubuMessengerService> service = Xmpp.connect();
		Xmpp.waitFor(() -> members("Club", 0) == 21 && members("Sales", 1) == 2 && members("Partners", 3) == 1);
		return service;
	}

	/** Sets the roster item (no subscription is asked) unless it already has these groups. */
	private static void item(XMPPConnection alice, Roster roster, String jid, String name, String... groups) throws Exception {
		RosterEntry entry = roster.getEntry(jid);
		if (entry != null && name.equals(entry.getName()) && names(entry).equals(new TreeSet<>(Arrays.asList(groups))))
			return;
		RosterPacket.Item item = new RosterPacket.Item(jid, name);
		for (String group : groups)
			item.addGroupName(group);
		Xmpp.setRosterItem(alice, item);
	}

	private static TreeSet<String> names(RosterEntry entry) {
		TreeSet<String> names = new TreeSet<>();
		for (RosterGroup group : entry.getGroups())
			names.add(group.getName());
		return names;
	}

	/** How many of alice's contacts the provider holds in the group (as the tabs read it). */
	static int members(String group, int abType) {
		try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				RosterProvider.contactByGroupUri, null, null, new String[] { group, String.valueOf(abType) }, null)) {
			return c.getCount();
		}
	}

	/** The address book started with the intent, bound to the running service. */
	static ActivityController<AddressBookActivity> open(ServiceController<DubuMessengerService> service, Intent intent) {
		Xmpp.bindScreens(service, Xmpp.ALICE);
		return Robolectric.buildActivity(AddressBookActivity.class, intent).setup();
	}

	/** A screen of the app to start others from (the chat screens start the address book). */
	static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A list of the page shown (contact_list or contact_search_list). */
	static ListView list(AddressBookActivity activity, int id) {
		ViewPager pager = activity.getViewPager();
		return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(id);
	}

	/** The texts of the shown rows of the page's contact list, as each row is drawn. */
	static List<String> rows(AddressBookActivity activity) {
		ListView list = list(activity, R.id.contact_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] { R.id.mail_contact_group_name, R.id.mail_contact_list_child_name, R.id.show_more_text })
				if (row.findViewById(id) != null)
					rows.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return rows;
	}

	/** Taps the row with the text (as the list hands a tap on it to its listener). */
	static void tap(AddressBookActivity activity, String text) {
		ListView list = list(activity, R.id.contact_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] { R.id.mail_contact_group_name, R.id.mail_contact_list_child_name, R.id.show_more_text })
				if (row.findViewById(id) != null && text.equals(((TextView) row.findViewById(id)).getText().toString())) {
					list.performItemClick(row, i, list.getAdapter().getItemId(i));
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
		}
		throw new AssertionError("no row " + text + " in " + rows(activity));
	}
}

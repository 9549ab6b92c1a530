package com.torritix.entranceguard.entranceguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;
import android.widget.ListView;

import com.fenrinia.bluetooth43.BLECommon;
import com.google.gson.JsonObject;
import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.MainActivity;
import com.torritix.host.AppDriver;
import com.torritix.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the authorised doors, fetched from the server and written to the card's key table. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeEntranceActivityTest extends AppDriver {
	@Test
	public void showsTheDoorsAndWritesTheirKeysThenRefreshes() {
		MainActivity main = loggedIn();
		await("the key sync", AppDriver::synced);
		click(main, R.id.ly_guard);
		GuardActivity guard = next(GuardActivity.class);
		// The item at position 2 of the guard screen's list opens the door list.
		shadowOf((ExpandableListView) guard.findViewById(R.id.expandablelv)).performItemClick(2);
		AuthorizeEntranceActivity doors = next(AuthorizeEntranceActivity.class);
		ListView list = doors.findViewById(R.id.listview);
		// Door ids sit four bytes each from the table's start and are followed by FFFFFFFF, so
		// this prefix means exactly the two doors 0A000001 and 0A000002.
		await("the keys to be written", () -> synced() && keyTable().startsWith("0A0000010A000002FFFFFFFF"));
		assertTrue(shown(list), shown(list).contains("门禁 1|大楼正门|门禁 2|8楼研发部|"));

		JsonObject door = new JsonObject();
		// CARD_ID ties the new authority to this card.
		door.addProperty("cardno", card.CARD_ID);
		door.addProperty("doorid", "0A000003");
		door.addProperty("starttime", "20170101");
		door.addProperty("finaltime", "20991231");
		door.addProperty("remainnum", 5);
		Host.server().state().getAsJsonArray("authorities").add(door);
		// The pull triggers the list's refresh, which fetches the doors and writes the keys again.
		pull(list);
		await("the new key to be written", () -> synced() && keyTable().startsWith("0A0000010A0000020A000003FFFFFFFF"));
		assertTrue(shown(list), shown(list).contains("门禁 3|5楼星河贸易|"));
		// Hex offsets are twice byte offsets: characters 1024 to 1056 are bytes 512 to 527, and
		// they must hold 01, the new door id, its start and end dates as digits, and three zero
		// bytes.
		assertEquals("010A0000032017010120991231000000", keyTable().substring(2 * (480 + 32), 2 * (480 + 48)));
	}

	@Test
	public void doorsNoLongerAuthorisedLeaveTheCardOnRefresh() {
		loggedIn();
		await("the key sync", AppDriver::synced);
		AuthorizeEntranceActivity doors = open(AuthorizeEntranceActivity.class);
		ListView list = doors.findViewById(R.id.listview);
		await("the keys to be written", () -> synced() && keyTable().startsWith("0A0000010A000002FFFFFFFF"));
		// Removing index 0 twice drops both original authorities.
		Host.server().state().getAsJsonArray("authorities").remove(0);
		Host.server().state().getAsJsonArray("authorities").remove(0);
		pull(list);
		await("the empty list", () -> "门禁列表为空".equals(toast()));
		// The first 4800 hex characters, 2400 bytes, must all be F once the keys are removed.
		await("the keys to be removed", () -> synced() && keyTable().matches("F{" + 2 * 120 * 20 + "}.*"));
		assertFalse(shown(list), shown(list).contains("门禁 1"));
	}

	/** The key table as the card holds it: sections 1-19 from the start, in hex. */
	private String keyTable() {
		StringBuilder hex = new StringBuilder();
		// Starting at 1 leaves section 0 out of the table.
		for (int i = 1; i < 20; i++) {
			hex.append(BLECommon.bytesToHexString(card.sections[i]));
		}
		return hex.toString().toUpperCase();
	}
}

package com.torritix.entranceguard.defaultactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;
import com.torritix.host.AppDriver;
import com.torritix.host.Host;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 4, 18 and 19: sync swipe records, log out, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppDriver {
	private ArrayList<String> uploaded() {
		ArrayList<String> records = new ArrayList<>();
		for (JsonElement e : Host.server().state().getAsJsonArray("swipes")) {
			records.add(e.getAsJsonObject().get("record").getAsString());
		}
		return records;
	}

	@Test
	public void uploadsTheCardsSwipesAndClearsTheirCount() {
		// Zeroing section 0 clears the card's swipe count, so only the swipes below are on the
		// card.
		Arrays.fill(card.sections[0], (byte) 0);
		card.swipe(new byte[] { 0x10, 0, 0, 1 }, 100);
		card.swipe(new byte[] { 0x10, 0, 0, 2 }, 200);
		loggedIn();
		await("the sync", () -> "同步完成".equals(toast()));
		// Each record is the four id bytes in hex followed by the second swipe argument as eight
		// hex digits: 100 gives 00000064 and 200 gives 000000C8.
		assertEquals(Arrays.asList("10000001" + "00000064", "10000002" + "000000C8"), uploaded());
		// The OR is zero only if both count bytes were cleared after the upload.
		assertEquals(0, card.sections[0][0] | card.sections[0][1]);
	}

	@Test
	public void theSyncEntrySyncsTheCardAgain() {
		MainActivity main = loggedInAndSynced();
		card.swipe(new byte[] { 0x10, 0, 0, 3 }, 300);
		click(main, R.id.ly_upload);
		// The third swipe's 300 appears as 0000012C.
		await("the sync", () -> uploaded().contains("10000003" + "0000012C"));
	}

	@Test
	public void swipesStayOnTheCardWhenTheServerIsDown() {
		loggedIn();
		await("the first sync", () -> "同步完成".equals(toast()));
		Host.server().stop();
		card.swipe(new byte[] { 0x10, 0, 0, 1 }, 100);
		// Changing the card's mode forces a reconnect, whose sync then fails against the stopped
		// server.
		card.changeMode();
		await("the sync after the reconnect", () -> "上传记录失败".equals(toast()));
		// The count byte stays at 1, the one swipe that could not be uploaded.
		assertEquals(1, card.sections[0][1]);
	}

	@Test
	public void logsOutAndForgetsTheCard() {
		MainActivity main = loggedIn();
		click(main, R.id.btn_logout);
		dialog().findViewById(R.id.logout).performClick();
		assertEquals("已注销", toast());
		assertFalse(EntranceGuardFileUtil.isDataExist(RuntimeEnvironment.getApplication()));
		assertTrue(main.isFinishing());
	}

	@Test
	public void backAsksThenExits() {
		MainActivity main = loggedIn();
		main.onBackPressed();
		assertTrue(dialog().isShowing());
		assertFalse(main.isFinishing());
		dialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(main.isFinishing());
	}
}

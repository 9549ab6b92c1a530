/*
 * Checks the offers shown from the server's activities: the main screen's count of new offers, the
 * list's rows, and the detail opened by tapping one. The second test adds an offer after the list
 * has been opened. It expects a freshly opened main screen to count only that offer.
 */
package com.torritix.entranceguard.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.MainActivity;
import com.torritix.host.AppDriver;
import com.torritix.host.Host;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: the offers list (with the drawer's count of new offers) and an offer's detail. */
@RunWith(RobolectricTestRunner.class)
public class PerentialInfoActivityTest extends AppDriver {
	@Test
	public void listsOffersAndOpensOne() {
		MainActivity main = loggedIn();
		await("the count of new offers", () -> "2".equals(text(main, R.id.preferential_hint)));
		click(main, R.id.preferential);
		PerentialInfoActivity offers = next(PerentialInfoActivity.class);
		ListView list = offers.findViewById(R.id.perential_list);
		await("the offers", () -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// The row is built straight from the adapter with no recycled view, so its texts can be
		// read without laying out the list.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("三楼健身房免费体验一周", ((TextView) row.findViewById(R.id.busness_name)).getText().toString());
		assertEquals("本楼员工可免费体验三楼健身房一周。", ((TextView) row.findViewById(R.id.perential_hint)).getText().toString());

		shadowOf(list).performItemClick(0);
		PerentialDetailActivity detail = next(PerentialDetailActivity.class);
		assertEquals("餐厅午餐八折", text(detail, R.id.detail_name));
		assertEquals("凭门禁卡在一楼餐厅用餐，工作日午餐八折。", text(detail, R.id.detail_intro));
	}

	@Test
	public void countsOnlyOffersNotSeenBefore() {
		MainActivity main = loggedIn();
		await("the count of new offers", () -> "2".equals(text(main, R.id.preferential_hint)));
		click(main, R.id.preferential);
		ListView list = next(PerentialInfoActivity.class).findViewById(R.id.perential_list);
		await("the offers", () -> list.getAdapter() != null);
		// This is a copy of the first offer with only a new acID. It is expected to count as new,
		// while the two offers the list already showed no longer do.
		JsonObject offer = Host.server().state().getAsJsonArray("activities").get(0).getAsJsonObject().deepCopy();
		offer.addProperty("acID", "3");
		Host.server().state().getAsJsonArray("activities").add(offer);
		// A new MainActivity is opened so the count is taken again.
		MainActivity again = open(MainActivity.class);
		await("the count of the one new offer", () -> "1".equals(text(again, R.id.preferential_hint))
				&& again.findViewById(R.id.preferential_hint).getVisibility() == View.VISIBLE);
	}
}

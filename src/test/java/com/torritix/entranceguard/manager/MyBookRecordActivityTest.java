/*
 * Seeds the server's orders and reads what the two pages of MyBookRecordActivity show. Page 0
 * holds inside bookings (orderflag 1, keyed by departid), and page 1, reached with the right tab,
 * holds outside bookings (orderflag 2, keyed by companyid). Statuses 0, 1 and 3 appear as 等待授权, 可用
 * and 已拒绝. The tests cover the lists with the pass of a usable booking, the empty-list messages,
 * and pages reloaded by quick tab switches, including a booking removed on the server.
 */
package com.torritix.entranceguard.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.MainActivity;
import com.torritix.host.AppDriver;
import com.torritix.host.Host;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 10: my bookings, inside and outside, with their status; a usable one shows the pass. */
@RunWith(RobolectricTestRunner.class)
public class MyBookRecordActivityTest extends AppDriver {
	@Test
	public void showsMyBookingsAndThePass() {
		order("1", "departid", "1", "研发部", "0");
		order("2", "companyid", "1", "托里科技有限公司", "1");
		order("2", "companyid", "2", "星河贸易有限公司", "3");
		MyBookRecordActivity record = myBookings();
		View inside = record.viewList.get(0);
		View outside = record.viewList.get(1);
		await("the inside bookings", () -> shown(inside).contains("研发部|等待授权|"));
		click(record, R.id.tv_right);
		await("the outside bookings", () -> shown(outside).contains("托里科技有限公司|可用|星河贸易有限公司|已拒绝|"));
		// findViewById returns the first bt_right_1 in the outside list, which belongs to the
		// usable booking listed first; tapping it shows the pass as a toast.
		outside.findViewById(R.id.listview).findViewById(R.id.bt_right_1).performClick();
		Toast pass = ShadowToast.getLatestToast();
		// The greeting names the logged-in holder, not the order's ordername 陈明.
		assertTrue(shown(pass.getView()), shown(pass.getView()).contains("你好，张伟，|托里科技有限公司欢迎你 |"));
	}

	@Test
	public void saysWhenThereAreNoBookings() {
		MyBookRecordActivity record = myBookings();
		await("the inside answer", () -> shown(record.viewList.get(0)).contains("您没有内访预约"));
		click(record, R.id.tv_right);
		await("the outside answer", () -> shown(record.viewList.get(1)).contains("您没有预约"));
	}

	@Test
	public void eachPageKeepsItsOwnBookingsWhenTheTabsChangeQuickly() {
		order("1", "departid", "1", "研发部", "0");
		order("2", "companyid", "1", "托里科技有限公司", "1");
		MyBookRecordActivity record = myBookings();
		View inside = record.viewList.get(0);
		View outside = record.viewList.get(1);
		await("the inside bookings", () -> shown(inside).contains("研发部|等待授权|"));
		click(record, R.id.tv_right);
		await("the outside bookings", () -> shown(outside).contains("托里科技有限公司|可用|"));
		order("2", "companyid", "2", "星河贸易有限公司", "3");
		order("1", "departid", "2", "市场部", "0");
		// Clearing the toasts lets the final count prove that the quick switches showed none.
		ShadowToast.reset();
		// Both tabs are tapped back to back without the click helper's idling, so the two page
		// loads overlap.
		record.findViewById(R.id.tv_left).performClick();
		record.findViewById(R.id.tv_right).performClick();
		await("the new outside booking", () -> shown(outside).contains("托里科技有限公司|可用|星河贸易有限公司|已拒绝|"));
		await("the new inside booking", () -> shown(inside).contains("研发部|等待授权|市场部|等待授权|"));
		assertEquals(0, ShadowToast.shownToastCount());
		// Index 3 goes first so that removing index 0 does not shift it; dropping 市场部 and then 研发部
		// leaves no inside booking.
		Host.server().state().getAsJsonArray("orders").remove(3);
		Host.server().state().getAsJsonArray("orders").remove(0);
		click(record, R.id.tv_left);
		// The second condition checks that no old inside row stays beside the empty message.
		await("no inside bookings", () -> shown(inside).contains("您没有内访预约") && !shown(inside).contains("研发部"));
	}

	/** Logged in, the key sync ended, my bookings opened from the main screen's drawer. */
	private static MyBookRecordActivity myBookings() {
		MainActivity main = loggedIn();
		await("the key sync", AppDriver::synced);
		click(main, R.id.btn_left);
		click(main, R.id.my_book);
		return next(MyBookRecordActivity.class);
	}

	/** An order the card's holder (staff 1001) made for today. */
	private static void order(String flag, String key, String target, String destination, String status) {
		JsonObject o = new JsonObject();
		// The id counts on from the array's size, so the first order added to an empty list gets
		// "1".
		o.addProperty("orderid", String.valueOf(Host.server().state().getAsJsonArray("orders").size() + 1));
		o.addProperty("orderflag", flag);
		o.addProperty(key, target);
		o.addProperty("destination", destination);
		o.addProperty("ordername", "陈明");
		o.addProperty("ordertime", new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()));
		o.addProperty("booker", "1001");
		o.addProperty("approver", "1001");
		o.addProperty("status", status);
		Host.server().state().getAsJsonArray("orders").add(o);
	}
}

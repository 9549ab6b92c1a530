package com.torritix.entranceguard.entranceguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.google.gson.JsonObject;
import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.MainActivity;
import com.torritix.entranceguard.manager.MyBookRecordActivity;
import com.torritix.host.AppDriver;
import com.torritix.host.Host;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 8 and 9: book an outside visit to a company, request an internal visit to a department. */
@RunWith(RobolectricTestRunner.class)
public class GuardActivityTest extends AppDriver {
	@Test
	public void booksAnOutsideVisit() {
		// Gives the first company a phone number, so its info page has one to show.
		Host.server().state().getAsJsonArray("companies").get(0).getAsJsonObject().addProperty("companytelno", "020-87654321");
		ExpandableListView groups = guard().findViewById(R.id.expandablelv);
		// Item 0 expands the company group; item 1 is then the first company under it.
		shadowOf(groups).performItemClick(0);
		await("the companies", () -> shown(groups).contains("托里科技有限公司"));
		shadowOf(groups).performItemClick(1);
		OutsideBookCompanyInfoActivity company = next(OutsideBookCompanyInfoActivity.class);
		String shown = shown(company.getWindow().getDecorView());
		assertTrue(shown, shown.contains("门禁与安全卡方案。|地址：|科技园路1号8楼|电话：|020-87654321|"));
		click(company, R.id.tv_confirm);
		OutsideCustomerInfoActivity form = next(OutsideCustomerInfoActivity.class);
		type(form, R.id.tv_right_name, "陈明");
		type(form, R.id.et_right_phone, "13900000000");
		type(form, R.id.tv_right_company, "远航物流");
		// Choosing the women option in the sex dialog is what makes ordersex "f" below.
		click(form, R.id.tv_sex);
		dialog().findViewById(R.id.rl_right_women).performClick();
		dialog().findViewById(R.id.tv_ok).performClick();
		click(form, R.id.tv_confirm);
		MyBookRecordActivity record = confirmed();
		// Outside bookings are on view-pager page 1, so the check waits for both the page switch
		// and the row.
		await("the outside bookings", () -> record.bookRecord_viewpager.getCurrentItem() == 1
				&& shown(record.bookRecord_viewpager).contains("托里科技有限公司|等待授权|"));
		JsonObject order = order(0);
		// In this test an outside booking carries orderflag 2 and a new order status 0.
		assertEquals("2|1|陈明|f|13900000000|远航物流|托里科技有限公司|1001|0", fields(order, "orderflag", "companyid",
				"ordername", "ordersex", "ordertelno", "ordercompany", "destination", "approver", "status"));
	}

	@Test
	public void theSameOutsideBookingTwiceIsRefused() {
		loggedIn();
		HashMap<String, String> company = new HashMap<>();
		company.put("companyid", "1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutsideCustomerInfoActivity.class);
		// The form needs only the companyid from the map passed under this key.
		intent.putExtra("hmCompany", company);
		book(intent);
		MyBookRecordActivity record = confirmed();
		await("the first booking", () -> shown(record.bookRecord_viewpager).contains("托里科技有限公司|"));
		book(intent);
		await("the second answer", () -> "已经预约!".equals(toast()));
		assertEquals(1, Host.server().state().getAsJsonArray("orders").size());
		// The picker's default time makes ordertime today followed by -000000.
		assertEquals(today() + "-000000", order(0).get("ordertime").getAsString());
	}

	@Test
	public void requestsAnInternalVisit() {
		ExpandableListView groups = guard().findViewById(R.id.expandablelv);
		shadowOf(groups).performItemClick(1);
		await("the departments", () -> shown(groups).contains("研发部|预约|"));
		// getChildAt counts the list's child views, so index 2 is the third row on screen.
		groups.getChildAt(2).findViewById(R.id.bt_right_1).performClick();
		InsideInfoActivity form = next(InsideInfoActivity.class);
		assertTrue(shown(form.getWindow().getDecorView()).contains("张伟"));
		click(form, R.id.tv_right_times);
		dialog().findViewById(R.id.tv_left_confilm).performClick();
		click(form, R.id.tv_confirm);
		MyBookRecordActivity record = confirmed();
		await("the inside bookings", () -> shown(record.bookRecord_viewpager).contains("研发部|等待授权|"));
		// An inside booking has orderflag 1 and the department ids in place of the company.
		assertEquals("1|1|1|张伟|m|13800000001|研发部|1001|0|" + today() + "-000000", fields(order(0), "orderflag", "departid",
				"orderdepartid", "ordername", "ordersex", "ordertelno", "destination", "approver", "status", "ordertime"));
	}

	/** Logged in, the key sync ended, the guard screen opened from the main screen. */
	private static GuardActivity guard() {
		MainActivity main = loggedIn();
		await("the key sync", AppDriver::synced);
		click(main, R.id.ly_guard);
		return next(GuardActivity.class);
	}

	/** Fills the booking form with the time its picker offers (today), and submits it. */
	private static void book(Intent intent) {
		OutsideCustomerInfoActivity form = open(OutsideCustomerInfoActivity.class, intent);
		click(form, R.id.tv_right_times);
		dialog().findViewById(R.id.tv_left_confilm).performClick();
		click(form, R.id.tv_confirm);
	}

	/** Confirms the "submitted" dialog: the screen the app goes to. */
	private static MyBookRecordActivity confirmed() {
		// Each condition guards the next, so an earlier dialog without the positive button, or
		// none at all, keeps the wait going.
		await("the booking to be submitted", () -> dialog() != null && dialog().findViewById(R.id.positiveButton) != null
				&& dialog().isShowing());
		Dialog submitted = dialog();
		assertTrue(shown(submitted.getWindow().getDecorView()).contains("已经提交预约申请，请等待系统审核"));
		submitted.findViewById(R.id.positiveButton).performClick();
		return next(MyBookRecordActivity.class);
	}

	/** Today as yyyyMMdd, the day the time pickers offer (at 00:00). */
	private static String today() {
		// Uses the default time zone, so the expected day matches only if the app's picker uses
		// the same clock.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	private static JsonObject order(int i) {
		return Host.server().state().getAsJsonArray("orders").get(i).getAsJsonObject();
	}

	private static String fields(JsonObject o, String... keys) {
		StringBuilder s = new StringBuilder();
		for (String key : keys) {
			// The separator goes before every value but the first; a missing key throws
			// NullPointerException.
			s.append(s.length() == 0 ? "" : "|").append(o.get(key).getAsString());
		}
		return s.toString();
	}
}

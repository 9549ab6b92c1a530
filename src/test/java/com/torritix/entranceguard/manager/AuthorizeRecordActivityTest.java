package com.torritix.entranceguard.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.google.gson.JsonObject;
import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.MainActivity;
import com.torritix.entranceguard.view.ListViewPullDown;
import com.torritix.host.AppDriver;
import com.torritix.host.Host;
import com.torritix.parking.widget.timepicker.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11: the orders this user authorises in a month, inside and outside, another month, pull-to-refresh. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeRecordActivityTest extends AppDriver {
	private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
	/**
	 * Rewrites yyyyMMdd as yyyy-MM-dd, the form the rows show.
	 */
	private final String day = today.substring(0, 4) + "-" + today.substring(4, 6) + "-" + today.substring(6);
	/** A month of this year six months away from this one: its 0-based index and its 15th, yyyyMMdd. */
	private final int month = (Integer.parseInt(today.substring(4, 6)) + 5) % 12;
	/**
	 * Adding 1 makes the month 1-based: for month 3, (3+5)%12 is index 8 and other falls on the
	 * 15th of month 09; for month 7 the index wraps to 0, January.
	 */
	private final String other = today.substring(0, 4) + String.format("%02d", month + 1) + "15";

	@Test
	public void showsTheMonthsOrdersInsideAndOutsideAnotherMonthAndNewOnes() {
		// The 1003 order belongs to another approver and must not show, and the order in the other
		// month only shows after the picker selects that month.
		order("1", "1001", "陈静", "研发部", today + "-100000", "0");
		order("1", "1001", "赵磊", "研发部", today + "-143000", "1");
		order("2", "1001", "孙丽", "托里科技有限公司", today + "-090000", "3");
		order("1", "1003", "周敏", "行政部", today + "-110000", "0");
		order("1", "1001", "吴刚", "研发部", other + "-093000", "3");
		AuthorizeRecordActivity records = opened();
		View inside = records.viewList.get(0);
		View outside = records.viewList.get(1);
		// Status 1 counts as passed and 3 as not passed; status 0 counts in neither, hence "1 0".
		shows(inside, "1 0", "陈静 研发部 未授权 " + day + " 10:00", "赵磊 研发部 已授权 " + day + " 14:30");

		order("1", "1001", "郑洁", "研发部", today + "-160000", "0");
		// The pull reloads the page, so the order added above appears after the others.
		pull(inside.findViewById(R.id.listview_authorizerecord));
		shows(inside, "1 0", "陈静 研发部 未授权 " + day + " 10:00", "赵磊 研发部 已授权 " + day + " 14:30",
				"郑洁 研发部 未授权 " + day + " 16:00");

		click(records, R.id.tv_right);
		shows(outside, "0 1", "孙丽 托里科技有限公司 未通过授权 " + day + " 09:00");

		// Picks this year and the other month, so the pages load that month's orders.
		pickMonth(records, Integer.parseInt(today.substring(0, 4)) - 2012, month);
		await("the empty view", () -> outside.findViewById(R.id.tv_no_info).getVisibility() == View.VISIBLE);
		assertEquals("本月没有外部授权记录", text(outside, R.id.tv_no_info));
		assertEquals(0, wrapped(outside).getCount());
		// Back on the inside page, the picked month applies there too.
		click(records, R.id.tv_left);
		shows(inside, "0 1", "吴刚 研发部 未通过授权 " + other.substring(0, 4) + "-" + other.substring(4, 6) + "-15 09:30");
	}

	@Test
	public void reopenedAfterTheOutsideTabThePickerReloadsTheInsidePage() {
		// The fixed June 2020 date gives wheel indices 8 (2020 minus 2012) and 5 (June, 0-based).
		order("1", "1001", "吴刚", "研发部", "20200615-093000", "3");
		MainActivity main = loggedInAndSynced();
		click(main, R.id.ry_authorizationrecords);
		AuthorizeRecordActivity first = next(AuthorizeRecordActivity.class);
		// The outside tab is shown in a first screen that is then left, so the reopened screen
		// starts after it.
		click(first, R.id.tv_right);
		await("the outside page", () -> first.viewList.get(1).findViewById(R.id.tv_no_info).getVisibility() == View.VISIBLE);
		click(first, R.id.back_image);
		click(main, R.id.ry_authorizationrecords);
		AuthorizeRecordActivity records = next(AuthorizeRecordActivity.class);
		await("the inside page", () -> records.viewList.get(0).findViewById(R.id.tv_no_info).getVisibility() == View.VISIBLE);
		pickMonth(records, 8, 5);
		shows(records.viewList.get(0), "0 1", "吴刚 研发部 未通过授权 2020-06-15 09:30");
	}

	@Test
	public void staffWithoutPermissionIsTold() {
		Host.server().state().getAsJsonArray("staff").get(0).getAsJsonObject().addProperty("jobtitle", "1");
		opened();
		await("the refusal", () -> "无查询权限".equals(toast()));
	}

	private AuthorizeRecordActivity opened() {
		MainActivity main = loggedInAndSynced();
		click(main, R.id.btn_left);
		click(main, R.id.ry_authorizationrecords);
		return next(AuthorizeRecordActivity.class);
	}

	private void order(String flag, String approver, String name, String destination, String time, String status) {
		JsonObject o = new JsonObject();
		// The id is one past the current count, so ids stay unique as long as orders are only
		// added.
		o.addProperty("orderid", String.valueOf(Host.server().state().getAsJsonArray("orders").size() + 1));
		o.addProperty("orderflag", flag);
		o.addProperty("booker", "1002");
		o.addProperty("approver", approver);
		o.addProperty("ordername", name);
		o.addProperty("destination", destination);
		o.addProperty("ordertime", time);
		o.addProperty("status", status);
		Host.server().state().getAsJsonArray("orders").add(o);
	}

	/** Waits until the page lists the rows, then checks its passed and not-passed counts. */
	private static void shows(View page, String counts, String... rows) {
		List<String> expected = Arrays.asList(rows);
		await("the month's orders", () -> expected.equals(rows(page)));
		assertEquals(View.GONE, page.findViewById(R.id.tv_no_info).getVisibility());
		assertEquals(counts, text(page, R.id.tv_times_a) + " " + text(page, R.id.tv_times_b));
	}

	private static List<String> rows(View page) {
		ListViewPullDown list = page.findViewById(R.id.listview_authorizerecord);
		ListAdapter adapter = wrapped(page);
		List<String> rows = new ArrayList<>();
		try {
			// The list counts one view more than the orders, so the loop stops one short.
			for (int i = 0; i < list.getCount() - 1; i++) {
				View row = adapter.getView(i, null, list);
				rows.add(text(row, R.id.name) + " " + text(row, R.id.company_name) + " " + text(row, R.id.status) + " "
						+ text(row, R.id.date) + " " + text(row, R.id.time));
			}
		} catch (IndexOutOfBoundsException stillLoading) {
			// getView can run past the adapter while the data is still changing; null makes await
			// try again.
			return null;
		}
		// The rows count only if the adapter agrees with the list, otherwise null keeps the wait
		// going.
		return adapter.getCount() == list.getCount() - 1 ? rows : null;
	}

	private static ListAdapter wrapped(View page) {
		ListViewPullDown list = page.findViewById(R.id.listview_authorizerecord);
		// The list's adapter wraps the orders adapter, which is the one returned here.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Opens the month picker from the title bar, turns the year and month wheels and confirms. */
	private static void pickMonth(AuthorizeRecordActivity records, int year, int month) {
		click(records, R.id.right_info);
		View picker = dialog().getWindow().getDecorView();
		((WheelView) picker.findViewById(R.id.wheel_year)).setCurrentItem(year);
		((WheelView) picker.findViewById(R.id.wheel_month)).setCurrentItem(month);
		picker.findViewById(R.id.tv_left_confilm).performClick();
		// Idling the main looper runs the reload that the confirm posts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

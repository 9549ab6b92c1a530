package com.zalrera.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.MainActivity;
import com.torritix.entranceguard.entranceguard.AuthorizeEntranceActivity;
import com.torritix.entranceguard.entranceguard.InsideInfoActivity;
import com.torritix.host.AppDriver;
import com.torritix.host.Host;
import com.torritix.host.card.SimulatedCaSim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 12: a visitor's booking pushed to its approver, approved or refused; the booker hears of it. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeConfirmActicityTest extends AppDriver {
	/** How many of the pushes this test has opened. */
	private int opened;

	@Test
	public void approvesABookingAndTheBookerMayUpdateTheKeys() {
		// The holder books a visit to his own department and approves it himself, so the
		// approver's push arrives on this same phone.
		AuthorizeConfirmActicity confirm = booked();
		String shown = shown(confirm.getWindow().getDecorView());
		// The booking's fields show in screen order, each label followed by its value.
		assertTrue(shown, shown.contains("姓名|张伟|性别|男|电话|13800000001|公司|研发部|"));
		click(confirm, R.id.btn_auth_confirm);
		await("the approval", () -> "授权成功".equals(toast()) && confirm.isFinishing());
		// The server keeps status "1" for an approved order and "3" for a refused one.
		assertEquals("1", order().get("status").getAsString());
		// The booker is told of the approval by a push of type "0"; opening it leads to the
		// entrance screen.
		assertEquals("0", openPush());
		next(AuthorizeEntranceActivity.class);
	}

	@Test
	public void refusesABookingAndTheBookerIsTold() {
		AuthorizeConfirmActicity confirm = booked();
		click(confirm, R.id.right_info);
		await("the refusal", () -> "拒绝成功".equals(toast()) && confirm.isFinishing());
		assertEquals("3", order().get("status").getAsString());
		// A refusal reaches the booker as a push of type "3", and opening it shows the toast
		// below.
		assertEquals("3", openPush());
		assertEquals("授权被拒绝", toast());
	}

	@Test
	public void aBookingWithoutTheVisitorsSexIsADataError() {
		// The order is put straight into the server's state, so no push is sent and the screen is
		// opened by its order id.
		loggedInAndSynced();
		JsonObject o = new JsonObject();
		o.addProperty("orderid", "1");
		o.addProperty("orderflag", "2");
		o.addProperty("companyid", "1");
		o.addProperty("destination", "托里科技有限公司");
		o.addProperty("ordername", "陈明");
		o.addProperty("ordertelno", "13900000000");
		o.addProperty("ordertime", "20261213-100000");
		o.addProperty("booker", "1001");
		// Booker and approver are the same user, as in booked().
		o.addProperty("approver", "1001");
		o.addProperty("status", "0");
		Host.server().state().getAsJsonArray("orders").add(o);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorizeConfirmActicity.class);
		open(AuthorizeConfirmActicity.class, intent.putExtra("orderid", "1"));
		// The error must also close the waiting dialog.
		await("the data error", () -> "服务器数据出错".equals(toast()) && !dialog().isShowing());
	}

	/**
	 * Logged in with a card whose door table was set up before (so the login binds the push alias),
	 * the holder requests a visit to his own department, whose approver he is: the push (counted on the
	 * main screen's badge) opened.
	 */
	private AuthorizeConfirmActicity booked() {
		// All zeros, unlike the blank card's all FF, mark the door table as set up with a swipe
		// count of 0; the login then binds the push alias.
		card.sections[0] = new byte[128];
		MainActivity main = loggedIn();
		HashMap<String, String> department = new HashMap<>();
		department.put("todepartid", "1");
		department.put("todepartname", "研发部");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsideInfoActivity.class);
		click(open(InsideInfoActivity.class, intent.putExtra("departmentHM", department)), R.id.tv_confirm);
		TextView badge = main.findViewById(R.id.manager_notify_hint);
		// The badge counts the one booking that waits for this approver.
		await("the badge", () -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
		// The approver's push has type "1".
		assertEquals("1", openPush());
		AuthorizeConfirmActicity confirm = next(AuthorizeConfirmActicity.class);
		await("the booking to show", () -> shown(confirm.getWindow().getDecorView()).contains("张伟"));
		return confirm;
	}

	/** Waits for the next push notification and opens it, as the user would; its type. */
	private String openPush() {
		await("a push", () -> pushes().size() > opened);
		// opened only grows, so each push is opened once, in the order it arrived.
		String extra = pushes().get(opened++).getStringExtra(JPushInterface.EXTRA_EXTRA);
		// The push is opened as delivered to the card id.
		JPushInterface.deliver(RuntimeEnvironment.getApplication(), SimulatedCaSim.CARD_ID,
				JPushInterface.ACTION_NOTIFICATION_OPENED, extra);
		// Lets the app handle the opened push before the caller looks for the next screen.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			return new JSONObject(extra).getString("type");
		} catch (JSONException e) {
			// An extra that is not JSON fails the test.
			throw new AssertionError(e);
		}
	}

	/** The push notifications the phone got (the server stand-in delivers them under JPushInterface's lock). */
	private static List<Intent> pushes() {
		List<Intent> pushes = new ArrayList<>();
		synchronized (JPushInterface.class) {
			for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				// Only received pushes are counted, so the indexes that opened counts stay in
				// step.
				if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(sent.getAction())) {
					pushes.add(sent);
				}
			}
		}
		return pushes;
	}

	private static JsonObject order() {
		JsonArray orders = Host.server().state().getAsJsonArray("orders");
		// The newest order is the last one in the server's list.
		return orders.get(orders.size() - 1).getAsJsonObject();
	}
}

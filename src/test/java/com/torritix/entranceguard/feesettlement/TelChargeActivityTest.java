package com.torritix.entranceguard.feesettlement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.MainActivity;
import com.torritix.entranceguard.util.MobileSecurePayer;
import com.torritix.entranceguard.util.TelNumUtil;
import com.torritix.host.AppDriver;
import com.torritix.host.Host;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 13: phone bills (this month's bill, pay, history, customer-service call). */
@RunWith(RobolectricTestRunner.class)
public class TelChargeActivityTest extends AppDriver {
	@After
	public void unpaid() {
		MobileSecurePayer.setAnswerPaid(false);
	}

	private static JsonObject bill(int i) {
		return Host.server().state().getAsJsonArray("bills").get(i).getAsJsonObject();
	}

	@Test
	public void showsPaysAndDialsThePhoneBill() {
		// Entry 0 of getLastSixMonth is the month the screen shows as current, and entry 1 the
		// month before; bill 1 becomes the 66.50 bill of the current month.
		List<String> months = TelNumUtil.getLastSixMonth();
		bill(0).addProperty("yearmon", months.get(1));
		bill(1).addProperty("yearmon", months.get(0));
		MainActivity main = loggedIn();
		click(main, R.id.ly_telSettlement);
		TelChargeActivity tel = next(TelChargeActivity.class);
		View page = tel.findViewById(R.id.ll_have_bill);
		await("this month's bill", () -> "66.50".equals(text(tel, R.id.tv_money_last)));
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals("13800000001", text(tel, R.id.tv_telnum));
		// Takes the month from yyyyMM with the leading zero dropped by parseInt: "05" gives 5,
		// then the month character.
		String month = Integer.parseInt(months.get(0).substring(4)) + "月";
		assertEquals(month + "份", text(tel, R.id.tv_time_month));
		assertEquals(month, text(tel, R.id.tv_month_n6));
		// The sum drops the trailing zero shown in the bill amount: 66.50 becomes 66.5.
		assertEquals("66.5", text(tel, R.id.tv_sum_amount));

		click(tel, R.id.btn_pay);
		await("the payment to be refused", () -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_content) != null);
		assertEquals("交易取消", text(dialog().getWindow().getDecorView(), R.id.tv_content));
		// The refused payment leaves the bill's status at "0".
		assertEquals("0", bill(1).get("status").getAsString());

		dialog().dismiss();
		MobileSecurePayer.setAnswerPaid(true);
		click(tel, R.id.btn_pay);
		await("the bill to be paid", () -> "1".equals(bill(1).get("status").getAsString()));
		// Once the only unpaid bill is paid, the screen switches to its no-bill view.
		await("the unpaid bill to go", () -> tel.findViewById(R.id.ll_no_bill).getVisibility() == View.VISIBLE);

		click(tel, R.id.tv_right);
		await("this month's details", () -> "66.5".equals(text(tel, R.id.tv_monSumPrice)));
		click(tel, R.id.iv_month_n5);
		// Tapping the fifth month's icon shows the previous month's total, the 58.0 bill.
		await("last month's details", () -> "58.0".equals(text(tel, R.id.tv_monSumPrice)));
		assertEquals("手机号码：13800000001", text(tel, R.id.tv_phoneNum));

		// Clears the recorded dialogs, so dialog() below returns the call confirmation and not an
		// earlier one.
		ShadowDialog.reset();
		click(tel, R.id.tv_telephone2);
		Dialog call = dialog();
		call.findViewById(R.id.positiveButton).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:12345678", dial.getDataString());
	}

	/** Of three unpaid bills, the latest two months are shown and paid; the first bill's button leaves it out. */
	@Test
	public void ofThreeUnpaidBillsPaysTheLatestTwoOrOne() {
		// deepCopy keeps the September bill from sharing its JSON with bill 1.
		JsonObject september = bill(1).deepCopy();
		september.addProperty("billid", 3);
		september.addProperty("yearmon", "201709");
		Host.server().state().getAsJsonArray("bills").add(september);
		bill(0).addProperty("yearmon", "201710");
		bill(0).addProperty("status", "0");
		bill(1).addProperty("yearmon", "201711");
		click(loggedIn(), R.id.ly_telSettlement);
		TelChargeActivity tel = next(TelChargeActivity.class);
		// Only the latest two months are summed: 58.00 plus 66.50 is 124.5, and September is left
		// out.
		await("the unpaid bills", () -> "124.5".equals(text(tel, R.id.tv_sum_amount)));
		assertEquals("10月份 58.00 11月份 66.50", text(tel, R.id.tv_time_month) + " " + text(tel, R.id.tv_money_last) + " "
				+ text(tel, R.id.tv_time_month2) + " " + text(tel, R.id.tv_money_last2));

		// Clearing the October button leaves November alone: 66.5.
		click(tel, R.id.iv_radiobtn2);
		assertEquals("66.5", text(tel, R.id.tv_sum_amount));
		assertEquals(false, tel.findViewById(R.id.iv_radiobtn).isSelected());
		MobileSecurePayer.setAnswerPaid(true);
		click(tel, R.id.btn_pay);
		await("the November bill to be paid", () -> "1".equals(bill(1).get("status").getAsString()));
		// October and September both stay unpaid.
		assertEquals("0 0", bill(0).get("status").getAsString() + " " + september.get("status").getAsString());
	}

	@Test
	public void withoutBillsShowsTheNumberAndNoPayment() {
		// Index 1 is removed before index 0, so the second removal is not shifted.
		Host.server().state().getAsJsonArray("bills").remove(1);
		Host.server().state().getAsJsonArray("bills").remove(0);
		click(loggedIn(), R.id.ly_telSettlement);
		TelChargeActivity tel = next(TelChargeActivity.class);
		await("the no-bill answer", () -> ShadowToast.showedToast("没有账单数据"));
		assertEquals("13800000001", text(tel, R.id.tv_telnum));
		assertEquals(View.VISIBLE, tel.findViewById(R.id.ll_no_bill).getVisibility());
		// With no bill, the pay button is disabled.
		assertEquals(false, tel.findViewById(R.id.btn_pay).isEnabled());
	}
}

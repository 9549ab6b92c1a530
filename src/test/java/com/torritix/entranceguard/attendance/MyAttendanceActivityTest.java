/*
 * Drives the attendance screens under Robolectric against the server state of Host.server() and
 * compares what they render with what that state holds. Tests add records to the state before the
 * screens load them; held, counts and name compute the expected rows, counters and names from the
 * same state. The static helpers are shared with DepartmentAttendanceActivityTest. pick and
 * pickAsOpened go through the title bar's date picker dialog and run the main looper so the new
 * week loads.
 */
package com.torritix.entranceguard.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torritix.ca_entranceguard.R;
import com.torritix.host.AppDriver;
import com.torritix.host.Host;
import com.torritix.parking.widget.timepicker.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 6, my attendance for a week (on each of its screens), and job 7 on its department tab. */
@RunWith(RobolectricTestRunner.class)
public class MyAttendanceActivityTest extends AppDriver {
	/**
	 * Words shown for status 0 to 4; a record's status is used as the index.
	 */
	static final String[] STATUS = { "正常", "迟到", "早退", "未签到", "未签退" };

	@Test
	public void showsTheWeekThenAnotherWeekOrNone() {
		click(loggedInAndSynced(), R.id.ly_Attendance);
		MyAttendanceActivity attendance = next(MyAttendanceActivity.class);
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Dates are yyyyMMdd strings, so string order is date order and today must fall inside the
		// opening week.
		assertTrue(attendance.starttime.compareTo(today) <= 0 && today.compareTo(attendance.finaltime) <= 0);
		showsHeld(attendance, attendance.findViewById(R.id.listview_personal), "1001", attendance.starttime, attendance.finaltime);

		// Of these four records only 20200608 and 20200612 lie in the week picked next, 20200607
		// to 20200613; the other two test its edges.
		addRecord("1001", "20200606", "2", "08:50-17:00");
		addRecord("1001", "20200608", "1", "09:20-18:00");
		addRecord("1001", "20200612", "4", "08:50-");
		addRecord("1001", "20200614", "3", "-18:00");
		// Wheel indexes year 8, month 5, day 9 give the week 20200607 to 20200613.
		pick(attendance, 8, 5, 9);
		assertEquals("2020年6月考勤记录", ((TextView) attendance.findViewById(R.id.time)).getText().toString());
		showsHeld(attendance, attendance.findViewById(R.id.listview_personal), "1001", "20200607", "20200613");

		// Year index 7 gives a week without records: the empty view, the toast and a hidden data
		// view.
		pick(attendance, 7, 5, 9);
		await("the empty view", () -> attendance.findViewById(R.id.no_date_ll).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, attendance.findViewById(R.id.data_ll).getVisibility());
		assertEquals("无迟到早退等", toast());

		// Picking the first week again brings its records back.
		pick(attendance, 8, 5, 9);
		showsHeld(attendance, attendance.findViewById(R.id.listview_personal), "1001", "20200607", "20200613");
	}

	@Test
	public void managerSeesTheDepartmentsPeopleAndOnePerson() {
		addRecord("1002", lastSaturday(), "1", "09:30-18:00");
		click(loggedInAndSynced(), R.id.ly_Attendance);
		MyAttendanceActivity attendance = next(MyAttendanceActivity.class);
		// tv_right switches to the department tab.
		click(attendance, R.id.tv_right);
		ExpandableListView departments = attendance.findViewById(R.id.expandablelv);
		showsDepartmentThenPerson(departments, () -> attendance.starttime, () -> attendance.finaltime);
	}

	@Test
	public void staffBelowManagerGetsNoDepartmentTab() {
		// Changes the jobtitle of the first staff entry to "1"; with it the department tab stays
		// empty.
		Host.server().state().getAsJsonArray("staff").get(0).getAsJsonObject().addProperty("jobtitle", "1");
		click(loggedInAndSynced(), R.id.ly_Attendance);
		MyAttendanceActivity attendance = next(MyAttendanceActivity.class);
		click(attendance, R.id.tv_right);
		assertEquals(View.VISIBLE, attendance.findViewById(R.id.no_date_ll2).getVisibility());
		assertEquals(View.GONE, attendance.findViewById(R.id.data_ll2).getVisibility());
		assertEquals(0, ((ExpandableListView) attendance.findViewById(R.id.expandablelv)).getCount());
	}

	/** The personal page shows this week, a department last week, and back on the personal page this week again, also from the picker. */
	@Test
	public void personalPageKeepsThisWeekAfterADepartmentsLastWeek() {
		// Records this week and last week let the test tell which week each page loads.
		String[] thisWeek = week(0), lastWeek = week(1);
		addRecord("1001", thisWeek[0], "1", "09:20-18:00");
		addRecord("1001", lastWeek[1], "2", "08:50-17:00");
		addRecord("1002", lastWeek[1], "1", "09:30-18:00");
		click(loggedInAndSynced(), R.id.ly_Attendance);
		MyAttendanceActivity attendance = next(MyAttendanceActivity.class);
		assertEquals(thisWeek[0] + "-" + thisWeek[1], attendance.starttime + "-" + attendance.finaltime);
		ListView personal = attendance.findViewById(R.id.listview_personal);
		showsHeld(attendance, personal, "1001", thisWeek[0], thisWeek[1]);

		// The department tab opens on last week.
		click(attendance, R.id.tv_right);
		ExpandableListView departments = attendance.findViewById(R.id.expandablelv);
		await("the departments", () -> departments.getCount() == 3);
		departments.performItemClick(null, 0, 0);
		await("the department's people", () -> departments.getCount() > 3);
		assertEquals(lastWeek[0] + "-" + lastWeek[1], attendance.starttime + "-" + attendance.finaltime);

		// Back on the personal tab the range returns to this week and the personal list reloads
		// it.
		click(attendance, R.id.tv_left);
		assertEquals(thisWeek[0] + "-" + thisWeek[1], attendance.starttime + "-" + attendance.finaltime);
		showsHeld(attendance, personal, "1001", thisWeek[0], thisWeek[1]);
		pickAsOpened(attendance);
		assertEquals(thisWeek[0] + "-" + thisWeek[1], attendance.starttime + "-" + attendance.finaltime);
	}

	/** The attendance screen with tabs, its department tab and a department's details: each starts on this week, as does its picker. */
	@Test
	public void tabbedScreenAndDepartmentDetailsStartOnThisWeek() {
		String[] thisWeek = week(0);
		loggedInAndSynced();
		AttendanceActivity attendance = open(AttendanceActivity.class);
		assertEquals(thisWeek[0] + "-" + thisWeek[1], attendance.starttime + "-" + attendance.finaltime);
		pickAsOpened(attendance);
		assertEquals(thisWeek[0] + "-" + thisWeek[1], attendance.starttime + "-" + attendance.finaltime);

		// The department list of the tabbed screen opens DepartmentDetails on a click.
		click(attendance, R.id.tv_tab_right);
		ListView departments = attendance.findViewById(R.id.listview_depart);
		await("the departments", () -> departments.getCount() == 3);
		shadowOf(departments).performItemClick(0);
		DepartmentDetails details = next(DepartmentDetails.class);
		assertEquals(thisWeek[0] + "-" + thisWeek[1], details.starttime + "-" + details.finaltime);
		pickAsOpened(details);
		assertEquals(thisWeek[0] + "-" + thisWeek[1], details.starttime + "-" + details.finaltime);
	}

	/** The week screen shows a reply that came while it was away, opens its picker on this week, and a second such screen leaves its list alone. */
	@Test
	public void weekScreenShowsALateReplyAndKeepsItsOwnList() {
		String[] thisWeek = week(0);
		addRecord("1001", thisWeek[0], "1", "09:20-18:00");
		loggedInAndSynced();
		ActivityController<MyAttendanceActivity1> controller;
		// The stand-in answers under its lock, so holding it keeps the reply back until the screen has stopped.
		synchronized (Host.server()) {
			controller = Robolectric.buildActivity(MyAttendanceActivity1.class).setup();
			controller.pause().saveInstanceState(new Bundle()).stop();
		}
		// Still stopped, the screen must already hold the reply's records.
		MyAttendanceActivity1 first = controller.get();
		assertEquals(thisWeek[0] + "-" + thisWeek[1], first.starttime + "-" + first.finaltime);
		showsHeld(first, first.findViewById(R.id.listview_personal), "1001", thisWeek[0], thisWeek[1]);
		// Resumed, its picker must open on this week.
		controller.restart().resume();
		pickAsOpened(first);
		assertEquals(thisWeek[0] + "-" + thisWeek[1], first.starttime + "-" + first.finaltime);

		// A second screen of the same kind loads the same week.
		MyAttendanceActivity1 second = open(MyAttendanceActivity1.class);
		showsHeld(second, second.findViewById(R.id.listview_personal), "1001", thisWeek[0], thisWeek[1]);
		addRecord("1001", "20200608", "1", "09:20-18:00");
		// Only the first screen is moved to 20200607 to 20200613.
		pick(first, 8, 5, 9);
		showsHeld(first, first.findViewById(R.id.listview_personal), "1001", "20200607", "20200613");
	}

	/** A person's tabs: the picker opens on this week, and the week's late records show. */
	@Test
	public void personsTabsPickerLoadsThisWeek() {
		String[] thisWeek = week(0);
		addRecord("1001", thisWeek[0], "1", "09:20-18:00");
		loggedInAndSynced();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonaAttendanceActivity.class);
		// The person screen is given attendance number 0 and four empty lists; its rows come from
		// the picker's reload.
		intent.putExtra("attendanceNumber", 0);
		for (String list : new String[] { "list_late", "list_leave_early", "list_no_sign", "list_sign_off" }) {
			intent.putExtra(list, new ArrayList<HashMap<String, String>>());
		}
		PersonaAttendanceActivity person = open(PersonaAttendanceActivity.class, intent);
		pickAsOpened(person);
		// Status "1" records of the week are the ones the list must show.
		long late = held("1001", thisWeek[0], thisWeek[1]).stream().filter(r -> "1".equals(r.get("status").getAsString())).count();
		ListView list = person.findViewById(R.id.listview_personal_attendance);
		await("the week's late records", () -> list.getAdapter().getCount() == late);
	}

	/** Expands the first department (研发部), checks each person's counts, then opens the first person. */
	static void showsDepartmentThenPerson(ExpandableListView departments, Supplier<String> from, Supplier<String> to) {
		// Expects three departments, the first named 研发部. Of staff 1001 and 1002, those with
		// records in the range are expected, in that order.
		await("the departments", () -> departments.getCount() == 3);
		assertEquals("研发部", ((TextView) departments.getExpandableListAdapter().getGroupView(0, false, null, departments)
				.findViewById(R.id.exp_name)).getText().toString());
		departments.performItemClick(null, 0, 0);
		List<String> people = new ArrayList<>();
		for (String staffid : new String[] { "1001", "1002" }) {
			if (!held(staffid, from.get(), to.get()).isEmpty()) {
				people.add(staffid);
			}
		}
		assertTrue(people.size() > 0);
		// Three headers, one child row before the people, then one row per person; so child i + 1
		// is person i.
		await("the department's people", () -> departments.getCount() == 3 + 1 + people.size());
		for (int i = 0; i < people.size(); i++) {
			View row = departments.getExpandableListAdapter().getChildView(0, i + 1, false, null, departments);
			assertEquals(name(people.get(i)) + " " + counts(held(people.get(i), from.get(), to.get())),
					text(row, R.id.tv_name) + " " + text(row, R.id.tv_late) + " " + text(row, R.id.tv_leave_early) + " "
							+ text(row, R.id.tv_no_sign) + " " + text(row, R.id.tv_no_sign_off));
		}
		// With the first group open, flat position 0 is its header, 1 the child row before the
		// people and 2 the first person.
		departments.performItemClick(null, 2, 0);
		DepartmentPersonAttend person = next(DepartmentPersonAttend.class);
		assertEquals(name(people.get(0)), ((TextView) person.findViewById(R.id.title)).getText().toString());
		// For 20200607 the title reads "06月07日这周考勤记录": month and day keep their leading zeros.
		assertEquals(from.get().substring(4, 6) + "月" + from.get().substring(6) + "日这周考勤记录",
				((TextView) person.findViewById(R.id.tv_thisweek)).getText().toString());
		showsHeld(person, person.findViewById(R.id.listview_personal), people.get(0), from.get(), to.get());
	}

	/** The list shows the server's records of the staff member in the week, and the counts match. */
	static void showsHeld(Activity screen, ListView list, String staffid, String from, String to) {
		// Each record becomes "yyyy-MM-dd time status", in the order the server holds them;
		// 20200608, "09:20-18:00" and status 1 give "2020-06-08 09:20-18:00 迟到".
		List<JsonObject> held = held(staffid, from, to);
		List<String> expected = new ArrayList<>();
		for (JsonObject record : held) {
			String date = record.get("date").getAsString();
			expected.add(date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6) + " "
					+ record.get("time").getAsString() + " " + STATUS[record.get("status").getAsInt()]);
		}
		await("the week's records", () -> expected.equals(rows(list)));
		// The four counters must equal the status counts of the same records.
		assertEquals(counts(held), count(screen, R.id.tv_late) + " " + count(screen, R.id.tv_leave_early) + " "
				+ count(screen, R.id.tv_no_sign) + " " + count(screen, R.id.tv_no_sign_off));
	}

	/** The server's attendance records of the staff member between the two days. */
	static List<JsonObject> held(String staffid, String from, String to) {
		// Both ends are included; yyyyMMdd strings compare in date order.
		List<JsonObject> held = new ArrayList<>();
		for (JsonElement e : Host.server().state().getAsJsonArray("attendance")) {
			JsonObject record = e.getAsJsonObject();
			String date = record.get("date").getAsString();
			if (staffid.equals(record.get("staffid").getAsString()) && date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
				held.add(record);
			}
		}
		return held;
	}

	static String name(String staffid) {
		for (JsonElement staff : Host.server().state().getAsJsonArray("staff")) {
			if (staffid.equals(staff.getAsJsonObject().get("staffid").getAsString())) {
				return staff.getAsJsonObject().get("staffname").getAsString();
			}
		}
		// Unknown staff ids give null.
		return null;
	}

	static void addRecord(String staffid, String date, String status, String time) {
		JsonObject record = new JsonObject();
		record.addProperty("staffid", staffid);
		record.addProperty("date", date);
		record.addProperty("status", status);
		record.addProperty("time", time);
		// The record is added to the server state, so it shows only in a reply that is built after
		// this call.
		Host.server().state().getAsJsonArray("attendance").add(record);
	}

	/** The Saturday that ends last week, which both screens' departments show by default. */
	static String lastSaturday() {
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7; on a Wednesday (4) going back 4 days lands
		// on the Saturday before this week, and on a Saturday it lands a week back.
		c.add(Calendar.DATE, -c.get(Calendar.DAY_OF_WEEK));
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	/** The week the given number of weeks back, Sunday to Saturday. */
	static String[] week(int back) {
		Calendar c = Calendar.getInstance();
		// 1 - DAY_OF_WEEK reaches this week's Sunday (Wednesday: -3 days); each week back
		// subtracts 7 more.
		c.add(Calendar.DATE, 1 - c.get(Calendar.DAY_OF_WEEK) - 7 * back);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String sunday = format.format(c.getTime());
		c.add(Calendar.DATE, 6);
		return new String[] { sunday, format.format(c.getTime()) };
	}

	/** Opens the date picker from the title bar and confirms it as it opened. */
	static void pickAsOpened(Activity screen) {
		click(screen, R.id.right_info);
		dialog().getWindow().getDecorView().findViewById(R.id.tv_left_confilm).performClick();
		// Runs the work the confirmation posted, so the new week's request is sent.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Opens the date picker from the title bar, turns the wheels to the given places and confirms. */
	static void pick(Activity screen, int year, int month, int day) {
		click(screen, R.id.right_info);
		View picker = dialog().getWindow().getDecorView();
		((WheelView) picker.findViewById(R.id.wheel_year)).setCurrentItem(year);
		((WheelView) picker.findViewById(R.id.wheel_month)).setCurrentItem(month);
		((WheelView) picker.findViewById(R.id.wheel_day)).setCurrentItem(day);
		// setCurrentItem selects the wheels without scrolling and tells their listeners only when
		// an index changes.
		picker.findViewById(R.id.tv_left_confilm).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String counts(List<JsonObject> records) {
		// Counts status 0 to 4 but returns only late, leaving early, not signed in and not signed
		// out; a status outside 0 to 4 throws.
		int[] n = new int[5];
		for (JsonObject record : records) {
			n[record.get("status").getAsInt()]++;
		}
		return n[1] + " " + n[2] + " " + n[3] + " " + n[4];
	}

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		// A list whose adapter changes while it is read throws, and the method returns null so the
		// await condition stays false.
		try {
			for (int i = 0; i < list.getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				rows.add(text(row, R.id.tv_date) + " " + text(row, R.id.tv_time) + " " + text(row, R.id.tv_situation));
			}
		} catch (IndexOutOfBoundsException stillLoading) {
			return null;
		}
		// Rows count only once the adapter and the list agree on the count.
		return list.getAdapter().getCount() == list.getCount() ? rows : null;
	}

	static String count(Activity screen, int id) {
		// Each counter view holds its number in tx_a2.
		return text(screen.findViewById(id), R.id.tx_a2);
	}
}

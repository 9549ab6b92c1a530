/*
 * Opens the company attendance screen from a logged-in main screen and checks its expandable
 * department list with the shared helpers of MyAttendanceActivityTest. Those helpers read the
 * expected records from the server state. Departments start on last week, and a reopened screen
 * starts there again even after the picker moved the previous screen to this week. A department
 * with no records answers with a toast and stays closed.
 */
package com.torritix.entranceguard.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ExpandableListView;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.MainActivity;
import com.torritix.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7 from the main screen's company attendance: departments, a department's people, one person. */
@RunWith(RobolectricTestRunner.class)
public class DepartmentAttendanceActivityTest extends AppDriver {
	@Test
	public void showsTheDepartmentsPeopleAndOnePerson() {
		// A record on last Saturday puts staff 1002 in the default week, so the first department
		// has a person to show.
		MyAttendanceActivityTest.addRecord("1002", MyAttendanceActivityTest.lastSaturday(), "2", "08:55-16:40");
		click(loggedInAndSynced(), R.id.ly_companyAttendance);
		DepartmentAttendanceActivity attendance = next(DepartmentAttendanceActivity.class);
		MyAttendanceActivityTest.showsDepartmentThenPerson(attendance.findViewById(R.id.expandablelv),
				() -> attendance.starttime, () -> attendance.finaltime);
	}

	/** A department opens on last week, Sunday to Saturday; the picker opens on this week; a reopened screen starts on last week again. */
	@Test
	public void departmentsOpenOnLastWeekAgainOnAReopenedScreen() {
		String[] thisWeek = MyAttendanceActivityTest.week(0), lastWeek = MyAttendanceActivityTest.week(1);
		MyAttendanceActivityTest.addRecord("1002", lastWeek[1], "2", "08:55-16:40");
		MainActivity main = loggedInAndSynced();
		click(main, R.id.ly_companyAttendance);
		DepartmentAttendanceActivity attendance = next(DepartmentAttendanceActivity.class);
		ExpandableListView departments = attendance.findViewById(R.id.expandablelv);
		await("the departments", () -> departments.getCount() == 3);
		// With no group open, flat position 0 is the first department's header; clicking it loads
		// and expands it.
		departments.performItemClick(null, 0, 0);
		await("the department's people", () -> departments.getCount() > 3);
		assertEquals(lastWeek[0] + "-" + lastWeek[1], attendance.starttime + "-" + attendance.finaltime);
		// Confirming the picker unchanged moves the screen to this week, not to last week.
		MyAttendanceActivityTest.pickAsOpened(attendance);
		assertEquals(thisWeek[0] + "-" + thisWeek[1], attendance.starttime + "-" + attendance.finaltime);
		attendance.finish();

		click(main, R.id.ly_companyAttendance);
		DepartmentAttendanceActivity again = next(DepartmentAttendanceActivity.class);
		ExpandableListView departmentsAgain = again.findViewById(R.id.expandablelv);
		await("the departments", () -> departmentsAgain.getCount() == 3);
		departmentsAgain.performItemClick(null, 0, 0);
		// Checked before the people arrive: the range is last week as soon as the click is
		// handled.
		assertEquals(lastWeek[0] + "-" + lastWeek[1], again.starttime + "-" + again.finaltime);
		await("the department's people", () -> departmentsAgain.getCount() > 3);
	}

	@Test
	public void departmentWithoutRecordsSaysSoAndStaysClosed() {
		click(loggedInAndSynced(), R.id.ly_companyAttendance);
		DepartmentAttendanceActivity attendance = next(DepartmentAttendanceActivity.class);
		ExpandableListView departments = attendance.findViewById(R.id.expandablelv);
		await("the departments", () -> departments.getCount() == 3);
		// Flat position 2 is the third department's header, since no group is open.
		departments.performItemClick(null, 2, 2);
		await("the answer", () -> "没有迟到早退".equals(toast()));
		assertFalse(departments.isGroupExpanded(2));
		// Still only the three headers.
		assertEquals(3, departments.getCount());
	}
}

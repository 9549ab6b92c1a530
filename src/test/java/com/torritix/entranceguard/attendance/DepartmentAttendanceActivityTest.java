package com.torritix.entranceguard.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ExpandableListView;

import com.torritix.ca_entranceguard.R;
import com.torritix.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7 from the main screen's company attendance: departments, a department's people, one person. */
@RunWith(RobolectricTestRunner.class)
public class DepartmentAttendanceActivityTest extends AppDriver {
	@Test
	public void showsTheDepartmentsPeopleAndOnePerson() {
		MyAttendanceActivityTest.addRecord("1002", MyAttendanceActivityTest.lastSaturday(), "2", "08:55-16:40");
		click(loggedInAndSynced(), R.id.ly_companyAttendance);
		DepartmentAttendanceActivity attendance = next(DepartmentAttendanceActivity.class);
		MyAttendanceActivityTest.showsDepartmentThenPerson(attendance.findViewById(R.id.expandablelv),
				() -> attendance.starttime, () -> attendance.finaltime);
	}

	@Test
	public void departmentWithoutRecordsSaysSoAndStaysClosed() {
		click(loggedInAndSynced(), R.id.ly_companyAttendance);
		DepartmentAttendanceActivity attendance = next(DepartmentAttendanceActivity.class);
		ExpandableListView departments = attendance.findViewById(R.id.expandablelv);
		await("the departments", () -> departments.getCount() == 3);
		departments.performItemClick(null, 2, 2);
		await("the answer", () -> "没有迟到早退".equals(toast()));
		assertFalse(departments.isGroupExpanded(2));
		assertEquals(3, departments.getCount());
	}
}

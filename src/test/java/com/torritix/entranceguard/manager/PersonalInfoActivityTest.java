/*
 * Logs in and taps the user logo on the main screen. It checks that the profile screen shows the
 * holder's name, company, department and post, each after its label, as stored at login.
 */
package com.torritix.entranceguard.manager;

import static org.junit.Assert.assertEquals;


import com.torritix.ca_entranceguard.R;
import com.torritix.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 16: my profile, the staff data stored at login. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest extends AppDriver {
	@Test
	public void showsTheStoredStaffData() {
		click(loggedIn(), R.id.user_logo);
		PersonalInfoActivity me = next(PersonalInfoActivity.class);
		assertEquals("姓名：张伟", text(me, R.id.tv_name));
		assertEquals("公司：托里科技有限公司", text(me, R.id.tv_companyname));
		assertEquals("部门：研发部", text(me, R.id.tv_departname));
		assertEquals("职位：管理人员", text(me, R.id.tv_office));
	}
}

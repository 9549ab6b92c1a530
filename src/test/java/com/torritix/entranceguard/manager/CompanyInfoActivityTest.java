/*
 * Logs in as the card's holder and waits for the main screen's count of new company messages to
 * read 1. It then opens the company entry and checks that CompanyInfoActivity's web view last
 * loaded the picture file at the test server's URL.
 */
package com.torritix.entranceguard.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.MainActivity;
import com.torritix.host.AppDriver;
import com.torritix.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: company news, the latest message of the user's company shown from its weburl. */
@RunWith(RobolectricTestRunner.class)
public class CompanyInfoActivityTest extends AppDriver {
	@Test
	public void opensTheCompanysLatestMessage() {
		MainActivity main = loggedIn();
		TextView count = main.findViewById(R.id.companyinfo_hint);
		// The count appears only after the app's own threads have run, so await keeps idling the
		// looper until the text reads 1.
		await("the count of new messages", () -> "1".equals(count.getText().toString()));
		click(main, R.id.companyinfo);
		CompanyInfoActivity news = next(CompanyInfoActivity.class);
		WebView page = news.findViewById(R.id.web_view);
		assertEquals(Host.server().url() + "/files/picture.png", shadowOf(page).getLastLoadedUrl());
	}
}

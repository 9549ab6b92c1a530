/*
 * Opens the update dialog from the synced main screen's about entry and taps download twice: the
 * first tap toasts 开始下载 and the second shows no toast. When the download ends, the test expects an
 * ACTION_VIEW intent of the package-archive type pointing at Elite/update.apk on external storage.
 * It also checks that the file's bytes equal the update.apk resource and that the dialog is
 * finishing.
 */
package com.torritix.entranceguard.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.torritix.ca_entranceguard.R;
import com.torritix.host.AppDriver;
import com.torritix.host.server.ServerStandIn;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 17: the update check offers the newer release; its download is saved and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest extends AppDriver {
	@Test
	public void downloadsTheNewReleaseAndStartsTheInstaller() throws Exception {
		File apk = new File(Environment.getExternalStorageDirectory(), "Elite/update.apk");
		click(loggedInAndSynced(), R.id.layout_about);
		UpgradeDialog upgrade = next(UpgradeDialog.class);
		click(upgrade, R.id.btn_download);
		assertEquals("开始下载", toast());
		// With the toasts cleared, a null latest toast after the second tap shows that the tap
		// started nothing.
		ShadowToast.reset();
		click(upgrade, R.id.btn_download);
		assertNull("a second tap starts no second download", toast());
		Intent[] install = new Intent[1];
		await("the installer", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(apk.getPath(), install[0].getData().getPath());
		// The expected bytes are read from the update.apk resource beside ServerStandIn.
		try (InputStream release = ServerStandIn.class.getResourceAsStream("update.apk")) {
			assertArrayEquals(release.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		assertTrue(upgrade.isFinishing());
	}
}

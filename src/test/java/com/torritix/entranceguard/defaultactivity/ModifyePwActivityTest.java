package com.torritix.entranceguard.defaultactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mirotra.operator.base.BaseCallback;
import com.mirotra.operator.manager.MiroTraManager;
import com.torritix.ca_entranceguard.R;
import com.torritix.host.AppDriver;
import com.torritix.host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 20: change the card's security-domain password, first on the server, then on the card. */
@RunWith(RobolectricTestRunner.class)
public class ModifyePwActivityTest extends AppDriver {
	private ModifyePwActivity change(String old, String now) {
		loggedIn();
		await("the sync", () -> "同步完成".equals(toast()));
		return send(old, now);
	}

	/**
	 * The new password goes into both new-password fields, so they always match.
	 */
	private ModifyePwActivity send(String old, String now) {
		ModifyePwActivity screen = open(ModifyePwActivity.class);
		type(screen, R.id.ed_bfpassword, old);
		type(screen, R.id.ed_newpassword, now);
		type(screen, R.id.ed_againnewpassword, now);
		click(screen, R.id.tv_modifyecuritypassword);
		return screen;
	}

	private String serverPassword() {
		return Host.server().state().getAsJsonArray("staff").get(0).getAsJsonObject().get("domainpwd").getAsString();
	}

	/** The card's answer to opening the security domain with the password, as the login does it. */
	private String cardAnswerTo(String password) {
		// A copy-on-write list, because the callbacks may add from another thread while await
		// reads its size.
		List<String> answers = new CopyOnWriteArrayList<>();
		ArrayList<BaseCallback> callbacks = new ArrayList<>();
		// The auth task gets three callbacks, each of which records the first element of its
		// reply.
		for (int i = 0; i < 3; i++) {
			callbacks.add((action, step, reply) -> answers.add(reply[0]));
		}
		MiroTraManager manager = MiroTraManager.getInstance(RuntimeEnvironment.getApplication(), true);
		manager.doTask(manager.getAuthTask(RuntimeEnvironment.getApplication(), password, callbacks));
		// Waits for all three answers, but only the first decides the result.
		await("the card's answers", () -> answers.size() == 3);
		return answers.get(0);
	}

	@Test
	public void changesThePasswordOnTheServerAndTheCard() {
		change("123456", "654321");
		await("the change", () -> "修改成功".equals(toast()));
		assertEquals("654321", serverPassword());
		assertEquals("9000", cardAnswerTo("654321"));
	}

	@Test
	public void aWrongOldPasswordIsRefusedAndTheCardIsLeftAlone() {
		change("111111", "654321");
		await("the refusal", () -> "初始密码错误".equals(toast()));
		assertEquals("123456", serverPassword());
		// The card still has three tries, so the refused change never reached it.
		assertEquals(3, card.triesLeft());
	}

	@Test
	public void aFailedRequestEndsTheWaitAndSaysSo() {
		loggedIn();
		await("the sync", () -> "同步完成".equals(toast()));
		Host.server().stop();
		send("123456", "654321");
		await("the failure", () -> "网络连接失败".equals(toast()));
		// The failed request must also close the waiting dialog.
		assertFalse(dialog().isShowing());
	}
}

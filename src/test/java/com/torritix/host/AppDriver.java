package com.torritix.host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;
import com.torritix.entranceguard.defaultactivity.DeviceListActivity;
import com.torritix.entranceguard.defaultactivity.LoginActivity;
import com.torritix.entranceguard.defaultactivity.MainActivity;
import com.torritix.entranceguard.defaultactivity.WelcomeActivity;
import com.torritix.entranceguard.util.EntranceGuardFileUtil;
import com.torritix.host.card.SimulatedCaSim;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app as a user would, on the host's part (Host): a new phone for each test, the main
 * looper idled in step with the app's own threads.
 */
public abstract class AppDriver {
	/**
	 * A new card per test, returned by Host.setUp.
	 */
	protected SimulatedCaSim card;

	@Before
	public void setUpHost() throws Exception {
		card = Host.setUp();
	}

	@After
	public void tearDownHost() {
		Host.tearDown();
	}

	/** Lets the app's threads and main looper run, at the pace of real time, until the condition holds. */
	public static void await(String what, BooleanSupplier condition) {
		// Twenty seconds of wall-clock time. A condition still false by then fails the test and
		// names what was awaited.
		long end = System.currentTimeMillis() + 20000;
		// The condition is checked before any wait, so one that already holds returns at once.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// The real sleep lets the app's own threads progress. The idle then runs what they
				// posted and moves the looper's clock on by the same 10 ms.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure, so callers need no throws clause.
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity from create through resume and makes it visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The next activity the app starts, opened as Android would. */
	public static Activity next() {
		Intent[] intent = new Intent[1];
		await("an activity to start", () -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		try {
			// The class comes from the intent's component, so the intent must name one. The intent
			// itself is passed on so its extras reach the new activity.
			return open(Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class), intent[0]);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the next activity the app starts, which must be of the given type. */
	public static <T extends Activity> T next(Class<T> type) {
		// A different activity starting fails here with a ClassCastException.
		return type.cast(next());
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		// The idle runs what the click posted to the main looper. Work on other threads still
		// needs await.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Null while no toast has been shown since the last reset.
	 */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The text of the TextView with the given id under root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Pulls the list down well past its header and lets go. */
	public static void pull(ListView list) {
		// 1000 px is well past the header in the job tests.
		pull(list, 1000);
	}

	/** Pulls the list down by distance pixels and lets go, a frame between each step. */
	public static void pull(ListView list, int distance) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// For a distance of 1000: down at y 100, move to 1100, up at 1100, all at x 50.
		int[] ys = { 100, 100 + distance, 100 + distance };
		for (int i = 0; i < 3; i++) {
			// The events are 100 ms apart, at t, t+100 and t+200. Each is recycled because obtain
			// takes it from a pool.
			MotionEvent event = MotionEvent.obtain(t, t + 100 * i, actions[i], 50, ys[i], 0);
			list.dispatchTouchEvent(event);
			event.recycle();
			// The 20 ms idle after each event is the frame the list gets to react.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** The first view of the given type under root, depth first. */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when nothing under root has the type.
		return null;
	}

	/** Starts the app (WelcomeActivity, which goes to login) and pairs the simulated card through DeviceListActivity, with the given code. */
	public static LoginActivity pair(String code) {
		open(WelcomeActivity.class);
		LoginActivity login = next(LoginActivity.class);
		enterCode(login, deviceList(login), code);
		return login;
	}

	/** Taps 马上配对 on the login's pairing dialog: the card list it starts for its result, once the card is found. */
	public static DeviceListActivity deviceList(LoginActivity login) {
		// The positive button of the login's pairing dialog starts DeviceListActivity for a
		// result.
		dialog().findViewById(R.id.positiveButton).performClick();
		Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
		// The same start is also taken from the application's queue, so a later next() does not
		// open the list again.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		DeviceListActivity list = open(DeviceListActivity.class, request);
		ListView devices = list.findViewById(R.id.device_list);
		// The list fills as the card is found, so the wait is for at least one entry.
		await("the card to be found", () -> devices.getAdapter().getCount() > 0);
		return list;
	}

	/** Picks the card on the list and enters the code; once it pairs, the list's result goes back to the login. */
	public static void enterCode(LoginActivity login, DeviceListActivity list, String code) {
		// Cleared so a toast can only come from this pairing attempt.
		ShadowToast.reset();
		shadowOf((ListView) list.findViewById(R.id.device_list)).performItemClick(0);
		AlertDialog ask = (AlertDialog) dialog();
		find(ask.getWindow().getDecorView(), EditText.class).setText(code);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pairing ends either with the list finishing or with a toast. Only a finished list has a
		// result to hand back.
		await("the pairing to end", () -> list.isFinishing() || toast() != null);
		if (list.isFinishing()) {
			// The list was opened apart from the login, so its result is delivered to the login by
			// hand, as Android would on return.
			shadowOf(login).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		}
	}

	/** Pairs with the card's code and logs in with the given password; the screen the app goes to. */
	public static Activity logIn(String password) {
		// The card's own pairing code, so pairing always succeeds here.
		LoginActivity login = pair(SimulatedCaSim.PAIRING_CODE);
		type(login, R.id.et_safe_pw, password);
		click(login, R.id.do_login);
		// Whatever starts next, which a wrong password may make a screen other than the main one.
		return next();
	}

	/** Paired and logged in as the card's holder: the main screen. */
	public static MainActivity loggedIn() {
		// The cast fails if the login lands on any other screen.
		return (MainActivity) logIn(SimulatedCaSim.PASSWORD);
	}

	/** The app's key sync (SP_KEY_SYNING) has ended. */
	public static boolean synced() {
		// The default is false: a key never set counts as synced. loggedInAndSynced reads it with
		// the default true instead.
		return !RuntimeEnvironment.getApplication().getSharedPreferences(EntranceGuardFileUtil.SP_NAME, 0)
				.getBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, false);
	}

	/** The texts of the shown TextViews under root, depth first, each followed by "|". */
	public static String shown(View root) {
		// A view that is not visible adds nothing, nor do the views under it.
		if (root.getVisibility() != View.VISIBLE) {
			return "";
		} else if (root instanceof TextView) {
			// Buttons are TextViews too, so their labels are included.
			return ((TextView) root).getText() + "|";
		}
		StringBuilder texts = new StringBuilder();
		// The loop condition also covers views that are not groups; they yield "".
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			texts.append(shown(((ViewGroup) root).getChildAt(i)));
		}
		return texts.toString();
	}

	/** Logged in as the card's holder, on the main screen once its first sync with the card is over. */
	public static MainActivity loggedInAndSynced() {
		MainActivity main = loggedIn();
		// With the default true, an unset key counts as still syncing. The wait also lasts until
		// the latest dialog has been dismissed.
		await("the sync to end", () -> !main.getSharedPreferences(EntranceGuardFileUtil.SP_NAME, 0)
				.getBoolean(EntranceGuardFileUtil.SP_KEY_SYNING, true) && !dialog().isShowing());
		return main;
	}
}

package cn.jpush.android.api;

import android.app.Activity;

/**
 * Stand-in for the push service client's base activity (cn.jpush.android.api), which reports page
 * statistics; here it is a plain Activity.
 */
public class InstrumentedActivity extends Activity {
}

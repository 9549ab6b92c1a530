/*
 * Declares no members; all its behaviour comes from InstrumentedActivity.
 */
package com.torritix.entranceguard.defaultactivity;

import cn.jpush.android.api.InstrumentedActivity;

public class TestActivity extends InstrumentedActivity {
}

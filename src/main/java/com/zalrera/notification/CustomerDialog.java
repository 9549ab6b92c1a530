/*
 * Declares no members, so it behaves as a plain Activity.
 */
package com.zalrera.notification;

import android.app.Activity;

public class CustomerDialog extends Activity
{
}

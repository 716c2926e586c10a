/* Stand-in for com.tapjoy.TJContentActivity of the Tapjoy SDK 11.x (not in the repo): a plain activity, named by class only. */
package com.tapjoy;

import android.app.Activity;

public class TJContentActivity extends Activity {
}

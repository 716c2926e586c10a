/* Stand-in for com.tapjoy.mraid.view.ActionHandler of the Tapjoy SDK 11.x (not in the repo): a plain activity, named by class
 * only. */
package com.tapjoy.mraid.view;

import android.app.Activity;

public class ActionHandler extends Activity {
}

/*
 * Stand-in for the Android support library's FragmentActivity (not served here). Glide 3.7 names it in its
 * overloads and checks for it at run time; the app's own screens are plain activities.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}

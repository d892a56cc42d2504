/*
 * Stand-in for the Android support library's Fragment (not served here). Glide 3.7's overloads name it, so
 * javac needs the class to choose Glide.with(Activity); the app itself uses no support fragments.
 */
package android.support.v4.app;

public class Fragment {
}

package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity, which is served only as an AAR that Maven
 * cannot put on a class path. The game uses nothing of it beyond a plain Activity.
 */
public class AppCompatActivity extends Activity {
}

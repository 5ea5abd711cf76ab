package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for appcompat-v7's AppCompatActivity, whose resources clash with this app's own
 * resource names: the app's activities use nothing of it beyond FragmentActivity.
 */
public class AppCompatActivity extends FragmentActivity {
}

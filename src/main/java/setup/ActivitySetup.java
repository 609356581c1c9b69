package setup;

import android.support.v7.app.AppCompatActivity;

/**
 * Hides the action bar of screens whose layouts carry their own header.
 */
public class ActivitySetup {
    public static void apply(AppCompatActivity activity) {
        if (activity.getSupportActionBar() != null)
            activity.getSupportActionBar().hide();
    }
}

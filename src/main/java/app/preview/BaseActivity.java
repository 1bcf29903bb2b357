package app.preview;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Base of the app's screens: full screen with the screen kept on, and small helpers.
 */
public class BaseActivity extends AppCompatActivity {

    /** Full screen, no title, screen kept on; call before setContentView. */
    public void setupWindow() {
        // This activity's window only; each screen must call it itself.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void navigateTo(Class<? extends Activity> target) {
        // Started from this activity, so FLAG_ACTIVITY_NEW_TASK isn't needed.
        startActivity(new Intent(this, target));
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}

package com.obvalix.spacesage;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would (MyApplication from the manifest, then the launcher MainActivity)
 * against the feed stand-in, and prints what the screen shows. Not part of the test run; start it
 * with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        LinearLayout layout = activity.findViewById(R.id.image_layout);
        // Three text views and then the image. The image has arrived once it is no longer the
        // placeholder drawable.
        boolean arrived = Ui.until(() -> layout.getChildCount() == 4
                && shadowOf(((ImageView) layout.getChildAt(3)).getDrawable()).getCreatedFromResId() != R.drawable.nasa);
        // Printed, not asserted, so the run shows what arrived even after the ten seconds run out.
        System.out.println("Space Sage: " + MyApplication.dictionary.length + " terms in the dictionary");
        // Math.min keeps the loop inside the children when the feed has not arrived.
        for (int i = 0; i < Math.min(3, layout.getChildCount()); i++) {
            System.out.println(((TextView) layout.getChildAt(i)).getText().toString().trim());
        }
        System.out.println(arrived ? "image: arrived" : "image: not arrived");
    }
}

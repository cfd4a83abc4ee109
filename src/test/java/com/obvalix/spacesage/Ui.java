package com.obvalix.spacesage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.PopupMenu;

import java.util.function.BooleanSupplier;

/**
 * What a user does to a screen under Robolectric, and waiting for what the loader's threads post.
 */
final class Ui {

    /** Idles the main looper until the condition holds, ten seconds at most; true if it did. */
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Runs whatever the loader threads have posted, then sleeps so they can post more. 200
            // rounds of 50 ms make the ten seconds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Picks an item of the screen's own options menu, as inflated by onCreateOptionsMenu. */
    static void menu(Activity activity, int id) {
        // A PopupMenu supplies an empty Menu to inflate into, so findItem returns the screen's
        // real item.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
    }

    /** A quick horizontal swipe across the screen, from fromX to toX. */
    static void swipe(Activity activity, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        // Down, one move at the midpoint, then up, 40 ms apart, so the swipe takes 80 ms at a
        // fixed y of 400.
        float[] xs = {fromX, (fromX + toX) / 2, toX};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(time, time + 40 * i, actions[i], xs[i], 400, 0);
            activity.dispatchTouchEvent(event);
            // Recycled once dispatched, so the event must not be kept after this.
            event.recycle();
        }
    }
}

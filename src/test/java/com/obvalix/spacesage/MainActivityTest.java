/*
 * Exercises the main screen, whose image_layout holds four children for one item: title, date,
 * description and image. Before each test the screen is started, allowed to fill, and refreshed,
 * so every test begins at the first item. The tests step between items with buttons and swipes,
 * open the quiz and the website, and check whether each image has replaced the placeholder
 * drawable.
 */
package com.obvalix.spacesage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private LinearLayout layout;

    @Before
    public void showFirstItem() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        layout = activity.findViewById(R.id.image_layout);
        // Four children mean that an item is shown.
        assertTrue(Ui.until(() -> layout.getChildCount() == 4));
        // refresh starts again from the first item, whichever an earlier test left shown
        View shown = layout.getChildAt(0);
        Ui.menu(activity, R.id.action_refresh);
        // The wait is for a different first child, because the old item's views would already pass
        // the count check.
        assertTrue(Ui.until(() -> layout.getChildCount() == 4 && layout.getChildAt(0) != shown));
    }

    private String text(int child) {
        return ((TextView) layout.getChildAt(child)).getText().toString();
    }

    private boolean placeholder(ImageView image) {
        // True means the image still shows the placeholder, so its bytes have not been set yet.
        return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.nasa;
    }

    @Test
    public void showsFeedItemsAndStepsRound() throws Exception {
        assertEquals("Dawn over the Pacific", text(0));
        assertEquals("Mon, 07 Dec 2026 10:00 EST", text(1));
        assertEquals("The station's crew watched the Sun rise over a thin layer of cloud.", text(2).trim());
        ImageView image = (ImageView) layout.getChildAt(3);
        assertTrue(Ui.until(() -> !placeholder(image)));

        // Back from the first item shows Rover Tracks, the same item the swipe test reaches by
        // stepping back twice from the second, so back wraps round to the last item.
        activity.findViewById(R.id.back).performClick();
        assertEquals("Rover Tracks in Red Sand", text(0));
        activity.findViewById(R.id.next).performClick();
        assertEquals("Dawn over the Pacific", text(0));

        Ui.menu(activity, R.id.action_quiz);
        assertEquals(QuizActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.website).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.studyapp.example", site.getDataString());
    }

    @Test
    public void backBeforeTheFeedArrivesThenShowsTheFirstItem() throws Exception {
        // Back is pressed right after refresh, while the new feed is still loading; once the feed
        // arrives the first item shows anyway.
        Ui.menu(activity, R.id.action_refresh);
        View shown = layout.getChildAt(0);
        activity.findViewById(R.id.back).performClick();
        assertTrue(Ui.until(() -> layout.getChildAt(0) != shown));
        assertEquals("Dawn over the Pacific", text(0));
    }

    @Test
    public void swipeStepsAndLargeEnclosureIsNotFetched() throws Exception {
        // A swipe with falling x steps forward to the second item, and the later swipes with
        // rising x step back.
        Ui.swipe(activity, 600, 100);
        assertEquals("A Very Large Mosaic", text(0));
        ImageView large = (ImageView) layout.getChildAt(3);

        Ui.swipe(activity, 100, 600);
        Ui.swipe(activity, 100, 600);
        assertEquals("Rover Tracks in Red Sand", text(0));
        ImageView next = (ImageView) layout.getChildAt(3);
        assertTrue(Ui.until(() -> !placeholder(next)));
        // The large item's view still holds the placeholder after the later image has loaded, so
        // its enclosure was never fetched.
        assertTrue(placeholder(large));
    }
}

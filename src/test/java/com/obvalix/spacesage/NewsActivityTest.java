/*
 * Tests the news list against the served feed file. Rows show a title, date, description and
 * thumbnail; tapping a row opens SourceActivity on that item's link and records the screen to
 * return to; a swipe closes the screen. The second test overwrites the feed, first with a cut-off
 * document and then with an odd one. It checks that a failed parse empties the list without
 * closing the screen, and that refresh picks up each new file. The original bytes are written back
 * in a finally block so later tests see the normal feed.
 */
package com.obvalix.spacesage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    private static final Path FEED = Path.of("stubs/phys.org/rss-feed/space-news/index.xml");

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheNewsAndOpensAnItem() throws Exception {
        NewsActivity activity = Robolectric.setupActivity(NewsActivity.class);
        ListView list = activity.findViewById(R.id.newsList);
        // The adapter is null until the load arrives, so the wait checks it before counting the
        // three items.
        assertTrue(Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Moon dust may hold water", text(row, R.id.title));
        assertEquals("Thu, 10 Dec 2026 09:00:00 EST", text(row, R.id.date));
        // the <img> ahead of the text leaves no U+FFFC behind
        assertEquals("Glass beads in lunar soil could store water, a study finds.", text(row, R.id.description).trim());
        ImageView thumbnail = row.findViewById(R.id.image);
        // The thumbnail loads in the background, so the drawable changes from the placeholder only
        // after a wait.
        assertTrue(Ui.until(() -> shadowOf(thumbnail.getDrawable()).getCreatedFromResId() != R.drawable.nasa));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SourceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://phys.org/news/dwarf-planet-ring.html", MyApplication.selectedUrl);
        assertEquals(NewsActivity.class, MyApplication.returnTarget);

        // a row tapped while refresh fetches anew opens the link that row shows
        Object shown = list.getAdapter();
        View first = list.getAdapter().getView(0, null, list);
        Ui.menu(activity, R.id.action_refresh);
        // The row is tapped right after refresh, before new items arrive, and the URL must still
        // be the link of the row that was shown.
        list.performItemClick(first, 0, 0);
        assertEquals("https://phys.org/news/moon-dust-water.html", MyApplication.selectedUrl);
        assertTrue(Ui.until(() -> list.getAdapter() != shown));

        // A swipe with rising x finishes the screen.
        Ui.swipe(activity, 100, 600);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void brokenFeedLeavesAnEmptyListAndRefreshFetchesAnew() throws Exception {
        // The bytes are saved so the finally block can restore the feed.
        byte[] feed = Files.readAllBytes(FEED);
        NewsActivity activity = Robolectric.setupActivity(NewsActivity.class);
        ListView list = activity.findViewById(R.id.newsList);
        // the first load, if this screen started one, is done before the feed changes
        assertTrue(Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        try {
            Files.writeString(FEED, "<rss><channel><item><title>Cut off");
            Ui.menu(activity, R.id.action_refresh);
            // A cut-off document gives an adapter with zero rows rather than no adapter, and the
            // screen stays open.
            assertTrue(Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 0));
            assertFalse(activity.isFinishing());

            // an item holding only a thumbnail without its url shows as an empty row
            Files.writeString(FEED, "<rss><item><title>Kept</title></item><item><media:thumbnail/></item></rss>");
            Ui.menu(activity, R.id.action_refresh);
            assertTrue(Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
            // Row 1 comes from the item that holds only the bare thumbnail, so its title keeps the
            // empty string NewsItem starts with.
            assertEquals("", text(list.getAdapter().getView(1, null, list), R.id.title));
        } finally {
            Files.write(FEED, feed);
        }
        // With the file restored, one more refresh shows that the screen recovers to three rows.
        Ui.menu(activity, R.id.action_refresh);
        assertTrue(Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
    }
}

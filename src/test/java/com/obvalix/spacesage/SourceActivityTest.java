/*
 * Sets the two static fields SourceActivity reads and starts the activity. It then checks that the
 * WebView loaded selectedUrl and that back starts returnTarget, here DictionaryActivity.
 */
package com.obvalix.spacesage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SourceActivityTest {

    @Test
    public void showsTheSelectedUrlAndBackReturnsToTarget() {
        MyApplication.selectedUrl = "https://en.m.wikipedia.org/wiki/Comet";
        MyApplication.returnTarget = DictionaryActivity.class;
        SourceActivity activity = Robolectric.setupActivity(SourceActivity.class);
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://en.m.wikipedia.org/wiki/Comet", shadowOf(webView).getLastLoadedUrl());

        // onBackPressed is called directly, and the started intent shows where back leads.
        activity.onBackPressed();
        assertEquals(DictionaryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Checks the dictionary screen under Robolectric. Its list holds one row per term in
 * MyApplication.dictionary, and tapping a term sets selectedUrl and returnTarget and starts
 * SourceActivity. Both the terms screen and the quiz fetch the dictionary when the static field
 * has been cleared.
 */
package com.obvalix.spacesage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DictionaryActivityTest {

    @Test
    public void listsTermsAndOpensTheirLinkOrWikipedia() {
        DictionaryActivity activity = Robolectric.setupActivity(DictionaryActivity.class);
        ListView list = activity.findViewById(R.id.termsList);
        // Eight is the number of terms loaded at start.
        assertEquals(8, list.getAdapter().getCount());
        TextView title = list.getAdapter().getView(1, null, list).findViewById(R.id.title);
        assertEquals("Black hole", title.getText().toString());

        list.performItemClick(null, 0, 0);
        assertEquals("https://en.m.wikipedia.org/wiki/Asteroid", MyApplication.selectedUrl);
        // Term 1 has an empty link, so its URL is built from the title, with the space turned into
        // an underscore.
        list.performItemClick(null, 1, 1);
        assertEquals("https://en.m.wikipedia.org/wiki/Black_hole", MyApplication.selectedUrl);
        assertEquals(DictionaryActivity.class, MyApplication.returnTarget);
        assertEquals(SourceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsAndQuizFetchTheDictionaryWhenNoneIsLoaded() throws Exception {
        MyApplication.dictionary = null;
        DictionaryActivity terms = Robolectric.setupActivity(DictionaryActivity.class);
        ListView list = terms.findViewById(R.id.termsList);
        // The fetched dictionary has six terms, not the eight loaded at start, which shows which
        // of the two sources the list came from.
        assertTrue(Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6));
        assertEquals("Aurora", MyApplication.dictionary[0].title);

        // The field is cleared again so the quiz makes its own fetch instead of reusing the terms
        // screen's result.
        MyApplication.dictionary = null;
        QuizActivity quiz = Robolectric.setupActivity(QuizActivity.class);
        TextView definition = quiz.findViewById(R.id.definition);
        assertTrue(Ui.until(() -> definition.getText().length() > 0));
        assertEquals(6, MyApplication.dictionary.length);
    }
}

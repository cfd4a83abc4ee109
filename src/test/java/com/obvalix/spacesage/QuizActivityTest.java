/*
 * Tests the quiz screen, which shows one term's definition and six titles to pick from. Each test
 * starts with scrambling off and then refreshes, so score and problem count begin at zero. Helpers
 * read the texts shown, find the term the definition belongs to, find a title among the six rows
 * and simulate a tap. The tests cover scoring on the first and second try, the strike-through and
 * disabling of a wrong pick, and scrambled titles.
 */
package com.obvalix.spacesage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {
    private QuizActivity activity;
    private ListView answers;

    @Before
    public void startQuiz() {
        // scrambled is static and carries over from earlier tests, so it is cleared before the
        // screen starts.
        MyApplication.scrambled = false;
        activity = Robolectric.setupActivity(QuizActivity.class);
        answers = activity.findViewById(R.id.answers);
        Ui.menu(activity, R.id.action_refresh);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String title(int position) {
        return (String) answers.getAdapter().getItem(position);
    }

    /** The dictionary term whose definition the quiz shows. */
    private NewsItem asked() {
        // Matches by description and returns the first term whose description equals the one
        // shown.
        for (NewsItem item : MyApplication.dictionary) {
            if (item.description.equals(text(R.id.definition))) {
                return item;
            }
        }
        throw new AssertionError("no term has the definition shown");
    }

    private int position(String title) {
        // Only the first six rows are searched, and -1 comes back when the title is not among
        // them.
        for (int i = 0; i < 6; i++) {
            if (title(i).equals(title)) {
                return i;
            }
        }
        return -1;
    }

    private TextView pick(int position) {
        // getView with a null convertView builds a new row. That same row goes to
        // performItemClick, so the changes the click handler makes to it can be checked.
        TextView row = (TextView) answers.getAdapter().getView(position, null, answers);
        answers.performItemClick(row, position, position);
        return row;
    }

    @Test
    public void firstTryScoresFiveAndRefreshResets() {
        HashSet<String> titles = new HashSet<>();
        for (int i = 0; i < answers.getAdapter().getCount(); i++) {
            titles.add(title(i));
        }
        // A set of size six shows that the six answers are all different.
        assertEquals(6, titles.size());
        String right = asked().title;
        assertTrue(titles.contains(right));

        pick(position(right));
        // A right answer on the first try scores 5 and counts the problem as solved, shown as 1/1.
        assertEquals("5", text(R.id.scoreView));
        assertEquals("1/1", text(R.id.problemView));
        // The toast after a right pick shows the right title.
        assertEquals(right, ShadowToast.getTextOfLatestToast());

        Ui.menu(activity, R.id.action_refresh);
        assertEquals("0", text(R.id.scoreView));
        assertEquals("0/0", text(R.id.problemView));
    }

    @Test
    public void wrongPickIsStruckOutThenRightScoresTwo() {
        NewsItem right = asked();
        // The wrong pick is position 0, or position 1 when the right answer sits at 0.
        int wrong = position(right.title) == 0 ? 1 : 0;
        String wrongTitle = title(wrong);
        TextView row = pick(wrong);
        assertTrue((row.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertFalse(answers.getAdapter().isEnabled(wrong));
        String definition = Arrays.stream(MyApplication.dictionary)
                .filter(item -> item.title.equals(wrongTitle)).findFirst().get().description;
        // A wrong pick shows the definition of the term that was picked, not the one asked.
        assertEquals(definition, ShadowToast.getTextOfLatestToast());

        pick(position(right.title));
        // A right answer after one wrong pick scores 2 instead of 5, and the problem counts as
        // 0/1.
        assertEquals("2", text(R.id.scoreView));
        assertEquals("0/1", text(R.id.problemView));
    }

    @Test
    public void scrambleShowsShuffledLettersAndWrongPickShowsThePlainTitle() {
        String[] plain = new String[6];
        for (int i = 0; i < 6; i++) {
            plain[i] = title(i);
        }
        // The wrong position is chosen from the plain titles, because asked() needs them before
        // the scramble.
        int wrong = plain[0].equals(asked().title) ? 1 : 0;
        activity.findViewById(R.id.scrambleBox).performClick();
        boolean shuffled = false;
        for (int i = 0; i < 6; i++) {
            // A scrambled title is a lowercase anagram of the plain one, and comparing sorted
            // letters checks this without knowing the order.
            assertEquals(sorted(plain[i].toLowerCase()), sorted(title(i)));
            shuffled |= !title(i).equals(plain[i].toLowerCase());
        }
        // At least one title has to differ, since a short title can shuffle back into itself.
        assertTrue(shuffled);

        pick(wrong);
        // After a wrong pick, that row shows its plain title again.
        assertEquals(plain[wrong], title(wrong));
    }

    /**
     * Sorting the letters makes any two anagrams give equal strings.
     */
    private static String sorted(String word) {
        char[] letters = word.toCharArray();
        Arrays.sort(letters);
        return new String(letters);
    }
}

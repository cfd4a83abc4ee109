/*
 * Checks that the test runner creates MyApplication and that its start has already filled
 * MyApplication.dictionary with the eight bundled terms. A term without a link keeps the empty
 * string rather than null.
 */
package com.obvalix.spacesage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startLoadsTheBundledDictionary() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        NewsItem[] terms = MyApplication.dictionary;
        assertEquals(8, terms.length);
        assertEquals("Asteroid", terms[0].title);
        assertEquals("https://www.studyapp.example/images/asteroid.png", terms[0].imageLink);
        assertEquals("", terms[1].link);
        assertEquals("A cloud of gas and dust in space, where new stars are often born.", terms[5].description);
    }
}

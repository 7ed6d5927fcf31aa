/*
 * Checks the naming page's label grid without a server: once main-looper tasks have run, the
 * labels from cupboardNames sit in row views inside container, and tapping one copies its text
 * into the name field. The first two asserts together show that rows hold several labels, so there
 * are fewer rows than names.
 */
package com.melderel.zalteno_dongle.activity.v2.cupboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cupboard's name: labels fill rows to the screen's width, and a tapped one becomes the name. */
@RunWith(RobolectricTestRunner.class)
public class CupboardSetNamActivityTest {

    @Test
    public void labelsShareRowsAndATappedOneNamesTheCupboard() {
        CupboardSetNamActivity page = Robolectric.buildActivity(CupboardSetNamActivity.class).setup().get();
        // Runs any posted work before the rows are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup firstRow = (ViewGroup) page.container.getChildAt(0);
        assertTrue(firstRow.getChildCount() > 1);
        assertTrue(page.container.getChildCount() < page.cupboardNames.length);

        // The second label of the first row is cupboardNames[1], because labels fill the rows in
        // order.
        firstRow.getChildAt(1).performClick();
        assertEquals(page.cupboardNames[1], page.nameEdit.getText().toString());
    }
}

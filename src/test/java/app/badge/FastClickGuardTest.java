/*
 * Checks FastClickGuard's static click memory: repeating id 7 at once is blocked, while id 8 and a
 * check with second argument 0 both pass.
 */
package app.badge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FastClickGuardTest {

    @Test
    public void secondClickOnSameIdWithinIntervalIsBlockedOtherIdIsNot() {
        // The guard's fields are static and shared by every test, so they are reset first.
        FastClickGuard.lastClickTime = 0;
        FastClickGuard.lastClickId = -1;
        assertFalse(FastClickGuard.isFastClickFor(7));
        assertTrue(FastClickGuard.isFastClickFor(7));
        assertFalse(FastClickGuard.isFastClickFor(8));
        assertFalse(FastClickGuard.checkFastClick(8, 0));
    }
}

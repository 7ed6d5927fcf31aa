/*
 * 1.005, stored in binary just below that value, must still round half-up to 1.01.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoundingMathTest {

    @Test
    public void halfUpRoundsTheWrittenDecimal() {
        assertEquals(1.01, RoundingMath.roundTwoDecimals(1.005), 0);
    }
}

/*
 * Checks DecimalMath on strings: 1/4 gives 0.25, 1/3 a long run of 3s, and 0.5 × 0.25 = 0.125
 * rounds to 0.13 at scale 2.
 */
package app.dialog.span;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DecimalMathTest {

    @Test
    public void quotientsAndScaledProductsRound() {
        assertEquals("0.25", DecimalMath.divide2("1", "4"));
        assertEquals("0.3333333333333333333333333333333333", DecimalMath.divide2("1", "3"));
        assertEquals("0.13", DecimalMath.multiplyToScale("0.5", "0.25", 2));
    }
}

/*
 * Decimal arithmetic on numeric strings through BigDecimal, returning either a string or a float
 * so callers avoid binary floating-point error.
 */
package app.dialog.span;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class DecimalMath
{

    /**
     * Each operand is parsed with new BigDecimal, so a non-numeric or null string throws before
     * any arithmetic happens.
     */
    public static String multiply2(String oper1, String oper2)
    {
        BigDecimal bigDecimal1 = new BigDecimal(oper1);
        return bigDecimal1.multiply(new BigDecimal(oper2)).toString();
    }
	
    public static String subtract2(String oper1, String oper2)
    {
        BigDecimal bigDecimal1 = new BigDecimal(oper1);
        return bigDecimal1.subtract(new BigDecimal(oper2)).toString();
    }
	
    public static String add2(String oper1, String oper2)
    {
        BigDecimal bigDecimal1 = new BigDecimal(oper1);
        return bigDecimal1.add(new BigDecimal(oper2)).toString();
    }
	
    public static String divide2(String oper1, String oper2)
    {
        BigDecimal bigDecimal1 = new BigDecimal(oper1);
        // DECIMAL128 keeps 34 significant digits, so a non-terminating quotient such as 1/3 is
        // rounded instead of throwing ArithmeticException.
        return bigDecimal1.divide(new BigDecimal(oper2), MathContext.DECIMAL128).toString();
    }
	
	/**
	 * Computes 1 - (lowInc - low) / (highInc - low) with the quotient cut to scale digits; for
	 * lowInc "5", highInc "10", low "0" the result is 0.5. Equal highInc and low divide by zero
	 * and throw.
	 */
	public static float oneMinusRatio(String lowInc, String highInc, String low, RoundingMode mode, int scale)
    {
		BigDecimal valn = new BigDecimal(lowInc);
		BigDecimal x = new BigDecimal(highInc);
		BigDecimal b = new BigDecimal(low);
		BigDecimal one = new BigDecimal(1);
		BigDecimal ber = x.subtract(b);
        // 1 - (valn - b) / (x - b)
		return one.subtract(valn.subtract(b).divide(ber, scale, mode)).floatValue();
    }

	public static String multiplyToScale(String oper1, String oper2, int scale)
    {
        BigDecimal bigDecimal = new BigDecimal(oper1);
        // Rounds half up after multiplying, so "1.25" times "1" at scale 1 gives "1.3".
        bigDecimal = bigDecimal.multiply(new BigDecimal(oper2)).setScale(scale, RoundingMode.HALF_UP);
        return bigDecimal.toString();
    }

    public static String divideToScale(String oper1, String oper2, RoundingMode mode, int scale)
    {
        return new BigDecimal(oper1).divide(new BigDecimal(oper2), scale, mode).toString();
    }
}

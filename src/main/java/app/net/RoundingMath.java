/*
 * Double arithmetic routed through BigDecimal with half-up rounding, mostly to two decimal places,
 * plus regex matching and percent formatting helpers.
 */
package app.net;

import java.math.BigDecimal;
import java.util.regex.Pattern;

public class RoundingMath 
{
	
	public static double roundTo(double value, int scale, int roundingMode)
	{
	     // Double.toString yields the shortest decimal form, so 2.675 rounds to 2.68; the exact
	     // binary value of 2.675 would round to 2.67.
	     BigDecimal bigDecimal = new BigDecimal(Double.toString(value));
	     bigDecimal = bigDecimal.setScale(scale, roundingMode);
	     return bigDecimal.doubleValue();
	}

	public static double roundTwoDecimals(double d) 
	{
		 return RoundingMath.roundTo(d, 2, BigDecimal.ROUND_HALF_UP);
	}

	public static double addRounded(double number1, double number2)
	{
		// Unlike subtractRounded, this uses the exact binary values of the doubles; the sum is
		// then converted back and rounded to two places.
		BigDecimal bigDecimal1 = new BigDecimal(number1);
		
		BigDecimal bigDecimal2 = new BigDecimal(number2);
		
		return RoundingMath.roundTwoDecimals(bigDecimal1.add(bigDecimal2).doubleValue());
	}
	
	public static double subtractRounded(double number1, double number2)
	{
		BigDecimal bigDecimal1 = new BigDecimal(Double.toString(number1));
		BigDecimal bigDecimal2 = new BigDecimal(Double.toString(number2));
		return RoundingMath.roundTwoDecimals(bigDecimal1.subtract(bigDecimal2).doubleValue());
	}
	
	public static double divideRounded(double number1, double number2)
	{
		return divideToScale(number1, number2, 2);
	}
	
	public static double multiplyRounded(double number1, double number2)
	{
	        BigDecimal bigDecimal1 = new BigDecimal(number1);
	        BigDecimal bigDecimal2 = new BigDecimal(number2);
	        return RoundingMath.roundTwoDecimals(bigDecimal1.multiply(bigDecimal2).doubleValue());
	}
	
	public static double divideToScale(double value1, double value2, int scale)
    {
        // A zero divisor only prints a stack trace here; the divide below then throws
        // ArithmeticException.
        if (value2 == 0) 
        {
        	try 
        	{
        		throw new Exception("");
        	}
        	catch(Exception e) 
        	{
        		e.printStackTrace();
        	}
        }
        
        BigDecimal b1 = new BigDecimal(Double.toString(value1));
        BigDecimal b2 = new BigDecimal(Double.toString(value2));
        // Ten divided by three at scale 2 gives 3.33.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
	
	public static boolean matchesRegex(String regex, String input) 
	{
		// matches requires the whole input to fit the pattern, and the pattern is compiled on
		// every call.
		return (Pattern.compile(regex)).matcher(input).matches();
	}
	
	public static boolean matchesDefaultPattern(String value) 
	{
		return RoundingMath.matchesRegex("", value);
	}
	
	public static String toPercentString(double value)
	{
		// 0.1234 becomes 12.34 and the int cast gives "12"; 0.12996 rounds to 13.00 first, giving
		// "13".
		BigDecimal bigDecimal = new BigDecimal(value * 100);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
		return String.valueOf((int)bigDecimal.doubleValue());
	}
	
	public static boolean isValidPattern(String value)
	{
		return value.matches("") || value.matches("") || value.matches("");
	}

}

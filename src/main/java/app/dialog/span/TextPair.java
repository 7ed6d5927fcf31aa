/*
 * Holds up to three label and value string pairs (head, middle, tail), concatenates them with
 * joinPairs and counts their characters through length methods that treat null or empty as 0. The
 * constructors fill one, two or three pairs.
 */
package app.dialog.span;

import org.apache.commons.lang3.StringUtils;

public class TextPair 
{
	/**
	 * Fields start null: the two-argument constructor leaves middle and tail pairs null and the
	 * four-argument one leaves the tail pair null.
	 */
	public String head;
	public String headValue;
	public String middle;
	public String middleValue;
	public String tail;
	public String tailValue;
	
	public TextPair(String head, String headValue) 
	{
		this.head = head;
		this.headValue = headValue;
	}
	
	public void setHeadValue(String headValue) {
		this.headValue = headValue;
	}
	
	public void setMiddleValue(String middleValue) {
		this.middleValue = middleValue;
	}
	
	public void setTailValue(String tailValue) {
		this.tailValue = tailValue;
	}
	
	public void setHead(String head) {
		this.head = head;
	}
	
	public void setMiddle(String middle) {
		this.middle = middle;
	}
	
	public void setTail(String tail) {
		this.tail = tail;
	}
	
	public String getHeadValue() {
		return headValue;
	}

	public String getMiddleValue() {
		return middleValue;
	}
	
	/**
	 * StringUtils.isEmpty covers both null and "", so unset fields count as 0.
	 */
	public int middleValueLength() {
		return StringUtils.isEmpty(middleValue) ? 0 : middleValue.length();
	}

	public String getTailValue() {
		return tailValue;
	}
	
	public int tailValueLength() {
		return StringUtils.isEmpty(tailValue) ? 0 : tailValue.length();
	}
	
	public int headValueLength() {
		return StringUtils.isEmpty(headValue) ? 0 : headValue.length();
	}
	
	public String getHead() {
		return head;
	}

	public String getMiddle() {
		return middle;
	}
	
	public int middleLength() {
		return StringUtils.isEmpty(middle) ? 0 : middle.length();
	}

	public String getTail() {
		return tail;
	}
	
	public int tailLength() {
		return StringUtils.isEmpty(tail) ? 0 : tail.length();
	}
	
	public int headLength() {
		return StringUtils.isEmpty(head) ? 0 : head.length();
	}

	/**
	 * A null label omits its pair, so new TextPair("A:", "1") joins to "A:1"; a null value beside
	 * a non-null label appears as the text null.
	 */
	public String joinPairs() {
		return (head != null ? (head + headValue) : "") 
				+ (middle != null ? (middle + middleValue) : "")
				+ (tail != null ? (tail + tailValue) : "");
	}

	/**
	 * For ("Qty ", "12", "x", "3") this gives 4 + 2 + 1 + 1 + 0 = 8, matching the length of
	 * joinPairs when no value is null.
	 */
	public int totalLength() {
		return middlePairsLength() + tailPairLength();
	}

	/**
	 * Covers the head and middle pairs; tailPairLength supplies the rest.
	 */
	public int middlePairsLength() {
		return headPairLength() + middlePairLength();
	}

	public int headPairLength() {
		return headLength() + headValueLength();
	}

	public int middlePairLength() {
		return middleLength() + middleValueLength();
	}

	public int tailPairLength() {
		return tailLength() + tailValueLength();
	}

	public TextPair(String head, String headValue, String middle, String middleValue) 
	{
		this.head = head;
		this.headValue = headValue;
		this.middle = middle;
		this.middleValue = middleValue;
	}

	public TextPair(String head, String headValue, String middle, String middleValue, String tail, String tailValue) 
	{
		this.head = head;
		this.headValue = headValue;
		this.middle = middle;
		this.middleValue = middleValue;
		this.tail = tail;
		this.tailValue = tailValue;
	}
	
}

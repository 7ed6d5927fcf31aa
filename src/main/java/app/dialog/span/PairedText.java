/*
 * Holds four label and value string pairs (head, middle, tail, suffix), concatenates them in that
 * order with joinPairs and reports character counts through nested length methods. Each leaf
 * length method counts a null or empty string as 0, and the composite methods sum them up to
 * totalLength.
 */
package app.dialog.span;

import org.apache.commons.lang3.StringUtils;

public class PairedText 
{
	/**
	 * These "" defaults are replaced by the constructor's arguments, so a null passed in stays
	 * null.
	 */
	public String head = "";
	public String headValue = "";
	public String middle = "";
	public String middleValue = "";
	public String tail = "";
	public String tailValue = "";
	public String suffix = "";
	public String suffixValue = "";

	public PairedText(String head, String headValue, String middle, String middleValue, String tail,
                      String tailValue, String suffix, String suffixValue) 
	{
		this.head = head;
		this.headValue = headValue;
		this.middle = middle;
		this.middleValue = middleValue;
		this.tail = tail;
		this.tailValue = tailValue;
		this.suffix = suffix;
		this.suffixValue = suffixValue;
	}
	
	/**
	 * Adds all eight lengths: with head "A:", headValue "12", middle "B:", middleValue "3" and the
	 * rest empty, headPairLength 4 plus tailPairLength 3 give middlePairsLength 7, tail and suffix
	 * add 0, so the total is 7.
	 */
	public int totalLength() {
		return headAndMiddleLength() + suffixPairLength();
	}

	/**
	 * Despite the name this covers the head, middle and tail pairs; only the suffix pair is left
	 * to suffixPairLength.
	 */
	public int headAndMiddleLength() {
		return middlePairsLength() + tailAndSuffixLength();
	}

	public int middlePairsLength() {
		return headPairLength() + tailPairLength();
	}

	public int suffixPairLength() {
		return suffixLength() + suffixValueLength();
	}

	public int headPairLength() {
		return headLength() + headValueLength();
	}

	/**
	 * Counts the middle label and value, not the tail pair.
	 */
	public int tailPairLength() {
		return middleLength() + middleValueLength();
	}

	/**
	 * Counts the tail label and value only, not the suffix.
	 */
	public int tailAndSuffixLength() {
		return tailLength() + tailValueLength();
	}
	
	public void setHeadValue(String headValue) {
		this.headValue = headValue;
	}
	
	public void setSuffixValue(String suffixValue) {
		this.suffixValue = suffixValue;
	}
	
	public void setTailValue(String tailValue) {
		this.tailValue = tailValue;
	}
	
	public void setSuffix(String suffix) {
		this.suffix = suffix;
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
	
	public void setMiddleValue(String middleValue) {
		this.middleValue = middleValue;
	}
	
	public String getHeadValue() {
		return headValue;
	}

	public String getMiddleValue() {
		return middleValue;
	}
	
	/**
	 * StringUtils.isEmpty is true for null and "", so these return 0 rather than throwing on a
	 * null field.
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
	
	public String getSuffixValue() {
		return suffixValue;
	}
	
	public int suffixValueLength() {
		return StringUtils.isEmpty(suffixValue) ? 0 : suffixValue.length();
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
	
	public String getSuffix() {
		return suffix;
	}
	
	public int suffixLength() {
		return StringUtils.isEmpty(suffix) ? 0 : suffix.length();
	}
	
	public int headLength() {
		return StringUtils.isEmpty(head) ? 0 : head.length();
	}

	/**
	 * A null label drops its whole pair, but a null value beside a non-null label is appended as
	 * the text null by string concatenation.
	 */
	public String joinPairs() {
		return (head != null ? (head + headValue) : "") 
				+ (middle != null ? (middle + middleValue) : "")
				+ (tail != null ? (tail + tailValue) : "") 
				+ (suffix != null ? (suffix + suffixValue) : "");
	}
	
}

/*
 * A mutable record of an integer code, label, count, note, level and tag, built by one of four
 * constructors that each fill a different subset and then read or changed through getters and
 * setters. Fields a constructor skips keep the Java defaults of 0 or null.
 */
package app.dialog.span;

@Deprecated
public class LegacyRecord 
{	
	public int code;
	
	/**
	 * Starts at 0 and only the deprecated five-argument constructor changes it; there is no
	 * setter.
	 */
	@Deprecated
	public int legacyCode = 0;
	
	public String label;
	public int count;
	public String note;
	public int level;
	public String tag;
	
	public LegacyRecord(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	public LegacyRecord(int code, String label, int count, String note) {
		this.code = code;
		this.label = label;
		this.count = count;
		this.note = note;
	}
	
	/**
	 * The only constructor that sets legacyCode; it leaves level and tag unset.
	 */
	@Deprecated
	public LegacyRecord(int legacyCode, int code, String label, int count, String note) {
		this.legacyCode = legacyCode;
		this.code = code;
		this.label = label;
		this.count = count;
		this.note = note;
	}
	
	public LegacyRecord(int code, String label, int count, String note, int level, String tag) {
		this.code = code;
		this.label = label;
		this.count = count;
		this.note = note;
		this.level = level;
		this.tag = tag;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	
	public String getLabel() {
		return label;
	}

	public String getNote() {
		return note;
	}
	
	public String getTag() {
		return tag;
	}

	public int getCode() {
		return code;
	}
	
	public int getCount() {
		return count;
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	@Deprecated
	public int getLegacyCode() {
		return legacyCode;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
}

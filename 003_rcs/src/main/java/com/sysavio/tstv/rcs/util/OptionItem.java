package com.sysavio.tstv.rcs.util;

import java.io.Serializable;

/**
 * One option of a drop-down list: the value that is submitted and what is shown for it. What is
 * shown is either a literal label or the resource key of a localized label; the item holds one of
 * the two and the other stays null.
 */
public class OptionItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The submitted value
	 */
	private String value;

	/**
	 * The text shown, when it is not localized
	 */
	private String label;

	/**
	 * The resource key of the text shown, when it is localized
	 */
	private String key;

	/**
	 * @param value
	 *            the submitted value
	 * @param label
	 *            the text shown
	 */
	public OptionItem(String value, String label) {
		this(value, label, null);
	}

	/**
	 * For HQL constructor expressions that select a numeric id as the value, e.g.
	 * "new OptionItem(r.ruleId, r.name)". The id is kept as its decimal text.
	 */
	public OptionItem(Long value, String label) {
		this(String.valueOf(value), label, null);
	}

	private OptionItem(String value, String label, String key) {
		this.value = value;
		this.label = label;
		this.key = key;
	}

	/**
	 * @param value
	 *            the submitted value
	 * @param key
	 *            the resource key of the text shown
	 */
	public static OptionItem getOptionItemWithKey(String value, String key) {
		return new OptionItem(value, null, key);
	}

	/**
	 * @param value
	 *            the submitted value
	 * @param label
	 *            the text shown, not localized
	 */
	public static OptionItem getOptionItemWithValue(String value, String label) {
		return new OptionItem(value, label, null);
	}

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Items are equal when value, label and key are, so a new item can stand for one already in a
	 * list, e.g. to remove it.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof OptionItem)) {
			return false;
		}
		OptionItem other = (OptionItem) obj;
		return equal(value, other.value) && equal(label, other.label) && equal(key, other.key);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}

	private static boolean equal(String a, String b) {
		return (a == null) ? b == null : a.equals(b);
	}
}

// Stand-in for the sort order of the vendor's displaytag fork (com.sysavio.displaytag.properties.SortOrderEnum).
// Each constant stands for the matching org.displaytag.properties.SortOrderEnum of displaytag 1.2.
package com.sysavio.displaytag.properties;

public final class SortOrderEnum {

	public static final SortOrderEnum ASCENDING = new SortOrderEnum(org.displaytag.properties.SortOrderEnum.ASCENDING);

	public static final SortOrderEnum DESCENDING = new SortOrderEnum(org.displaytag.properties.SortOrderEnum.DESCENDING);

	private final org.displaytag.properties.SortOrderEnum displaytagOrder;

	private SortOrderEnum(org.displaytag.properties.SortOrderEnum displaytagOrder) {
		this.displaytagOrder = displaytagOrder;
	}

	/**
	 * The displaytag 1.2 order this one stands for.
	 */
	public org.displaytag.properties.SortOrderEnum getDisplaytagOrder() {
		return displaytagOrder;
	}
}

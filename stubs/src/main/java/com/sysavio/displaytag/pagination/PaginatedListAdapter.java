// Stand-in for the list adapter of the vendor's displaytag fork
// (com.sysavio.displaytag.pagination.PaginatedListAdapter): one page of rows plus the full row
// count and the PaginationInfo it was read for, as the org.displaytag.pagination.PaginatedList of
// displaytag 1.2, so <display:table> pages and sorts it externally.
package com.sysavio.displaytag.pagination;

import java.util.List;

import org.displaytag.pagination.PaginatedList;
import org.displaytag.properties.SortOrderEnum;

public class PaginatedListAdapter implements PaginatedList {

	private final List<?> list;
	private final int fullListSize;
	private final PaginationInfo paginationInfo;

	public PaginatedListAdapter(List<?> list, int fullListSize, PaginationInfo paginationInfo) {
		this.list = list;
		this.fullListSize = fullListSize;
		this.paginationInfo = paginationInfo;
	}

	public List getList() {
		return list;
	}

	public int getPageNumber() {
		return paginationInfo.getPageNumber();
	}

	public int getObjectsPerPage() {
		return paginationInfo.getResultsPerPage();
	}

	public int getFullListSize() {
		return fullListSize;
	}

	public String getSortCriterion() {
		return paginationInfo.getSortCriterion();
	}

	public SortOrderEnum getSortDirection() {
		com.sysavio.displaytag.properties.SortOrderEnum sortDirection = paginationInfo.getSortDirection();
		return sortDirection == null ? null : sortDirection.getDisplaytagOrder();
	}

	/**
	 * No search id: each request reads its page again.
	 */
	public String getSearchId() {
		return null;
	}
}

// Stand-in for the paging/sorting request of the vendor's displaytag fork
// (com.sysavio.displaytag.pagination.PaginationInfo): which page of a table to show, how many rows
// a page has, and the sort column and direction, as read from the request by PaginationUtil.
package com.sysavio.displaytag.pagination;

import com.sysavio.displaytag.properties.SortOrderEnum;

public class PaginationInfo {

	private final int pageNumber;
	private final int resultsPerPage;
	private final String sortCriterion;
	private final SortOrderEnum sortDirection;

	/**
	 * @param pageNumber the page, counted from 1
	 */
	public PaginationInfo(int pageNumber, int resultsPerPage, String sortCriterion, SortOrderEnum sortDirection) {
		this.pageNumber = pageNumber;
		this.resultsPerPage = resultsPerPage;
		this.sortCriterion = sortCriterion;
		this.sortDirection = sortDirection;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getResultsPerPage() {
		return resultsPerPage;
	}

	/**
	 * The 0-based index of the page's first row, e.g. page 3 of 25 rows gives 50.
	 */
	public int getResultStartingIndex() {
		return (pageNumber - 1) * resultsPerPage;
	}

	/**
	 * The sort column, or null when none was asked.
	 */
	public String getSortCriterion() {
		return sortCriterion;
	}

	public SortOrderEnum getSortDirection() {
		return sortDirection;
	}
}

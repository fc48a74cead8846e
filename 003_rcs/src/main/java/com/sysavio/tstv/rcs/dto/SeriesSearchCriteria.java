package com.sysavio.tstv.rcs.dto;

import java.util.List;

/**
 * Criteria and page bounds of a series search.
 */
public class SeriesSearchCriteria {

	/**
	 * Ids of the RMs the user may approve on; no RMs means no result
	 */
	private List<Long> rmsInApprovals;
	/**
	 * "SEARCH_SCOPE_FUTURE_ONLY" limits the search to future schedules
	 */
	private String scope = "";
	private String searchText;
	/**
	 * Station ids to search in; none means all
	 */
	private List<String> selectedChannels;
	/**
	 * Program ids chosen on the page
	 */
	private List<String> selectedPrograms;
	/**
	 * Series ids chosen on the page
	 */
	private List<String> selectedSeries;
	private String sortColumnName;
	/**
	 * "asc" or "desc"
	 */
	private String sortOrder;
	/**
	 * First row number of the page, counting from 1
	 */
	private int minRowNum;
	/**
	 * Row number after the last row of the page
	 */
	private int maxRowNum;

	public List<Long> getRmsInApprovals() {
		return rmsInApprovals;
	}

	public void setRmsInApprovals(List<Long> rmsInApprovals) {
		this.rmsInApprovals = rmsInApprovals;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public List<String> getSelectedChannels() {
		return selectedChannels;
	}

	public void setSelectedChannels(List<String> selectedChannels) {
		this.selectedChannels = selectedChannels;
	}

	public List<String> getSelectedPrograms() {
		return selectedPrograms;
	}

	public void setSelectedPrograms(List<String> selectedPrograms) {
		this.selectedPrograms = selectedPrograms;
	}

	public List<String> getSelectedSeries() {
		return selectedSeries;
	}

	public void setSelectedSeries(List<String> selectedSeries) {
		this.selectedSeries = selectedSeries;
	}

	public String getSortColumnName() {
		return sortColumnName;
	}

	public void setSortColumnName(String sortColumnName) {
		this.sortColumnName = sortColumnName;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getMinRowNum() {
		return minRowNum;
	}

	public void setMinRowNum(int minRowNum) {
		this.minRowNum = minRowNum;
	}

	public int getMaxRowNum() {
		return maxRowNum;
	}

	public void setMaxRowNum(int maxRowNum) {
		this.maxRowNum = maxRowNum;
	}
}

package com.sysavio.tstv.rcs.form;

import com.sysavio.tstv.rcs.dto.PGSearchCriteria;
import com.sysavio.tstv.rcs.dto.SchedulingProgramGuide;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.util.OptionItem;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * This Class is used for program guide
 * 
 * 
 */
public class ProgramGuideViewForm extends BaseForm {
	/**
	 * Starts non-null, but clean() sets it to null, so after clean() the getter returns null until
	 * a new guide is set.
	 */
	private SchedulingProgramGuide schedulingProgramGuide = new SchedulingProgramGuide();
	private PGSearchCriteria searchCriteria = new PGSearchCriteria();
	private List<OptionItem> RMItems = new ArrayList<OptionItem>();
	private List<OptionItem> timeItems = new ArrayList<OptionItem>();
	/**
	 * Kept as a string. clean() puts it back to "0".
	 */
	private String refreshRate="0";
	private boolean guideStatus = false;
	private boolean dynamicRefresh = false;
	/**
	 * Page numbering starts at 1, while totalPages starts at 0. Until a search sets the total,
	 * currentPage is greater than totalPages.
	 */
	private int currentPage = 1;
	private int totalPages = 0;
	/**
	 * Defaults to -1. clean() does not reset it, so a format set once stays for the life of this
	 * form instance.
	 */
	private int timeDisplayFormat = -1;
	/** Flag to determine whether user has selected valid uid or not  **/
	private boolean invalidUser = false;
	/** Flag to determine whether accessible RMs are there for user or not  **/
	private boolean noAccessibleRMs = false;
	/** Flag to determine whether configured RMs are there or not  **/
	private boolean noconfiguredRMs = false;
	
	/**
	 * The selected rm for which recording is to be schedule
	 */
	private Rm selectedRm;
	/**
	 * No default list: the getter returns null until the setter is called.
	 */
	private ArrayList<String> stationWithRightList;
	
	/**
	 * Null until set, like stationWithRightList.
	 */
	private ArrayList<String> stationHavingRecordingList;
	
	/**
	 * This to get/set stations
	 */
	private String selectedStationId;
	/**
	 * Empty strings, not null, until the advanced search defaults are set.
	 */
	private String defaultTitle="";
	private String defaultProgram="";
	private String defaultDuration="";
	
	
	/**
	 * Method to get default search adavanced criteria
	 */
	public String getDefaultTitle() {
		return defaultTitle;
	}
	/**
	 * Method to set default search adavanced criteria
	 */
	public void setDefaultTitle(String defaultTitle) {
		this.defaultTitle = defaultTitle;
	}
	

	/**
	 * Method to get default search adavanced criteria
	 */
	public String getDefaultProgram() {
		return defaultProgram;
	}
	/**
	 * Method to set default search adavanced criteria
	 */
	public void setDefaultProgram(String defaultProgram) {
		this.defaultProgram = defaultProgram;
	}
	
	
	/**
	 * Method to get default search adavanced criteria
	 */
	public String getDefaultDuration() {
		return defaultDuration;
	}
	/**
	 * Method to set default search adavanced criteria
	 */
	public void setDefaultDuration(String defaultDuration) {
		this.defaultDuration = defaultDuration;
	}
	
	/**
	 * Method to get Selected Station ID
	 */
	public String getSelectedStationId() {
		return selectedStationId;
	}
	/**
	 * Method to set selected  Station ID
	 */
	public void setSelectedStationId(String selectedStationId) {
		this.selectedStationId = selectedStationId;
	}
	/**
	 * Method to get list of station having recording.
	 */
	public ArrayList<String> getStationHavingRecordingList() {
		return stationHavingRecordingList;
	}
	/**
	 * Method to set list of sation having recording.
	 */
	public void setStationHavingRecordingList(ArrayList<String> stationHavingRecordingList) {
		this.stationHavingRecordingList = stationHavingRecordingList;
	}
	
	/**
	 * Method to get list of station to which user has right.
	 */
	public ArrayList<String> getStationWithRightList() {
		return stationWithRightList;
	}
	/**
	 * Method to set list of sations to which user has right.
	 */
	public void setStationWithRightList(ArrayList<String> stationWithRightList) {
		this.stationWithRightList = stationWithRightList;
	}
	
	/**
	 * Method to get schedulingProgramGuide
	 */
	public SchedulingProgramGuide getSchedulingProgramGuide() {
		return schedulingProgramGuide;
	}
	
	/**
	 * Method to set schedulingProgramGuide
	 */
	public void setSchedulingProgramGuide(
			SchedulingProgramGuide schedulingProgramGuide) {
		this.schedulingProgramGuide = schedulingProgramGuide;
	}
	
	
	
	
	/**
	 * Method to get currentPage.
	 */
	public int getCurrentPage() {
		return currentPage;
	}
	/**
	 * Method to set currentPage.
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * Method to get totalPages.
	 */
	public int getTotalPages() {
		return totalPages;
	}

	/**
	 * Method to set totalPages.
	 */
	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	
	/**
	 * Method to get the dynamicRefresh.
	 */
	public boolean getDynamicRefresh() {
		return dynamicRefresh;
	}

	/**
	 * Method to set the dynamicRefresh.
	 */
	public void setDynamicRefresh(boolean dynamicRefresh) {
		this.dynamicRefresh = dynamicRefresh;
	}
	
	/**
	 * Method to get whether user is invalid
	 */
	public boolean isInvalidUser() {
		return invalidUser;
	}

	/**
	 * Method to set whether user is invalid
	 */
	public void setInvalidUser(boolean invalidUser) {
		this.invalidUser = invalidUser;
	}

	/**
	 * Method to get whether there are accessible RMs for user or not.
	 */
	public boolean isNoAccessibleRMs() {
		return noAccessibleRMs;
	}

	/**
	 * Method to set whether there are accessible RMs for user or not.
	 */
	public void setNoAccessibleRMs(boolean noAccessibleRMs) {
		this.noAccessibleRMs = noAccessibleRMs;
	}

	/**
	 * Method to get whether there are configured RMs exists or not.
	 */
	public boolean isNoconfiguredRMs() {
		return noconfiguredRMs;
	}

	/**
	 * Method to set whether there are configured RMs exists or not.
	 */
	public void setNoconfiguredRMs(boolean noconfiguredRMs) {
		this.noconfiguredRMs = noconfiguredRMs;
	}

	/**
	 * Method to get selectedRm.
	 */
	public Rm getSelectedRm() {
		return selectedRm;
	}

	/**
	 * Method to set selectedRm.
	 */
	public void setSelectedRm(Rm selectedRm) {
		this.selectedRm = selectedRm;
	}

	/**
	 * Method to get the searchCriteria.
	 */
	public PGSearchCriteria getSearchCriteria() {
		return searchCriteria;
	}
	/**
	 * Method to set the searchCriteria.
	 */
	public void setSearchCriteria(PGSearchCriteria searchCriteria) {
		this.searchCriteria = searchCriteria;
	}
	
	
	/**
	 * Method to get the timeItems.
	 */
	public List<OptionItem> getTimeItems() {
		return timeItems;
	}
	/**
	 * Method to set the timeItems.
	 */
	public void setTimeItems(List<OptionItem> timeItems) {
		this.timeItems = timeItems;
	}
	
	
	/**
	 * Method to get refreshRate.
	 */
	public String getRefreshRate() {
		return refreshRate;
	}
	/**
	 * Method to set refreshRate.
	 */
	public void setRefreshRate(String refreshRate) {
		this.refreshRate = refreshRate;
	}
	/**
	 * Method to get guideStatus.
	 */
	public boolean isGuideStatus() {
		return guideStatus;
	}
	/**
	 * Method to set guideStatus.
	 */
	public void setGuideStatus(boolean guideStatus) {
		this.guideStatus = guideStatus;
	}
	/**
	 * Method to get time display format
	 */
	public int getTimeDisplayFormat() {
		return timeDisplayFormat;
	}
	/**
	 * Method to set time display format
	 */
	public void setTimeDisplayFormat(int timeDisplayFormat) {
		this.timeDisplayFormat = timeDisplayFormat;
	}
	
	
	/**
	 * No model mapping: the form holds display state only.
	 */
	@Override
	public void setFormFromModel() {
	}

	@Override
	public void setModelFromForm() {
	}

	/**
	 * Empty, so nothing is cleared before Struts fills the form again. Any field not sent in a
	 * request, including a boolean, keeps its previous value.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
	}
	
	/**
	 * Validates the form; no checks are performed.
	 */
	@Override
	public ActionErrors validate(ActionMapping mapping,
			HttpServletRequest request) {
		// Always returns an empty ActionErrors, so validation never stops the request.
		ActionErrors errors = new ActionErrors();
		return errors;
	}
	
	/**
	 * Clean up method to reset objects.
	 */
	public void clean() {
		// Only the guide, RM list, refresh rate and status are reset. Search criteria, time items,
		// paging, flags and station fields keep their values.
		schedulingProgramGuide=null;
		// Cleared in place, so a list passed to setRMItems is emptied for its other holders too.
		RMItems.clear();
		refreshRate="0";
		guideStatus = false;
	}

	/**
	 * Method to get RMItems.
	 */
	public List<OptionItem> getRMItems() {
		return RMItems;
	}

	/**
	 * Method to set RMItems.
	 */
	public void setRMItems(List<OptionItem> items) {
		// Stores the caller's list reference, which clean() later empties.
		RMItems = items;
	}
	
}

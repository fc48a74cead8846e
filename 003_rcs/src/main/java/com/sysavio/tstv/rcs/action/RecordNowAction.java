/*
 * Prepares the record-now popup for the station named in the request. It takes the station id and
 * the form's selected RM and asks the record-now helper for two lists: stations with rights and
 * stations already recording. It also fetches the schedule airing now on that station. Both
 * results are copied into the form before forwarding to "success".
 */
package com.sysavio.tstv.rcs.action;

import com.sysavio.tstv.rcs.form.ProgramGuideViewForm;
import com.sysavio.tstv.rcs.helper.RCSHelperFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RecordNowAction extends BaseDispatchAction {
	
	private static final Log log = LogFactory.getLog(RecordNowAction.class);// logging
    
	
	public ActionForward constructRecordNowPopUp(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		String stationId=request.getParameter("selectedStation");
		ProgramGuideViewForm pgform=(ProgramGuideViewForm)form;
		try{
			log.info("Inside Try block of Record Now Starting");
		pgform.setSelectedStationId(stationId);
		// The helper returns a map whose key is the station-with-right list and whose value is the
		// station-having-recording list.
		HashMap<ArrayList<String>,ArrayList<String>>mapforEnableDisableLogicForRecordNow=RCSHelperFactory.getHelperFactory().getRecordNowHelper().validateRecordNowForStations(pgform.getSelectedRm().getRmId().toString());
        Set<Map.Entry<ArrayList<String>,ArrayList<String>>> set=mapforEnableDisableLogicForRecordNow.entrySet();
		Iterator<Map.Entry<ArrayList<String>,ArrayList<String>>> i=set.iterator();
		ArrayList<String>stationWithRightList = null;
		ArrayList<String> stationHavingRecordingList=null;
		 // Only the last entry survives this loop. If the map is empty, both lists stay null and
		 // are set on the form as null.
		 while(i.hasNext()){
			
		            Map.Entry me=i.next();
		            stationWithRightList=(ArrayList<String>)me.getKey();
		            stationHavingRecordingList=(ArrayList<String>)me.getValue();
		    }
		
		pgform.setStationWithRightList(stationWithRightList);
		pgform.setStationHavingRecordingList(stationHavingRecordingList);
		long rmId=pgform.getSelectedRm().getRmId();
		ArrayList<String> lstObj=RCSHelperFactory.getHelperFactory().getRecordNowHelper().retrieveCurrentScheduleAndProgramAtNowOnSelectedChannel(stationId,rmId);

		// A non-empty list is read by position: index 0 is the title, 1 the program and 2 the
		// duration. A null or empty list resets all three to empty strings.
		if(lstObj!=null && lstObj.size()!=0){
			pgform.setDefaultTitle(lstObj.get(0));
			pgform.setDefaultProgram(lstObj.get(1));
			pgform.setDefaultDuration(lstObj.get(2));
		}else{
			pgform.setDefaultTitle("");
			pgform.setDefaultProgram("");
			pgform.setDefaultDuration("");
		}
		
		
		log.info("Inside Try block of Record Now Ending");
	}catch(Exception e){
		log.error("Exception while retrieving record Now functionality information", e);
		// The exception is logged and rethrown, so the caller sees the failure and no "success"
		// forward is returned.
		throw e;
	}
		log.debug("End - Constructing the Program Guide");
		return mapping.findForward("success");
	}
	

}

/*
 * Passes record-now requests to the record-now DAO obtained from RCSDaoFactory, logging each
 * failure as fatal and rethrowing the same exception. Creating schedule and program entries also
 * triggers rights processing through the shared RCSHelperFactory, which creates and registers this
 * helper in initialize.
 */
package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.dao.RCSDaoFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RecordNowHelper extends BaseHelper {

    private static final Log log = LogFactory.getLog(RecordNowHelper.class);

    public HashMap<ArrayList<String>, ArrayList<String>> validateRecordNowForStations(String rmId) throws Exception {
        HashMap<ArrayList<String>, ArrayList<String>> mapforEnableDisableLogicForRecordNow = null;
        try {
            // If the DAO throws, the exception is rethrown, so the null initial value is never
            // returned for that case.
            mapforEnableDisableLogicForRecordNow =  RCSDaoFactory.getDaoFactory().getRecordNowDao().validateRecordNowForStations(rmId);
        } catch (Exception e) {
            log.fatal("Error validateRecordNowForStations " + e);
            throw e;
        }
        return mapforEnableDisableLogicForRecordNow;
    }

    public ArrayList createScheduleAndProgramEntries(String title, String program, String duration, String selectedStation, long l) throws Exception {
        try {
            ArrayList lstObj = RCSDaoFactory.getDaoFactory().getRecordNowDao().createScheduleAndProgramEntries(title, program, duration, selectedStation, l);
            // Runs only after the DAO call has returned; if rights processing throws, the entries
            // the DAO created are not undone here.
            RCSHelperFactory.getHelperFactory().getRightsHelper().processRights(false, 0);
            return lstObj;
        } catch (Exception e) {
            log.fatal("Error createManualRecordings " + e);
            throw e;
        }
    }

    public ArrayList retrieveCurrentScheduleAndProgramAtNowOnSelectedChannel(String stationId, Long rmId) throws Exception {
        try {
            return RCSDaoFactory.getDaoFactory().getRecordNowDao().retrieveCurrentScheduleAndProgramAtNowOnSelectedChannel(stationId, rmId);
        } catch (Exception e) {
            log.fatal("Error createManualRecordings " + e);
            throw e;
        }
    }
    public long getRMPreprocessingInterval(String stationId) throws Exception {
        // The -1 is never returned on failure because the exception is rethrown; the caller gets
        // exactly what the DAO returns.
        long result = -1;
        try {
            result = RCSDaoFactory.getDaoFactory().getRecordNowDao().getRMPreprocessingInterval(stationId);
        } catch (Exception e) {
            log.fatal("Error while getting Pre-Processing interval " + e);
            throw e;
        }
        return result;
    }
}

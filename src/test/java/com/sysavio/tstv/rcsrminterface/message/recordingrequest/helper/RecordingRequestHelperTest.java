/*
 * Round-trips recording messages through the shared RecordingRequestHelper: each test builds a
 * message, marshals it to XML and unmarshals that text, then compares the fields. One test covers
 * a RecordingRequest with one RecordingInstance, then a RecordingResponse carrying a refusal code
 * and description. The other test puts a Status into a RecordingRequest's instance list and
 * expects a Status back with its own fields intact. The time helper gives fixed instants, so
 * start, end and update times are compared by milliseconds.
 */
package com.sysavio.tstv.rcsrminterface.message.recordingrequest.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Calendar;

import org.junit.Test;

import com.sysavio.tstv.rcsrminterface.model.RecordingInstance;
import com.sysavio.tstv.rcsrminterface.model.RecordingRequest;
import com.sysavio.tstv.rcsrminterface.model.RecordingResponse;
import com.sysavio.tstv.rcsrminterface.model.RecordingResponseInstance;
import com.sysavio.tstv.rcsrminterface.model.Status;

/**
 * The recording messages: the request the RCS sends and the RM's response, and the status report
 * an RM posts to the RCS (StatusServlet casts its instances to Status).
 */
public class RecordingRequestHelperTest {

    /**
     * JUnit creates a new test instance for each test method, so this field is read again per
     * test.
     */
    private final RecordingRequestHelper helper = RecordingRequestHelper.getInstance();

    @Test
    public void aRequestAndItsResponseReadBack() throws Exception {
        Calendar start = time(0);
        // A one-hour window: time(3600) is 3,600,000 ms after time(0).
        Calendar end = time(3600);
        RecordingInstance instance = new RecordingInstance();
        instance.setAssetId("A1");
        instance.setRmId(5);
        instance.setPoolId(9);
        instance.setRequestType(1);
        instance.setStationId("10001");
        instance.setStartTime(start);
        instance.setEndTime(end);
        RecordingRequest request = new RecordingRequest();
        request.getRecordingInstances().add(instance);

        StringWriter xml = new StringWriter();
        helper.marshal(xml, request);
        // get(0) takes the only instance added to the request.
        RecordingInstance read = helper.unMarshallRequest(new StringReader(xml.toString())).getRecordingInstances().get(0);
        assertEquals("A1", read.getAssetId());
        assertEquals(5, read.getRmId());
        assertEquals(9, read.getPoolId());
        assertEquals(1, read.getRequestType());
        assertEquals("10001", read.getStationId());
        assertEquals(start.getTimeInMillis(), read.getStartTime().getTimeInMillis());
        assertEquals(end.getTimeInMillis(), read.getEndTime().getTimeInMillis());

        RecordingResponseInstance refused = new RecordingResponseInstance();
        refused.setCode(1004);
        refused.setErrorDescription("Channel 10001 is not in the lineup of pool 9");
        RecordingResponse response = new RecordingResponse();
        response.getRecordingResponseInstances().add(refused);
        // A fresh writer, so the response XML is not appended to the request's text.
        xml = new StringWriter();
        helper.marshal(xml, response);
        RecordingResponseInstance readResponse = helper.unMarshallResponse(new StringReader(xml.toString()))
                .getRecordingResponseInstances().get(0);
        assertEquals(1004, readResponse.getCode());
        assertEquals("Channel 10001 is not in the lineup of pool 9", readResponse.getErrorDescription());
    }

    @Test
    public void aStatusReportReadsBackAsStatus() throws Exception {
        Status status = new Status();
        status.setAssetId("A1");
        status.setPoolId(9);
        status.setStatus(204);
        status.setErrorDescription("recording");
        status.setSubComponentId(3L);
        status.setSubComponentType("RTC");
        status.setLastStatusUpdate(time(60));
        RecordingRequest report = new RecordingRequest();
        // Status is stored in a list of RecordingInstance, so it must be one of its subtypes;
        // reading it back must keep that subtype.
        report.getRecordingInstances().add(status);

        StringWriter xml = new StringWriter();
        helper.marshal(xml, report);
        RecordingInstance read = helper.unMarshallRequest(new StringReader(xml.toString())).getRecordingInstances().get(0);
        // Checked first because the cast on the next line would otherwise throw ClassCastException
        // instead of failing with a message.
        assertTrue(read instanceof Status);
        Status readStatus = (Status) read;
        assertEquals("A1", readStatus.getAssetId());
        assertEquals(9, readStatus.getPoolId());
        assertEquals(204, readStatus.getStatus());
        assertEquals(Long.valueOf(3L), readStatus.getSubComponentId());
        assertEquals("RTC", readStatus.getSubComponentType());
        // time(60) builds a new Calendar for the same instant, so the comparison rests on
        // millisecond values, not identity.
        assertEquals(time(60).getTimeInMillis(), readStatus.getLastStatusUpdate().getTimeInMillis());
    }

    /** A fixed time, the given seconds after 2099-06-02 20:00 UTC. */
    private static Calendar time(int seconds) {
        // getInstance uses the default zone, but setTimeInMillis fixes the instant, so the results
        // don't depend on the machine's zone.
        Calendar calendar = Calendar.getInstance();
        // seconds * 1000L is computed as a long, so the product can't overflow int for large
        // second counts.
        calendar.setTimeInMillis(4084113600000L + seconds * 1000L);
        return calendar;
    }
}

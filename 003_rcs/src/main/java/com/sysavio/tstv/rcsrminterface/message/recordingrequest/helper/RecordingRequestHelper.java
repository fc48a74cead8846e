package com.sysavio.tstv.rcsrminterface.message.recordingrequest.helper;

import com.sysavio.tstv.rcsrminterface.model.RecordingRequest;
import com.sysavio.tstv.rcsrminterface.model.RecordingResponse;
import com.sysavio.tstv.rcsrminterface.model.util.MessageBinding;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Writes and reads the recording messages: a recording request from the RCS to an RM and the RM's
 * recording response, and the status report (a recording request of Status instances) an RM
 * posts to the RCS.
 */
public class RecordingRequestHelper {

	private static final RecordingRequestHelper instance = new RecordingRequestHelper();

	private RecordingRequestHelper() {
	}

	public static RecordingRequestHelper getInstance() {
		return instance;
	}

	public void marshal(Writer writer, RecordingRequest recordingRequest) throws MarshalException, ValidationException {
		MessageBinding.marshal(recordingRequest, writer);
	}

	public RecordingRequest unMarshallRequest(Reader reader) throws MarshalException, ValidationException {
		return (RecordingRequest) MessageBinding.unmarshal(RecordingRequest.class, reader);
	}

	public void marshal(Writer writer, RecordingResponse recordingResponse) throws MarshalException,
			ValidationException {
		MessageBinding.marshal(recordingResponse, writer);
	}

	public RecordingResponse unMarshallResponse(Reader reader) throws MarshalException, ValidationException {
		return (RecordingResponse) MessageBinding.unmarshal(RecordingResponse.class, reader);
	}
}

package com.sysavio.tstv.rcsrminterface.model;

/**
 * The RM's answer for one recording: 200 when it took the request, otherwise an error code
 * (codes from 1000 up are the RM's own recording request error codes) and its description.
 */
public class RecordingResponseInstance {

	private int code;
	private String errorDescription;

	public RecordingResponseInstance() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
}

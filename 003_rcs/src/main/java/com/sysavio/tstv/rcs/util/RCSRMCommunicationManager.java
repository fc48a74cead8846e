package com.sysavio.tstv.rcs.util;

import com.sysavio.tstv.rcs.exceptions.RCSException;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcsrminterface.model.util.TSTVSSLSocketFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Posts configuration messages (text/xml) to an RM, at a path relative to the RM's URL, with the
 * configured COMMUNICATION_PROTOCOL and, for https, the configured keystore. The RM answers 200
 * when it took the message. Any other answer is its refusal: the body is the reason, and an
 * RM-Error-Code header, when present, is the RM's error code (106: the RM holds another
 * configuration and takes this one only with a forced reset).
 * <p>
 * An RM that cannot be reached gives an IOException; a refusal gives an RCSException whose
 * getErrorCode is the RM's error code (0 when it gave none).
 */
public class RCSRMCommunicationManager {

	private static final Log LOG = LogFactory.getLog(RCSRMCommunicationManager.class);

	/** Connect timeout, in milliseconds */
	private static final int CONNECTION_TIMEOUT = 15 * 1000;

	/** Response header carrying the RM's own error code */
	public static final String RM_ERROR_CODE_HEADER = "RM-Error-Code";

	private static final RCSRMCommunicationManager instance = new RCSRMCommunicationManager();

	private RCSRMCommunicationManager() {
	}

	public static RCSRMCommunicationManager getInstance() {
		return instance;
	}

	/**
	 * Sends a configuration update. Once the RM took it, the rm, its lineups, ADI XML sites and
	 * RTCs are marked as sent to the RM.
	 */
	public void sendMessageDownstream(Rm rm, String relativeURL, StringBuffer xml) throws RCSException, IOException {
		post(rm, relativeURL, xml);
		rm.updateSentToRmFlag(true);
	}

	/**
	 * Sends a configuration delete.
	 */
	public void sendDeleteMessageDownstream(Rm rm, String relativeURL, StringBuffer xml) throws RCSException,
			IOException {
		post(rm, relativeURL, xml);
	}

	/**
	 * A POST to the RM at a path relative to its URL, on the given client, which gets the connect
	 * timeout. For https the request goes to the RM's host and port through a protocol built on the
	 * configured keystore. The path is then given relative to that host: an absolute URL would make
	 * HttpClient fall back to its default https protocol.
	 */
	public static PostMethod newPostMethod(HttpClient client, Rm rm, String relativeURL) {
		client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT);
		String protocol = ConfigReader.getConfigProperty("COMMUNICATION_PROTOCOL");
		if ("https".equalsIgnoreCase(protocol)) {
			int port = rm.getPort().intValue();
			Protocol https = new Protocol(protocol, new TSTVSSLSocketFactory(ConfigReader.getConfigProperty("KEYSTORE_PATH"),
					ConfigReader.getConfigProperty("KEYSTORE_PASS")), port);
			client.getHostConfiguration().setHost(rm.getIpAddress(), port, https);
			return new PostMethod(relativeURL);
		}
		return new PostMethod(rm.getAbsoluteURL(relativeURL));
	}

	private void post(Rm rm, String relativeURL, StringBuffer xml) throws RCSException, IOException {
		HttpClient client = new HttpClient();
		String url = rm.getAbsoluteURL(relativeURL);
		PostMethod method = newPostMethod(client, rm, relativeURL);

		BufferedReader br = null;
		try {
			method.setRequestEntity(new StringRequestEntity(xml.toString(), "text/xml", "UTF-8"));
			LOG.debug("Posting configuration message to " + url);
			int returnCode = client.executeMethod(method);
			if (returnCode != HttpStatus.SC_OK) {
				StringBuilder desc = new StringBuilder();
				if (method.getResponseBodyAsStream() != null) {
					br = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream(), "UTF-8"));
					String readLine;
					while ((readLine = br.readLine()) != null) {
						desc.append(readLine);
					}
				}
				int errorCode = 0;
				Header errorCodeHeader = method.getResponseHeader(RM_ERROR_CODE_HEADER);
				if (errorCodeHeader != null) {
					try {
						errorCode = Integer.parseInt(errorCodeHeader.getValue().trim());
					} catch (NumberFormatException e) {
						LOG.debug("Unreadable " + RM_ERROR_CODE_HEADER + " header: " + errorCodeHeader.getValue());
					}
				}
				String message = "RM " + rm.getName() + " (" + url + ") refused the configuration message: HTTP "
						+ returnCode + (desc.length() > 0 ? " " + desc : "");
				LOG.error(message);
				throw new RMRefusalException(message, errorCode);
			}
		} finally {
			method.releaseConnection();
			if (br != null) {
				try {
					br.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * An RM's refusal, with the RM's error code.
	 */
	private static class RMRefusalException extends RCSException {

		private static final long serialVersionUID = 1L;

		private final int errorCode;

		RMRefusalException(String message, int errorCode) {
			super(message);
			this.errorCode = errorCode;
		}

		@Override
		public int getErrorCode() {
			return errorCode;
		}
	}
}

package com.sysavio.tstv.rcs.recqueue;

import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.ClientProtocolException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.jboss.resteasy.client.ClientExecutor;
import org.jboss.resteasy.client.ClientRequest;
import org.jboss.resteasy.client.ClientRequestFactory;
import org.jboss.resteasy.client.ClientResponse;
import org.jboss.resteasy.client.core.executors.ApacheHttpClientExecutor;

/**
 * This class manages getting rcsRecReqQueueConfig to be used by
 * RecordingQueue system
 * 
 */
public class RecRequestQueueMessages {

	/**
	 * Logger instance.
	 */
	private static final Log LOG = LogFactory.getLog(RecRequestQueueMessages.class);

	private static final String REST_URL = "https://localhost:8443/cms/services/settings/com.ericsson.cms.tstv.RcsReqQueueSystem";
	private static final String REST_CLIENT_BASIC_AUTH_USER_NAME = "services";
	private static final String REST_CLIENT_BASIC_AUTH_PASSWORD = System.getProperty("rcs.services.password");

	/*
	 * Map to hold RCS Scheduler Configuration parameters, populated using JSON
	 * object from REST API call (REST_URL)
	 */
	private static Map<String, String> rcsRecReqQueueSystemConfig = new ConcurrentHashMap<String, String>();

	/**
	 * Set only after a non-empty map has been parsed. Each getter checks it and loads on first
	 * use, so the REST call happens on the first lookup, not at class load.
	 */
	private static volatile boolean configurationLoaded = false;

	/**
	 * Load RCS Scheduler Configuration properties here by making Rest API call
	 * to the hosted Rest service. Terminates the process on failure.
	 * 
	 */

	private static synchronized void loadRcsReqQueueSystemConfigProperties() {

		URI uri;
		ClientRequest request;
		// Stays null until the GET returns, so the finally block releases a connection only when
		// one was obtained.
		ClientResponse<String> response = null;

		// Initialize a blank string in place of JSON Object, later will be used
		// for capturing exception in LOG.error()
		String jsonObject = "";
		try {

			// Basic authentication, sent preemptively
			final Credentials credentials = new UsernamePasswordCredentials(
					REST_CLIENT_BASIC_AUTH_USER_NAME,
					REST_CLIENT_BASIC_AUTH_PASSWORD);
			final HttpClient httpClient = new HttpClient();
			httpClient.getState().setCredentials(AuthScope.ANY, credentials);
			// Preemptive mode sends the Basic credentials with the first request instead of
			// waiting for a 401 challenge. AuthScope.ANY applies them to whatever host and realm
			// answers.
			httpClient.getParams().setAuthenticationPreemptive(true);
			ClientExecutor clientExecutor = new ApacheHttpClientExecutor(httpClient);

			uri = new URI(REST_URL);

			// ClientRequestFactory constructor also passes ClientExecutor
			ClientRequestFactory clientRequestFactory = new ClientRequestFactory(
					clientExecutor, uri);

			request = clientRequestFactory.createRequest(REST_URL);

			// The body is read as a raw String so it can be logged verbatim if JSON parsing fails
			// below.
			response = request.get(String.class);

			// Assertive block
			if (response.getStatus() != 200) {
				// Any status other than 200, including other 2xx codes, lands in the generic catch
				// and ends the process.
				throw new Exception("Rest API call Failed. HTTP error code : "
						+ response.getStatus());
			}

			// Read JSON Object, which is to be used to load Rcs Scheduler
			// configuration properties in to a Java Map data structure.
			jsonObject = (String) response.getEntity();

			ObjectMapper mapper = new ObjectMapper();
			// This replaces the map reference instead of filling the initial ConcurrentHashMap.
			// The response must be a JSON object, and the getters expect every value to be a
			// string.
			rcsRecReqQueueSystemConfig = mapper.readValue(jsonObject, Map.class);

			if (rcsRecReqQueueSystemConfig == null
					|| rcsRecReqQueueSystemConfig.size() == 0) {
				LOG.error(String
						.format("Rest API call (%s) was successfull, but no properties are returned. Unable to continue. RCS Scheduler terminated abnormally.",
								REST_URL));
				// An empty object is as fatal as a transport failure.
				System.exit(-1);
			}

			configurationLoaded = true;

			LOG.debug("RCS Scheduler configuration properties loaded successfully!!!");

		} catch (ClientProtocolException cpEx) {
			LOG.error(
					String.format(
							"Exception found while making REST api call (%s) to load RCS Scheduler properties. Unable to continue. RCS Scheduler terminated abnormally.",
							REST_URL), cpEx);
			System.exit(-1);
		} catch (JsonParseException jpEx) {
			LOG.error(
					String.format(
							"Exception found while parsing JSON response (%s) after REST api call (%s). Unable to continue. RCS Scheduler terminated abnormally.",
							jsonObject, REST_URL), jpEx);
			System.exit(-1);
		} catch (JsonMappingException jmEx) {
			LOG.error(
					String.format(
							"Exception found while creating RCS Scheduler Configuration Map from JSON response (%s) after REST api call (%s). Unable to continue. RCS Scheduler terminated abnormally.",
							jsonObject, REST_URL), jmEx);
			System.exit(-1);
		} catch (IOException ioEx) {
			LOG.error(
					String.format(
							"Exception found while reading response from REST api call (%s). Unable to continue. RCS Scheduler terminated abnormally.",
							REST_URL), ioEx);
			System.exit(-1);
		} catch (Exception ex) {
			LOG.error(
					"Exception found while loading RCS Scheduler configuration properties. Unable to continue. RCS Scheduler terminated abnormally.",
					ex);
			System.exit(-1);
		} finally {
			if (response != null)
				response.releaseConnection();
		}
	}

	/**
	 * Get property value from the server configured RCS Scheduler Config
	 * properties.
	 * 
	 * @return property value.
	 */
	public static String getProperty(String key) {
		// After a successful load the map is never refreshed for the life of the process.
		if (!configurationLoaded)
			loadRcsReqQueueSystemConfigProperties();
		return rcsRecReqQueueSystemConfig.get(key);
	}

	/**
	 * Get property value from the server configured RCS Scheduler Config
	 * properties.
	 * 
	 * @return property value.
	 */
	public static int getPropertyAsInt(String key) {
		if (!configurationLoaded)
			loadRcsReqQueueSystemConfigProperties();

		// Throws NumberFormatException when the key is absent or its value is not a decimal
		// integer.
		return Integer.parseInt(rcsRecReqQueueSystemConfig.get(key));
	}

	/**
	 * Get property value from the server configured RCS Scheduler Config
	 * properties.
	 * 
	 * @return property value.
	 */
	public static String getMessage(String key, String... params) {
		if (!configurationLoaded)
			loadRcsReqQueueSystemConfigProperties();

		String msg = rcsRecReqQueueSystemConfig.get(key);

		// The stored text uses MessageFormat syntax. For example, "Pool {0} full" with param "7"
		// gives "Pool 7 full". Single quotes in the stored text act as escapes.
		return MessageFormat.format(msg, (Object[]) params);
	}

}

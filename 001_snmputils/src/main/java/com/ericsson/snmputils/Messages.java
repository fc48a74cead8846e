/*
 * Holds two lazily loaded static configuration sources: a string map fetched as JSON by an
 * authenticated HTTPS GET to a local settings REST service, and a properties bundle read from the
 * classpath. init fills whichever source is still null, and getProperty and getVersionProperty
 * call it on first use; the typed getters only parse the string that getProperty returns.
 * loadProperties ends the process with System.exit(-1) on a non-200 status, a null or empty map,
 * or any exception, so a failed remote load never returns to its caller. setSnmpProperties
 * installs a map directly, and once the map is non-null no REST call is made.
 */
package com.ericsson.snmputils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;
import java.util.Properties;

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

public class Messages {

    private static final String REST_URL = "https://localhost:8443/cms/services/settings/com.ericsson.cms.tstv.Snmp";
    /**
     * Null until loadProperties or setSnmpProperties assigns it; getProperty and init treat null
     * as the signal to fetch.
     */
    private static Map<String, String> snmpProperties;
    /**
     * Null until init reads VERSION_BUNDLE_NAME from the classpath.
     */
    private static Properties versionResourceBundle;
    public static final String VERSION_BUNDLE_NAME = "RCSVersion.dat";

    private static final Log log = LogFactory.getLog(Messages.class);

    private static final String REST_CLIENT_BASIC_AUTH_USER_NAME = "services";
    /**
     * Read once, when the class is initialised, from a JVM system property, and sent with the
     * fixed user name as basic-auth credentials.
     */
    private static final String REST_CLIENT_BASIC_AUTH_PASSWORD = System.getProperty("rcs.services.password");

    /**
     * Loads only the sources still null, so once both are set repeat calls do no network or file
     * work. Exceptions reaching this catch are only logged at debug level and leave the failed
     * field null.
     */
    public static void init() {
        try {
            if (snmpProperties == null) {
                loadProperties();
            }
            if (versionResourceBundle == null) {
                versionResourceBundle = getPropertiesFromClasspath(VERSION_BUNDLE_NAME);
            }
        } catch (Exception e) {
            log.debug(" Unable to get SnmpSubAgent properties or SnmpSubAgent Version " + e.getMessage());
        }
    }

    /**
     * Called directly, it fetches again and replaces the current map even when one is already
     * loaded.
     */
    public static void loadProperties() {

        String jsonObject = "";
        ClientResponse<String> response = null;
        try {
            Credentials credentials = new UsernamePasswordCredentials(REST_CLIENT_BASIC_AUTH_USER_NAME, REST_CLIENT_BASIC_AUTH_PASSWORD);
            HttpClient httpClient = new HttpClient();
            httpClient.getState().setCredentials(AuthScope.ANY, credentials);
            // Preemptive mode sends the Authorization header on the first request instead of
            // waiting for a 401 challenge.
            httpClient.getParams().setAuthenticationPreemptive(true);
            ClientExecutor clientExecutor = new ApacheHttpClientExecutor(httpClient);
            URI uri = new URI(REST_URL);
            // The same URL is the factory's base URI and the request target.
            ClientRequestFactory clientRequestFactory = new ClientRequestFactory(clientExecutor, uri);
            ClientRequest request = clientRequestFactory.createRequest(REST_URL);
            response = request.get(String.class);

            // Any status other than exactly 200, including other 2xx codes, becomes an exception
            // that the generic catch logs before exiting.
            if (response.getStatus() != 200) {
                throw new Exception("Rest API call Failed. HTTP error code : " + response.getStatus());
            }

            jsonObject = response.getEntity();
            ObjectMapper mapper = new ObjectMapper();
            // A JSON object such as {"a":"1"} becomes a map with key a; the response must be a
            // single JSON object for this to map.
            snmpProperties = (Map) mapper.readValue(jsonObject, Map.class);

            // A body of {} or a literal null counts as failure and stops the process.
            if (snmpProperties == null || snmpProperties.size() == 0) {
                log.error(String.format("Rest API call (%s) was successfull, but no properties are returned."
                        + " Unable to continue. RCS SnmpSubAgent terminated abnormally.", REST_URL));

                System.exit(-1);
            }

            log.debug("RCS SnmpSubAgent configuration properties loaded successfully!!!");

        } catch (ClientProtocolException cpEx) {
            log.error(String.format("Exception found while making REST api call (%s) to load RCS SNMP properties."
                    + " Unable to continue. RCS SnmpSubAgent terminated abnormally.", REST_URL), cpEx);
            System.exit(-1);
        } catch (JsonParseException jpEx) {
            log.error(String.format("Exception found while parsing JSON response (%s) after REST api call (%s)."
                    + " Unable to continue. RCS SnmpSubAgent terminated abnormally.", jsonObject, REST_URL), jpEx);
            System.exit(-1);
        } catch (JsonMappingException jmEx) {
            log.error(String.format("Exception found while creating RCS SnmpSubAgent Configuration Map from JSON response (%s) after REST api call (%s)."
                    + " Unable to continue. RCS SnmpSubAgent terminated abnormally.", jsonObject, REST_URL), jmEx);
            System.exit(-1);
        } catch (IOException ioEx) {
            log.error(String.format("Exception found while reading response from REST api call (%s)."
                    + " Unable to continue. RCS SnmpSubAgent terminated abnormally.", REST_URL), ioEx);
            System.exit(-1);
        } catch (Exception ex) {
            log.error("Exception found while loading RCS SnmpSubAgent configuration properties. Unable to continue."
                    + " RCS SnmpSubAgent terminated abnormally.", ex);
            System.exit(-1);
        } finally {
            // Releases the HTTP connection on success and on every failure path that gets this
            // far.
            if (response != null) {
                response.releaseConnection();
            }
        }
    }

    /**
     * Returns null for a key the loaded map does not contain.
     */
    public static String getProperty(String key) {
        if (snmpProperties == null) {
            init();
        }
        return snmpProperties.get(key);
    }
      
    /**
     * "161" gives 161; a missing key passes null to parseInt, which throws NumberFormatException.
     */
    public static int getPropertyAsInt(String key) {
        return Integer.parseInt(getProperty(key));
    }
    
    /**
     * True only for "true" in any letter case; a missing key or a value like "yes" gives false.
     */
    public static boolean getPropertyAsBoolean(String key) {
    	return Boolean.parseBoolean(getProperty(key));
    }
    
    public static String getVersionProperty(String key) {
        if (versionResourceBundle == null) {
            init();
        }
        return versionResourceBundle.get(key).toString();
    }
    
    /**
     * The name is resolved from the classpath root through Messages' class loader, and the stream
     * is closed in finally whether load succeeds or throws.
     */
    private static Properties getPropertiesFromClasspath(String propFileName)
            throws IOException {
        Properties props = new Properties();

        InputStream inputStream = Messages.class.getClassLoader().getResourceAsStream(propFileName);

        try {
            props.load(inputStream);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }

        return props;
    }

    /**
     * Lets callers supply the map without the REST call; any non-null map stops init and
     * getProperty from fetching.
     */
    public static void setSnmpProperties(Map<String, String> snmpProperties) {
        Messages.snmpProperties = snmpProperties;
        log.debug(" Properties for SnmpSubAgent initialized");
    }
    
}

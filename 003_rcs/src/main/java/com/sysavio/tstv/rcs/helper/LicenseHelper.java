package com.sysavio.tstv.rcs.helper;

import com.sysavio.tstv.rcs.exceptions.LicenseException;
import com.sysavio.tstv.rcs.listener.ConfigReader;
import com.sysavio.tstv.rcs.model.Rm;
import com.sysavio.tstv.rcs.util.CommonUtils;
import com.sysavio.tstv.rcsrminterface.message.license.ILicenseReader;
import com.sysavio.tstv.rcsrminterface.message.license.RMLicenses;
import com.sysavio.tstv.rcsrminterface.message.license.helper.RMLicenseHelper;
import com.sysavio.tstv.rcsrminterface.model.util.TSTVSSLSocketFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.servlet.ServletContext;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LicenseHelper extends BaseHelper {
	
	private static final Log log = LogFactory.getLog(LicenseHelper.class);
	
	/**
	 * Loaded from config on the first requestRmLicense call and kept in this static field
	 * afterwards. All instances share it.
	 */
	private static String RM_LICENSE_SERVLET_PATH = null; 


	/**
	 * Returns the desired property by reading the license file;
	 * Looks in the ServletContext for the "licenseReader". Throws a LicenseException
	 * if the license reader doesn't exist.
	 * @param servletContext
	 * @param licenseProperty
	 * @return
	 * @throws LicenseException if there is a risk that the actual value of the property cannot be obtained
	 */
	public Object getLicenseProperty(ServletContext servletContext
															,String licenseProperty
															) throws LicenseException {
		try {
			// A missing "licenseReader" attribute makes this NullPointerException, and a wrong
			// type makes it ClassCastException. The catch below turns both into LicenseException.
			ILicenseReader ilr = (ILicenseReader)servletContext.getAttribute("licenseReader");
				return ilr.getLicense(licenseProperty);

		}
		catch (Exception e) {
			String errorMsg = CommonUtils.getMessage("error.unableToReadLicense", e.getMessage()) ;
			throw new LicenseException(errorMsg, "error.unableToReadLicense", new Object[]{e.getMessage()});
		}
	}
	
	
	/**
	 * returns an integer representing the desired property; Throws a LicenseException
	 * if the license reader doesn't exist or if the property isn't a simple integer;
	 * Also throws a LicenseException if the property could not be read
	 * 
	 * @param servletContext
	 * @param licenseProperty
	 * @return
	 * @throws LicenseException
	 */
	public Integer getLicenseCount(ServletContext servletContext
																,String licenseProperty
																) throws LicenseException {
		try {
			// A non-String property fails the cast, and a non-integer string such as "12a" fails
			// parseInt. A LicenseException from getLicenseProperty is caught here too and wrapped
			// again, so its message ends up nested inside the new one.
			int count = Integer.parseInt((String)getLicenseProperty(servletContext, licenseProperty)) ;
			return count;

		}
		catch (Exception e) {
			String errorMsg = CommonUtils.getMessage("error.unableToReadLicense", e.getMessage()) ;
			throw new LicenseException(errorMsg, "error.unableToReadLicense", new Object[]{e.getMessage()});
		}
	}
	
	
	/**
	 * Returns the maximum number of RMs allowed to be associated with this Rcs by the license
	 * @param servletContext
	 * @return
	 * @throws LicenseException
	 */
	public Integer getMaxRMCountLicense(ServletContext servletContext) throws LicenseException {
		try {
			// Same parsing and wrapping as getLicenseCount, for the fixed key "RCS.MaxRms".
			int rmCount = Integer.parseInt((String)getLicenseProperty(servletContext, "RCS.MaxRms"));
			return rmCount;
		}
		catch (Exception e) {
			String errorMsg = CommonUtils.getMessage("error.unableToReadLicense", e.getMessage()) ;
			throw new LicenseException(errorMsg, "error.unableToReadLicense", new Object[]{e.getMessage()});
		}
	}
	
	/**Returns the maximum number of channels allowed to be associated with this RM by the license;
	 * Not yet implemented
	 * @param rm
	 * @return
	 * @throws LicenseException
	 */
	public Integer getMaxChannelCountLicense(Rm rm) throws LicenseException {
		try {
			return 9999;
		} catch ( Exception e ) {
			String errorMsg = CommonUtils.getMessage("error.unableToGetRMLicense", e.getMessage()) ;
			throw new LicenseException(errorMsg, "error.unableToGetRMLicense", new Object[]{e.getMessage()});
		}
	}
	
	/**Returns the maximum number of RTCs allowed to be associated with this RM by the license;
	 * Not yet implemented
	 * @param rm
	 * @return
	 * @throws LicenseException
	 */
	public Integer getMaxRtcCountLicense(Rm rm) throws LicenseException {
		try {
				return 9999;
		}
		catch ( Exception e ) {
			String errorMsg = CommonUtils.getMessage("error.unableToGetRMLicense", e.getMessage()) ;
			throw new LicenseException(errorMsg, "error.unableToGetRMLicense", new Object[]{e.getMessage()});
		}
	}
	
	
	/**Returns the maximum number of ADI XML sites allowed by the license;
	 * Not yet implemented
	 * @param rm
	 * @return
	 * @throws LicenseException
	 */
	public Integer getMaxADIXmlSiteCountLicense(Rm rm) throws LicenseException {
		try {
				return 9999;
		}
		catch ( Exception e ) {
			String errorMsg = CommonUtils.getMessage("error.unableToGetRMLicense", e.getMessage()) ;
			throw new LicenseException(errorMsg, "error.unableToGetRMLicense", new Object[]{e.getMessage()});
		}
	}
	
	

	
	  /**
	   * Posts a license message request to the RM over http post.
	   * 
	   * @param rm
	   * @return RMLicense object
	   * @throws Exception
	   */
		public RMLicenses requestRmLicense(Rm rm) throws Exception {
	    
			HttpClient client = new HttpClient();
			// 15 * 1000 = 15000 ms, the limit for establishing the connection.
			client.getHttpConnectionManager().getParams()
					.setConnectionTimeout(15 * 1000);
	    PostMethod method = null;
	    BufferedReader br = null;
	    int returnCode = 503;
	    RMLicenses responseInstance = null;
	    try {
		    	String protocol = ConfigReader.getConfigProperty("COMMUNICATION_PROTOCOL");
		      // Only "https" registers a Protocol built from the configured keystore for the RM's
		      // host and port. Any other value leaves the client's default handling.
		      if ("https".equalsIgnoreCase(protocol)){
		        Protocol https = new Protocol(protocol, new TSTVSSLSocketFactory(ConfigReader.getConfigProperty("KEYSTORE_PATH"),
		            ConfigReader.getConfigProperty("KEYSTORE_PASS")), rm.getPort().intValue());
		        client.getHostConfiguration().setHost(rm.getIpAddress(), rm.getPort().intValue(), https);
		      }

		      
		    	// The path is read from config once and then reused.
		    	if (RM_LICENSE_SERVLET_PATH == null)
		    		RM_LICENSE_SERVLET_PATH = ConfigReader.getConfigProperty("RM_LICENSE_SERVLET_PATH");
		      method = new PostMethod(rm.getAbsoluteURL(RM_LICENSE_SERVLET_PATH));
		      returnCode = client.executeMethod(method);
		      // For any non-200 status, the body lines are joined without separators and thrown as
		      // the message. For example, lines "a" and "b" become "ab".
		      if (returnCode != 200){
		        br = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
		        StringBuilder desc = new StringBuilder();
		        String readLine;
		        while (((readLine = br.readLine()) != null))
		          desc.append(readLine);
		        throw new Exception(desc.toString());
		      }
		      // Reached only on status 200; the result is whatever the unmarshaller builds from
		      // the body.
		      responseInstance = RMLicenseHelper.getInstance().unMarshallResponse(new BufferedReader(
		          new InputStreamReader(method.getResponseBodyAsStream())));
		      
	    } 
	    catch (Exception e) {
	      // The exception is logged at debug level and rethrown unchanged, so callers see the
	      // original type and message.
	      log.debug("Error while getting RM license message from RM", e);
	      returnCode = 500;
	      throw e;
	    } 
	    finally {
	      if (method != null) {
	        // Runs on every path, success or failure, so the connection is always handed back to
	        // the manager.
	        method.releaseConnection();
	      }
	      if (br != null) {
	        try {
	          // Close failures are swallowed so they cannot replace an exception already being
	          // thrown.
	          br.close();
	        } catch (Exception ignore) { /* Suppressed */
	        }
	      }
	    }
	    return responseInstance;
	}

}

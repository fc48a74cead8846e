// Stand-in for the static logger of the fenbetix utility library (com.fenbetix.util.Logger); hands
// the messages on to commons-logging under the category com.fenbetix.util.Logger.
package com.fenbetix.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Logger {

	private static final Log log = LogFactory.getLog(Logger.class);

	public static void debug(String message) {
		log.debug(message);
	}
}

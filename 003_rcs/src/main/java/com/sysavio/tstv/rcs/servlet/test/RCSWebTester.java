/*
 * Contract for handlers that TestServlet selects by method name; each writes its own response.
 */
package com.sysavio.tstv.rcs.servlet.test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class RCSWebTester {
	
	public abstract void executeTest(HttpServletRequest request,HttpServletResponse response);

}

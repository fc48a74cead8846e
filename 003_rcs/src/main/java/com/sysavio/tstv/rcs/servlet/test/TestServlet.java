/*
 * Routes each request, whatever its HTTP verb, to an RCSWebTester chosen by a method name. The
 * name comes from a request attribute, falling back to the request parameter. A missing name or an
 * unmatched one gets a 400 with a short text message.
 */
package com.sysavio.tstv.rcs.servlet.test;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class TestServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so shared by all requests; lookups use the exact, case-sensitive method name.
	 */
	private static final  Map<String, RCSWebTester> testersByMethod = new HashMap<String, RCSWebTester>();

	public TestServlet() {
		super();
	}

	@Override
	public void init() throws ServletException {
		super.init();
	}

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The attribute takes precedence, so a forwarding component can override what the client
		// sent.
		String methodName = (String)request.getAttribute("method");
		if(StringUtils.isEmpty(methodName))
		{
			methodName = request.getParameter("method");
		}
		if(StringUtils.isEmpty(methodName))
		{
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			response.getWriter().write("method parameter is not optional");
			response.flushBuffer();
			return ;
		}
		RCSWebTester tester = testersByMethod.get(methodName);
		if(tester == null)
		{
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			// The echoed name is HTML-escaped because it comes from the client.
			response.getWriter().write(StringEscapeUtils.escapeHtml(methodName)+" is not supported");
			response.flushBuffer();
		}
		else
		{
			tester.executeTest(request, response);
		}
	}
}

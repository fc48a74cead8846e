/*
 * Calls TestServlet.service directly with Spring mock objects and checks the 400 reply text for a
 * missing method parameter and for a name holding HTML.
 */
package com.sysavio.tstv.rcs.servlet.test;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * /test runs the diagnostic its "method" names; none is registered, so every call is refused.
 */
public class TestServletTest {

    private static MockHttpServletResponse call(String method) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/test");
        // A null name leaves the parameter absent rather than empty.
        if (method != null) {
            request.setParameter("method", method);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        new TestServlet().service(request, response);
        return response;
    }

    @Test
    public void aMissingOrUnknownDiagnosticAnswers400() throws Exception {
        MockHttpServletResponse response = call(null);
        assertEquals(400, response.getStatus());
        assertEquals("method parameter is not optional", response.getContentAsString());

        // The angle brackets check that the echoed name comes back entity-escaped in the body.
        response = call("<b>rm</b>");
        assertEquals(400, response.getStatus());
        assertEquals("the name is echoed escaped", "&lt;b&gt;rm&lt;/b&gt; is not supported", response.getContentAsString());
    }
}

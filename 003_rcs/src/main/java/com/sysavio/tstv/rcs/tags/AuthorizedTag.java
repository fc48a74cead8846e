/*
 * JSP tag that renders its body only when the user holds at least one of the comma-separated
 * permissions in role and, if rmlist is given, can access all listed RMs through UserArmPlugIn.
 * Permissions are checked in order through RCSCredentialsManager, stopping at the first that
 * grants access.
 */
package com.sysavio.tstv.rcs.tags;

import com.sysavio.tstv.rcs.authorization.RCSCredentialsManager;
import com.sysavio.tstv.rcs.user.UserArmPlugIn;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class AuthorizedTag extends TagSupport
{
	protected String role = null;
	protected String rmlist = null;
	
	public AuthorizedTag()
	{
		super();
	}

	public void setRole(String role) throws JspException
	{
		this.role = role;
	}
	
	public void setRmlist(String rmlist) throws JspException
	{
		this.rmlist = rmlist;
	}
	
	public int doStartTag() throws JspException
	{
		// A null role makes isAuthorized false, so the body is skipped whatever rmlist holds;
		// rmAccess runs only after the role check passes.
		if (isAuthorized((HttpServletRequest)pageContext.getRequest(), role) && rmAccess())
		{
			return EVAL_BODY_INCLUDE;
		}
		else
		{
			return SKIP_BODY;
		}
	}
	
	/**
     * Returns true if authorized
     *
     * @param request   The httpServletRequest object
     * @param pageModuleName Comma-separated permissions, any one of which grants access
     * @return true if authorized.
     */
    public boolean isAuthorized(HttpServletRequest request, String pageModuleName)
    {
    	boolean inRole = false;
    	
    	if(pageModuleName != null)
    	{
    		// Spaces are stripped before splitting, so "a, b" and "a,b" both yield the permissions
    		// "a" and "b".
    		pageModuleName = pageModuleName.replace(" ","");
            String[] modulePerms = pageModuleName.split(",");
    		RCSCredentialsManager rcsCredentialsMgr = new RCSCredentialsManager(request.getSession());
    	
    		for(String modulePerm : modulePerms)
	    	{
	            if(rcsCredentialsMgr.isAuthorized(modulePerm, request))
	            {
	                inRole = true;
	                break;
	            }
	            else if (inRole)
	            {
	                break;
	            }
    	}
    }
        return inRole;
    }
	
	public int doEndTag() throws JspException
	{
		return EVAL_PAGE;
	}

	private boolean rmAccess() {
		boolean accessAllowed = true;
		// A null or empty rmlist means no RM restriction.
		if ((rmlist != null) && (!rmlist.isEmpty())) {
			javax.servlet.http.HttpSession session = pageContext.getSession();
			// Expects the session's "userid" to be a numeric String; a missing attribute or
			// non-numeric text throws here.
			Long userId = Long.parseLong((String) session.getAttribute("userid"));
			accessAllowed = (UserArmPlugIn.allTheseRmsAreAccessible(userId, rmlist));
		}
		return accessAllowed;
	}

}

/*
 * JSP tag that inverts the role check: its body renders only when the user holds none of the
 * comma-separated permissions in role. Each permission is checked through RCSCredentialsManager,
 * stopping at the first match; unlike AuthorizedTag, no RM list is applied.
 */
package com.sysavio.tstv.rcs.tags;

import com.sysavio.tstv.rcs.authorization.RCSCredentialsManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class NotAuthorizedTag extends TagSupport
{
	protected String role = null;
	protected String rmlist = null;
	
	public NotAuthorizedTag()
	{
		super();
	}

	public void setRole(String role) throws JspException
	{
		this.role = role;
	}
	
	public int doStartTag() throws JspException
	{
		// A null role counts as not authorized, so the body is then always shown.
		if (!isAuthorized((HttpServletRequest)pageContext.getRequest(), role))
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
    		// Stripping spaces first turns " a , b " into the permissions "a" and "b".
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

}

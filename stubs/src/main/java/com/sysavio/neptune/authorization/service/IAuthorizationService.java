// Stand-in for the platform authorization service interface
// (com.sysavio.neptune.authorization.service.IAuthorizationService). The code looks it up but calls
// none of its members (RCSCredentialsManager checks roles with request.isUserInRole).
package com.sysavio.neptune.authorization.service;

public interface IAuthorizationService {
}

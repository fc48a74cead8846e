// Stand-in for the platform authorization service (handed out by InjectionUtil as
// cms/AuthorizationService/local). Roles are the servlet container's: RCSCredentialsManager asks
// request.isUserInRole itself, and calls nothing on this service.
package com.sysavio.neptune.authorization.service;

public class ContainerAuthorizationService implements IAuthorizationService {
}

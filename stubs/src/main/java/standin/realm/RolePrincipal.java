// Stand-in for the platform's sign-in service: one role of the logged in user (see FileLoginModule).
package standin.realm;

public class RolePrincipal extends UserPrincipal {

	public RolePrincipal(String name) {
		super(name);
	}
}

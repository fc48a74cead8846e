// Stand-in for the platform's sign-in service: the logged in user (see FileLoginModule).
package standin.realm;

import java.security.Principal;

public class UserPrincipal implements Principal {

	private final String name;

	public UserPrincipal(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}

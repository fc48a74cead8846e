// Stand-in for the platform's sign-in service: a JAAS login module that Tomcat's JAASRealm
// (META-INF/context.xml) calls. It checks the user name and password against the settings group
// rcs-users of the configuration stand-in (<user>=<password>,<role>,<role>...) and gives the
// subject a UserPrincipal, whose string form is the user name as the code expects of
// getUserPrincipal().toString(), and a RolePrincipal for each role.
package standin.realm;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import com.sysavio.neptune.configuration.service.FileConfigurationService;

public class FileLoginModule implements LoginModule {

	private Subject subject;
	private CallbackHandler callbackHandler;
	private String user;
	private String[] roles;

	public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {
		this.subject = subject;
		this.callbackHandler = callbackHandler;
	}

	public boolean login() throws LoginException {
		NameCallback name = new NameCallback("user");
		PasswordCallback password = new PasswordCallback("password", false);
		try {
			callbackHandler.handle(new Callback[] { name, password });
		} catch (Exception e) {
			throw new LoginException(e.toString());
		}
		String entry = new FileConfigurationService().getProperties("rcs-users").get(String.valueOf(name.getName()));
		String[] fields = entry == null ? null : entry.split("\\s*,\\s*");
		if (fields == null || password.getPassword() == null || !fields[0].equals(new String(password.getPassword()))) {
			throw new FailedLoginException("Wrong user name or password");
		}
		user = name.getName();
		roles = java.util.Arrays.copyOfRange(fields, 1, fields.length);
		return true;
	}

	public boolean commit() {
		subject.getPrincipals().add(new UserPrincipal(user));
		for (String role : roles) {
			subject.getPrincipals().add(new RolePrincipal(role));
		}
		return true;
	}

	public boolean abort() {
		user = null;
		return true;
	}

	public boolean logout() {
		subject.getPrincipals().clear();
		return true;
	}
}

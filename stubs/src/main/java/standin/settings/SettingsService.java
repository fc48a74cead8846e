// Stand-in for the platform's settings REST service, which serves each settings group as a JSON
// object of string values at GET https://localhost:8443/cms/services/settings/<group> behind Basic
// authentication; recqueue/RecRequestQueueMessages reads the group com.ericsson.cms.tstv.RcsReqQueueSystem
// from it. A group is read with the configuration service stand-in (FileConfigurationService) from
// <configuration folder>/<group>.properties: the folder is the system property rcs.config.dir, else
// the environment variable RCS_CONFIG_DIR, else 003_rcs/src/main/config. The only account is the
// one RecRequestQueueMessages sends: services, with the password that the system property
// rcs.services.password gives both sides.
//
// HTTPS on 127.0.0.1 with the self-signed certificate of standin/settings/settings-keystore.p12
// (on the classpath; CN=localhost, SAN dns:localhost and ip:127.0.0.1, store and key password
// changeit); settings-truststore.p12 beside it holds the certificate alone, for the caller's
// -Djavax.net.ssl.trustStore. Both were made with the JDK 17 keytool:
//   keytool -genkeypair -alias settings -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost
//     -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore settings-keystore.p12 -storepass changeit
//   keytool -exportcert -alias settings -keystore settings-keystore.p12 -storepass changeit -file settings.cer
//   keytool -importcert -noprompt -alias settings -file settings.cer -storetype PKCS12
//     -keystore settings-truststore.p12 -storepass changeit
//
// Start: java -cp target/classes:<maven dependency classpath> standin.settings.SettingsService [port]
// (port default 8443).
package standin.settings;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.sysavio.neptune.configuration.service.FileConfigurationService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.map.ObjectMapper;

public class SettingsService {

	public static final int DEFAULT_PORT = 8443;

	static final String SETTINGS_PATH = "/cms/services/settings/";

	static final String USER_NAME = "services";

	static final String PASSWORD = System.getProperty("rcs.services.password");

	private static final String KEYSTORE = "/standin/settings/settings-keystore.p12";

	private static final char[] KEYSTORE_PASS = "changeit".toCharArray();

	public static void main(String[] args) throws Exception {
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(createSSLContext()));
		server.createContext(SETTINGS_PATH, new SettingsHandler()).setAuthenticator(
				new BasicAuthenticator("settings") {
					public boolean checkCredentials(String user, String password) {
						return USER_NAME.equals(user) && PASSWORD.equals(password);
					}
				});
		server.start();
		log("Stand-in settings service listening on https://127.0.0.1:" + port + SETTINGS_PATH + "<group>");
	}

	private static SSLContext createSSLContext() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = SettingsService.class.getResourceAsStream(KEYSTORE);
		try {
			keyStore.load(in, KEYSTORE_PASS);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, KEYSTORE_PASS);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/**
	 * GET <group>: 200 with the group's settings, 404 when there is no such group.
	 */
	private static class SettingsHandler implements HttpHandler {

		private final FileConfigurationService configurationService = new FileConfigurationService();

		public void handle(HttpExchange exchange) throws IOException {
			try {
				String group = exchange.getRequestURI().getPath().substring(SETTINGS_PATH.length());
				log(exchange.getRequestMethod() + " " + exchange.getRequestURI());
				if (!"GET".equals(exchange.getRequestMethod())) {
					respond(exchange, 405, "text/plain", "Only GET");
					return;
				}
				// a group name only, never a path into or out of the configuration folder
				if (!group.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*")) {
					respond(exchange, 404, "text/plain", "No settings group " + group);
					return;
				}
				Map<String, String> settings;
				try {
					settings = configurationService.getProperties(group);
				} catch (UncheckedIOException e) {
					respond(exchange, 404, "text/plain", e.getMessage());
					return;
				}
				respond(exchange, 200, "application/json",
						new ObjectMapper().writeValueAsString(new TreeMap<String, String>(settings)));
			} finally {
				exchange.close();
			}
		}
	}

	private static void respond(HttpExchange exchange, int code, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static void log(String message) {
		System.out.println("[stand-in settings] " + message);
	}
}

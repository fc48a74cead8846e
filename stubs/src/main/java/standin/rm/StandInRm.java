// Stand-in for an RM (recording manager, "RMWeb"), the recording server the RCS configures, sends
// recording requests to and syncs still images with; it is a device, and this is a plain stand-in,
// not a rebuild. A small HTTP server on loopback that answers the RM paths the RCS calls, reads
// what it gets with the RCS-RM interface classes (com.sysavio.tstv.rcsrminterface), keeps it in
// memory (RmState), and on request posts a recording status back to the RCS (/RCS/Status), as an
// RM does. Started by main, it also keeps the configuration messages it takes in
// /tmp/rcs/standin-rm-PORT.config (one a line, Base64) and applies them again when it starts, so
// that, as an RM, it keeps its configuration across its restarts (recordings and images it does not).
//
// Start: java -cp target/classes:<maven dependency classpath> standin.rm.StandInRm [port] [options]
//   port                    default 8090 (the RM's port in the RCS RM configuration)
//   --settings FILE         RCS settings file (com.ericsson.cms.tstv.rcsweb.properties): the licence
//                           and status paths are read from RM_LICENSE_SERVLET_PATH and RM_STATUS_SERVLET_PATH
//   --license-path PATH     default /RMWeb/RMLicense
//   --status-path PATH      default /RMWeb/RMStatus
//   --recording-path PATH   path recording requests are posted to, default /RMWeb/RecordingRequest
//
// RM paths: POST /RMWeb/RMConfig (Configuration), recording path (RecordingRequest, answered with a
// RecordingResponse), licence path (answered with an RMLicenses that grants nothing), status path
// (200 while running), /RMWeb/StillImage and /RMWeb/StillImageReceiver.
// Control paths: GET /standin/state shows what the RM holds; POST (or GET)
// /standin/status?assetId=A&status=204[&errorDescription=..][&warning=1|2][&raiseEvent=2][&raiseTrap=2]
// [&subComponentId=RTCID&subComponentStatus=CODE[&subComponentType=RTC]][&rcsUrl=URL] posts the
// status of a recording the RM was asked to make to the RCS URL of its configuration (rcsUrl) and
// answers with the RCS's HTTP status.
package standin.rm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sysavio.tstv.rcs.util.RCSRMCommunicationManager;
import com.sysavio.tstv.rcsrminterface.message.config.Configuration;
import com.sysavio.tstv.rcsrminterface.message.config.helper.RMConfigHelper;
import com.sysavio.tstv.rcsrminterface.message.license.RMLicenses;
import com.sysavio.tstv.rcsrminterface.message.license.helper.RMLicenseHelper;
import com.sysavio.tstv.rcsrminterface.message.recordingrequest.helper.RecordingRequestHelper;
import com.sysavio.tstv.rcsrminterface.model.RecordingInstance;
import com.sysavio.tstv.rcsrminterface.model.RecordingRequest;
import com.sysavio.tstv.rcsrminterface.model.RecordingResponse;
import com.sysavio.tstv.rcsrminterface.model.Status;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.codehaus.jettison.json.JSONObject;

public class StandInRm {

	public static final int DEFAULT_PORT = 8090;

	static final String CONFIG_PATH = "/RMWeb/RMConfig";
	static final String STILL_IMAGE_PATH = "/RMWeb/StillImage";
	static final String STILL_IMAGE_RECEIVER_PATH = "/RMWeb/StillImageReceiver";
	static final String STATE_PATH = "/standin/state";
	static final String POST_STATUS_PATH = "/standin/status";

	private final RmState state = new RmState();

	/** where main keeps the configurations taken; null: memory only */
	private Path configFile;

	private HttpServer server;

	private String licensePath = "/RMWeb/RMLicense";
	private String statusPath = "/RMWeb/RMStatus";
	private String recordingPath = "/RMWeb/RecordingRequest";

	public static void main(String[] args) throws Exception {
		StandInRm rm = new StandInRm();
		int port = DEFAULT_PORT;
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if ("--settings".equals(arg)) {
				Properties settings = new Properties();
				InputStream in = new FileInputStream(args[++i]);
				try {
					settings.load(in);
				} finally {
					in.close();
				}
				rm.licensePath = settings.getProperty("RM_LICENSE_SERVLET_PATH", rm.licensePath).trim();
				rm.statusPath = settings.getProperty("RM_STATUS_SERVLET_PATH", rm.statusPath).trim();
			} else if ("--license-path".equals(arg)) {
				rm.licensePath = args[++i];
			} else if ("--status-path".equals(arg)) {
				rm.statusPath = args[++i];
			} else if ("--recording-path".equals(arg)) {
				rm.recordingPath = args[++i];
			} else {
				port = Integer.parseInt(arg);
			}
		}
		rm.configFile = Paths.get("/tmp/rcs", "standin-rm-" + port + ".config");
		rm.start(port);
	}

	public void start(int port) throws IOException {
		if (configFile != null && Files.exists(configFile)) {
			for (String line : Files.readAllLines(configFile)) {
				try {
					state.applyConfiguration(readConfiguration(Base64.getDecoder().decode(line)));
				} catch (Exception e) {
					log("Kept configuration not applied: " + e);
				}
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(CONFIG_PATH, new Handler(CONFIG_PATH) {
			void handle(HttpExchange exchange, byte[] body) throws IOException {
				handleConfig(exchange, body);
			}
		});
		server.createContext(recordingPath, new Handler(recordingPath) {
			void handle(HttpExchange exchange, byte[] body) throws IOException {
				handleRecordingRequest(exchange, body);
			}
		});
		server.createContext(licensePath, new Handler(licensePath) {
			void handle(HttpExchange exchange, byte[] body) throws IOException {
				handleLicense(exchange);
			}
		});
		server.createContext(statusPath, new Handler(statusPath) {
			void handle(HttpExchange exchange, byte[] body) throws IOException {
				respond(exchange, 200, "text/xml", null);
			}
		});
		server.createContext(STILL_IMAGE_PATH, new Handler(STILL_IMAGE_PATH) {
			void handle(HttpExchange exchange, byte[] body) throws IOException {
				handleStillImageList(exchange, body);
			}
		});
		server.createContext(STILL_IMAGE_RECEIVER_PATH, new Handler(STILL_IMAGE_RECEIVER_PATH) {
			void handle(HttpExchange exchange, byte[] body) throws IOException {
				handleStillImage(exchange, body);
			}
		});
		server.createContext(STATE_PATH, new Handler(STATE_PATH) {
			void handle(HttpExchange exchange, byte[] body) throws IOException {
				respond(exchange, 200, "text/plain; charset=UTF-8", state.describe());
			}
		});
		server.createContext(POST_STATUS_PATH, new Handler(POST_STATUS_PATH) {
			void handle(HttpExchange exchange, byte[] body) throws IOException {
				handlePostStatus(exchange, body);
			}
		});
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		log("Stand-in RM listening on http://127.0.0.1:" + port + " (config " + CONFIG_PATH + ", recording "
				+ recordingPath + ", licence " + licensePath + ", status " + statusPath + ", images "
				+ STILL_IMAGE_PATH + " " + STILL_IMAGE_RECEIVER_PATH + "; control " + STATE_PATH + " "
				+ POST_STATUS_PATH + ")");
	}

	/**
	 * Stops the server and its threads.
	 */
	public void stop() {
		server.stop(0);
		((ExecutorService) server.getExecutor()).shutdown();
	}

	/**
	 * Reads the whole request body, answers only on its exact path, and answers 500 on an
	 * unexpected error.
	 */
	private abstract class Handler implements HttpHandler {

		private final String path;

		Handler(String path) {
			this.path = path;
		}

		public void handle(HttpExchange exchange) throws IOException {
			try {
				byte[] body = readAll(exchange.getRequestBody());
				log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " (" + body.length + " bytes)");
				if (!path.equals(exchange.getRequestURI().getPath())) {
					respond(exchange, 404, "text/plain", "No such path");
					return;
				}
				handle(exchange, body);
			} catch (Exception e) {
				log("Error: " + e);
				try {
					respond(exchange, 500, "text/plain", String.valueOf(e));
				} catch (IOException alreadyAnswered) {
					// the answer had begun; the connection is closed below
				}
			} finally {
				exchange.close();
			}
		}

		abstract void handle(HttpExchange exchange, byte[] body) throws IOException;
	}

	private void handleConfig(HttpExchange exchange, byte[] body) throws IOException {
		Configuration configuration;
		try {
			configuration = readConfiguration(body);
		} catch (Exception e) {
			log("Unreadable configuration: " + e);
			respond(exchange, 400, "text/plain", "Unreadable configuration message: " + e.getMessage());
			return;
		}
		try {
			state.applyConfiguration(configuration);
		} catch (RmState.ConfigRefusedException e) {
			log("Configuration refused: " + e.getMessage());
			if (e.errorCode != 0) {
				exchange.getResponseHeaders().set(RCSRMCommunicationManager.RM_ERROR_CODE_HEADER, Integer.toString(e.errorCode));
			}
			respond(exchange, e.errorCode == RmState.FORCE_RESET_REQUIRED ? 409 : 400, "text/plain", e.getMessage());
			return;
		}
		if (configFile != null) {
			Files.createDirectories(configFile.getParent());
			Files.write(configFile, (Base64.getEncoder().encodeToString(body) + "\n").getBytes(StandardCharsets.US_ASCII),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		respond(exchange, 200, "text/xml", null);
	}

	/** A configuration message as the RCS posts it (UTF-8 XML) */
	private static Configuration readConfiguration(byte[] message) throws Exception {
		return RMConfigHelper.getInstance().unMarshall(new StringReader(new String(message, StandardCharsets.UTF_8)));
	}

	private void handleRecordingRequest(HttpExchange exchange, byte[] body) throws IOException {
		RecordingRequest request;
		try {
			request = RecordingRequestHelper.getInstance().unMarshallRequest(
					new StringReader(new String(body, StandardCharsets.UTF_8)));
		} catch (Exception e) {
			log("Unreadable recording request: " + e);
			respond(exchange, 400, "text/plain", "Unreadable recording request: " + e.getMessage());
			return;
		}
		RecordingResponse response = new RecordingResponse();
		for (RecordingInstance instance : request.getRecordingInstances()) {
			response.getRecordingResponseInstances().add(state.takeRecording(instance));
		}
		StringWriter writer = new StringWriter();
		try {
			RecordingRequestHelper.getInstance().marshal(writer, response);
		} catch (Exception e) {
			throw new IOException(e);
		}
		respond(exchange, 200, "text/xml; charset=UTF-8", writer.toString());
	}

	private void handleLicense(HttpExchange exchange) throws IOException {
		StringWriter writer = new StringWriter();
		try {
			RMLicenseHelper.getInstance().marshal(writer, new RMLicenses());
		} catch (Exception e) {
			throw new IOException(e);
		}
		respond(exchange, 200, "text/xml; charset=UTF-8", writer.toString());
	}

	private void handleStillImageList(HttpExchange exchange, byte[] body) throws IOException {
		Map<String, String> checksumToName = MultipartForm.parseUrlEncoded(body,
				exchange.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> wanted = state.syncImages(checksumToName);
		JSONObject answer = new JSONObject();
		try {
			for (Map.Entry<String, String> entry : wanted.entrySet()) {
				answer.put(entry.getKey(), entry.getValue());
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		respond(exchange, 200, "application/json", answer.toString());
	}

	private void handleStillImage(HttpExchange exchange, byte[] body) throws IOException {
		Map<String, byte[]> parts = MultipartForm.parseMultipart(body,
				exchange.getRequestHeaders().getFirst("Content-Type"));
		if (parts.get("IMAGE_NAME") == null || parts.get("IMAGE") == null) {
			respond(exchange, 400, "text/plain", "IMAGE_NAME and IMAGE are required");
			return;
		}
		RmState.StillImage image = new RmState.StillImage();
		image.imageName = text(parts.get("IMAGE_NAME"));
		image.fileName = text(parts.get("FILE_NAME"));
		image.aspectRatio = text(parts.get("ASPECT_RATIO"));
		image.fileSize = text(parts.get("FILE_SIZE"));
		image.checksum = text(parts.get("CHECK_SUM"));
		image.image = parts.get("IMAGE");
		state.putImage(image);
		respond(exchange, 200, "text/plain", null);
	}

	/**
	 * Posts the status of a known recording to the RCS, as the RM reports a recording's progress.
	 */
	private void handlePostStatus(HttpExchange exchange, byte[] body) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			params.putAll(MultipartForm.parseUrlEncoded(query.getBytes(StandardCharsets.UTF_8), "charset=UTF-8"));
		}
		if (body.length > 0) {
			params.putAll(MultipartForm.parseUrlEncoded(body, "charset=UTF-8"));
		}
		String assetId = params.get("assetId");
		RmState.Recording recording = (assetId == null) ? null : state.getRecording(assetId);
		if (recording == null) {
			respond(exchange, 404, "text/plain", "No recording was requested for asset " + assetId);
			return;
		}
		if (params.get("status") == null) {
			respond(exchange, 400, "text/plain", "status is required");
			return;
		}
		String rcsUrl = params.containsKey("rcsUrl") ? params.get("rcsUrl") : state.getRcsUrl();
		if (rcsUrl == null) {
			respond(exchange, 409, "text/plain", "The RCS has not told this RM its URL (rcsUrl) yet");
			return;
		}
		URL url = new URL(rcsUrl);
		if (!InetAddress.getByName(url.getHost()).isLoopbackAddress()) {
			respond(exchange, 409, "text/plain", "The RCS URL " + rcsUrl + " is not on loopback");
			return;
		}

		Status status = new Status();
		status.setAssetId(recording.assetId);
		status.setRmId(recording.rmId);
		status.setPoolId(recording.poolId);
		status.setStationId(recording.stationId);
		status.setStartTime(recording.startTime);
		status.setEndTime(recording.endTime);
		status.setRequestType(recording.requestType);
		status.setStatus(Integer.parseInt(params.get("status")));
		status.setErrorDescription(params.containsKey("errorDescription") ? params.get("errorDescription")
				: "Stand-in RM status " + params.get("status") + " for asset " + recording.assetId);
		status.setWarning(intParam(params, "warning", 0));
		status.setRaiseEvent(intParam(params, "raiseEvent", 1));
		status.setRaiseTrap(intParam(params, "raiseTrap", 1));
		if (params.get("subComponentId") != null) {
			status.setSubComponentId(Long.valueOf(params.get("subComponentId")));
			status.setSubComponentType(params.containsKey("subComponentType") ? params.get("subComponentType") : "RTC");
			status.setSubComponentStatus(intParam(params, "subComponentStatus", 0));
		}
		status.setLastStatusUpdate(Calendar.getInstance());

		RecordingRequest report = new RecordingRequest();
		report.getRecordingInstances().add(status);
		StringWriter writer = new StringWriter();
		try {
			RecordingRequestHelper.getInstance().marshal(writer, report);
		} catch (Exception e) {
			throw new IOException(e);
		}

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(60000);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		try {
			out.write(writer.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
		int rcsCode = connection.getResponseCode();
		InputStream answer = (rcsCode < 400) ? connection.getInputStream() : connection.getErrorStream();
		if (answer != null) {
			readAll(answer);
		}
		connection.disconnect();
		if (rcsCode == 200) {
			state.setLastStatus(recording.assetId, status.getStatus());
		}
		log("Posted status " + status.getStatus() + " of asset " + recording.assetId + " to " + rcsUrl + ": HTTP " + rcsCode);
		respond(exchange, 200, "text/plain", "Posted status " + status.getStatus() + " of asset " + recording.assetId
				+ " to " + rcsUrl + "; the RCS answered HTTP " + rcsCode + "\n");
	}

	private static int intParam(Map<String, String> params, String name, int defaultValue) {
		String value = params.get(name);
		return (value == null) ? defaultValue : Integer.parseInt(value);
	}

	private static String text(byte[] part) {
		return (part == null) ? null : new String(part, StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	private static void respond(HttpExchange exchange, int code, String contentType, String body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		if (body == null || body.length() == 0) {
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static void log(String message) {
		System.out.println("[stand-in RM] " + message);
	}
}

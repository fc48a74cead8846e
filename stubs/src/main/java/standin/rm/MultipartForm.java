// Stand-in for the form handling of an RM's still image servlets (RMWeb /RMWeb/StillImage and
// /RMWeb/StillImageReceiver): reads the url-encoded checksum list and the multipart image upload
// that imagesync/RCSMultipartPost sends.
package standin.rm;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultipartForm {

	/**
	 * The pairs of an application/x-www-form-urlencoded body, in order.
	 */
	public static Map<String, String> parseUrlEncoded(byte[] body, String contentType) throws UnsupportedEncodingException {
		String charset = headerParameter(contentType, "charset");
		if (charset == null) {
			charset = "ISO-8859-1";
		}
		Map<String, String> pairs = new LinkedHashMap<String, String>();
		String text = new String(body, charset);
		for (String pair : text.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = (eq < 0) ? pair : pair.substring(0, eq);
			String value = (eq < 0) ? "" : pair.substring(eq + 1);
			pairs.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
		}
		return pairs;
	}

	/**
	 * The parts of a multipart/form-data body by name, as bytes.
	 */
	public static Map<String, byte[]> parseMultipart(byte[] body, String contentType) {
		String boundary = headerParameter(contentType, "boundary");
		if (boundary == null) {
			throw new IllegalArgumentException("multipart body without boundary: " + contentType);
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start = skipLineEnd(body, start);
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			}
			byte[] crlfcrlf = { '\r', '\n', '\r', '\n' };
			int headerEnd = indexOf(body, crlfcrlf, start);
			if (headerEnd >= 0 && headerEnd <= end) {
				String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
				String name = null;
				for (String header : headers.split("\r\n")) {
					if (header.toLowerCase().startsWith("content-disposition:")) {
						name = headerParameter(header.substring(header.indexOf(':') + 1), "name");
					}
				}
				int dataStart = headerEnd + crlfcrlf.length;
				byte[] data = new byte[Math.max(0, end - dataStart)];
				System.arraycopy(body, dataStart, data, 0, data.length);
				if (name != null) {
					parts.put(name, data);
				}
			}
			pos = next;
		}
		return parts;
	}

	private static int skipLineEnd(byte[] body, int pos) {
		if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
			return pos + 2;
		}
		return pos;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/**
	 * The value of a parameter ("name=value" or name="value") of a header value, or null.
	 */
	public static String headerParameter(String headerValue, String parameter) {
		if (headerValue == null) {
			return null;
		}
		for (String element : headerValue.split(";")) {
			String trimmed = element.trim();
			int eq = trimmed.indexOf('=');
			if (eq > 0 && trimmed.substring(0, eq).trim().equalsIgnoreCase(parameter)) {
				String value = trimmed.substring(eq + 1).trim();
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}
}

package com.alvalix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the server stand-in (StubServer): the lenient JSON of the form field
 * "data" merged with the other query and form fields, the raw fields, and the uploaded
 * files of a multipart/form-data body.
 */
public class Request {
	/** "data" parsed leniently (single quotes allowed), plus every other field as a string. */
	public final JsonObject data = new JsonObject();
	/** Raw query and form fields. */
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	/** Uploaded files by field name, and their file names. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	public final Map<String, String> fileNames = new LinkedHashMap<String, String>();

	Request(String path, String query, String contentType, byte[] body) {
		StubServer.parseForm(query, params);
		String ct = contentType == null ? "" : contentType.toLowerCase();
		if (ct.startsWith("multipart/form-data")) {
			parseMultipart(body, contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
		} else if (body.length > 0) {
			String text = new String(body, StandardCharsets.UTF_8);
			if (text.trim().startsWith("{")) params.put("data", text);
			else StubServer.parseForm(text, params);
		}
		String raw = params.get("data");
		if (raw != null) {
			try {
				// 有的界面在最后一个值后面多写一个逗号：{"a":"1",}
				JsonReader r = new JsonReader(new StringReader(raw.replaceAll(",\\s*}\\s*$", "}")));
				r.setLenient(true);
				JsonElement e = JsonParser.parseReader(r);
				if (e.isJsonObject()) for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) data.add(m.getKey(), m.getValue());
			} catch (RuntimeException e) {
				System.err.println("StubServer: unreadable data on " + path + ": " + raw);
			}
		}
		for (Map.Entry<String, String> p : params.entrySet()) {
			if (!p.getKey().equals("data") && !data.has(p.getKey())) data.addProperty(p.getKey(), p.getValue());
		}
	}

	/** The data value as text: "" when absent or null. */
	public String str(String key) {
		JsonElement e = data.get(key);
		if (e == null || e.isJsonNull()) return "";
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** The data value as a number, or def when absent or not a number. */
	public int num(String key, int def) {
		try {
			return (int) Double.parseDouble(str(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The page asked for ("currentPage" or "pageNo"), as sent. */
	public int page() {
		return num("currentPage", num("pageNo", 0));
	}

	/** The page size asked for ("pageNum" or "pageSize"), 10 when none. */
	public int pageSize() {
		return num("pageNum", num("pageSize", 10));
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (head < 0 || next < 0) break;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			int end = next - 2; // the CRLF before the next delimiter
			byte[] content = new byte[Math.max(0, end - head - 4)];
			System.arraycopy(body, head + 4, content, 0, content.length);
			String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=\"")) {
				files.put(name, content);
				fileNames.put(name, headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
			} else {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}

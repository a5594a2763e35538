// Stand-in for the VolleyPlus library's SimpleMultiPartRequest class, written for this project: a
// request that sends text parts and files as a multipart/form-data body.
package com.android.volley.request;

import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A request whose body is multipart/form-data: one part per param, with the Content-Type given
 * for it, then one part per file, sent as application/octet-stream with its file name. The
 * answer body reaches the listener as a String.
 */
public class SimpleMultiPartRequest extends StringRequest {
	private final String boundary = UUID.randomUUID().toString();
	/** Param name to {Content-Type, value}. */
	private final Map<String, String[]> multipartParams = new LinkedHashMap<String, String[]>();
	/** Part name to file path. */
	private final Map<String, String> files = new LinkedHashMap<String, String>();
	private boolean fixedStreamingMode;

	public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	/**
	 * Adds a text part. A later part with the same name replaces the earlier one.
	 */
	public void addMultipartParam(String name, String contentType, String value) {
		multipartParams.put(name, new String[] { contentType, value });
	}

	/**
	 * Adds the file at filePath as a part named name. The file is read when the request is sent.
	 */
	public void addFile(String name, String filePath) {
		files.put(name, filePath);
	}

	/**
	 * When true the connection streams the body with its known length instead of buffering it.
	 */
	public void setFixedStreamingMode(boolean fixedStreamingMode) {
		this.fixedStreamingMode = fixedStreamingMode;
	}

	@Override
	public boolean isFixedStreamingMode() {
		return fixedStreamingMode;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String[]> param : multipartParams.entrySet()) {
			writeText(body, "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n"
					+ "Content-Type: " + param.getValue()[0] + "\r\n\r\n"
					+ param.getValue()[1] + "\r\n");
		}
		for (Map.Entry<String, String> file : files.entrySet()) {
			File content = new File(file.getValue());
			writeText(body, "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + content.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n");
			body.write(Files.readAllBytes(content.toPath()));
			writeText(body, "\r\n");
		}
		writeText(body, "--" + boundary + "--\r\n");
		return body.toByteArray();
	}

	private static void writeText(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}
}

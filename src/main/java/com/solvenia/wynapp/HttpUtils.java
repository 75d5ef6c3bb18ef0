/*
 * Encodes each parameter value in the given charset, joins the pairs with &, and POSTs them with a
 * 6 s connect timeout and a 10 s read timeout. Any status other than 200, and any exception,
 * returns an empty string, so a failure looks the same as an empty reply. Otherwise the whole body
 * is decoded in the same charset and trimmed.
 */
package com.solvenia.wynapp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form-encoded POST to the server; the URL's own query string is sent as it is.
 */
public class HttpUtils {
	public static String submitPostData(String strUrl, Map<String, String> params, String encode) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append("&");
				}
				// Only values are encoded and keys are sent as given; for example {usr: "a b"}
				// becomes usr=a+b.
				body.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), encode));
			}
			byte[] data = body.toString().getBytes(encode);
			HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.flush();
			// Any status other than 200 returns before the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int len;
			while ((len = in.read(b)) != -1) {
				buf.write(b, 0, len);
			}
			in.close();
			return new String(buf.toByteArray(), encode).trim();
		} catch (Exception e) {
			return "";
		}
	}
}

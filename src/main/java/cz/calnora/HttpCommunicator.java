package cz.calnora;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpCommunicator {

	/**
	 * POSTs the JSON body and returns the response's body; the timeout is for both connecting and
	 * reading. Any failure, an HTTP error status included, throws.
	 */
	public String https(String url, String body, int timeoutSeconds) throws Exception {
		// The cast requires an https URL; an http one throws ClassCastException.
		HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
		try {
			// Seconds to milliseconds: 30 gives 30000. A value of 0 means no timeout at all.
			connection.setConnectTimeout(timeoutSeconds * 1000);
			connection.setReadTimeout(timeoutSeconds * 1000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// getInputStream throws on an HTTP error status, which is how such a status reaches
			// the caller.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; )
				response.write(buffer, 0, n);
			in.close();
			return response.toString("UTF-8");
		} finally {
			// Runs even when writing or reading throws.
			connection.disconnect();
		}
	}
}

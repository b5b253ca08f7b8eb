package com.wellarel.hotel.net;

import java.io.File;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import com.seldenia.logger.Logg;
import com.wellarel.hotel.base.Constant;

/**
 * Sends the requests. A failed request gives an HttpData whose byte array is null.
 */
public class HttpConnection {
	private static final String TAG = "HttpConnection";
	private static final int TIMEOUT = 30 * 1000;

	public static HttpData postRequest(HttpPost post, String xmlBody) {
		// The body goes out as text/xml in UTF-8.
		post.setEntity(new StringEntity(xmlBody, ContentType.create("text/xml", "UTF-8")));
		return execute(post);
	}

	/**
	 * Uploads the file as the multipart part "file" named fileName, with the login in the fields
	 * userid and ut; the reply is JSON.
	 */
	public static HttpData uploadPhoto(String fileName, String filePath) {
		HttpPost post = new HttpPost(Constant.HOST_UPLOAD_PIC_URL);
		post.setEntity(MultipartEntityBuilder.create()
				.addTextBody("userid", Constant.getUserid())
				.addTextBody("ut", Constant.getToken())
				.addBinaryBody("file", new File(filePath), ContentType.DEFAULT_BINARY, fileName).build());
		return execute(post);
	}

	/**
	 * A new client serves each request and is shut down in finally, even on failure. A non-200
	 * reply still sets the status and lengths but leaves the bytes null.
	 */
	private static HttpData execute(HttpPost post) {
		HttpData data = new HttpData();
		// The system property hotel.server (scheme://host:port) replaces the URL's server.
		String server = System.getProperty("hotel.server");
		if (server != null) {
			// Only the raw path of the original URI is kept.
			post.setURI(URI.create(server + post.getURI().getRawPath()));
		}
		DefaultHttpClient client = new DefaultHttpClient();
		// Allows 30 s to connect and 30 s between reads.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		try {
			HttpResponse response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();
			data.setStatusCode(String.valueOf(status));
			HttpEntity entity = response.getEntity();
			Header encoding = entity.getContentEncoding();
			boolean gzip = encoding != null && "gzip".equalsIgnoreCase(encoding.getValue());
			byte[] body = EntityUtils.toByteArray(gzip ? new GzipDecompressingEntity(entity) : entity);
			// "sd" is a gzip body (given here inflated), "com" a plain one.
			data.setHttptype(gzip ? "sd" : "com");
			data.setHttplength(String.valueOf(body.length));
			if (gzip) {
				data.set_dcmpContentLength(String.valueOf(body.length));
				// Counts UTF-16 chars of the UTF-8 text, which differs from the byte count: one
				// CJK char is 3 bytes.
				data.set_textContentLength(String.valueOf(new String(body, "UTF-8").length()));
			}
			if (status == HttpStatus.SC_OK) {
				data.setByteArray(body);
			}
		} catch (Exception e) {
			Logg.e(TAG, "request to " + post.getURI() + " failed", e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return data;
	}
}

/*
 * Sends bare requests to the started web app and checks only the status codes: a path outside
 * files is not found under both fs/service and fs/nccservice, while HEAD on the default module's
 * files path answers OK.
 */
package uap.bs.fs.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.jupiter.api.Test;

import fendetor.test.TestWebApp;

/**
 * The started web app answers through FileStorageService and its interceptor chain.
 */
class FileStorageServiceTest {

	private static int status(String method, String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(TestWebApp.url() + path).openConnection();
		conn.setRequestMethod(method);
		try {
			// getResponseCode sends the request; the finally block drops the connection either
			// way.
			return conn.getResponseCode();
		} finally {
			conn.disconnect();
		}
	}

	@Test
	void pathOutsideFilesIsNotFoundAndHeadOfFilesIsOk() throws Exception {
		assertEquals(HttpURLConnection.HTTP_NOT_FOUND, status("GET", "/fs/service/default/nothing"));
		assertEquals(HttpURLConnection.HTTP_OK, status("HEAD", "/fs/service/default/files/x"));
		assertEquals(HttpURLConnection.HTTP_NOT_FOUND, status("GET", "/fs/nccservice/default/nothing"));
	}
}

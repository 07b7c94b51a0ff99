/*
 * Checks how DYSOAPTask, given an output file, reports answers that are not a complete success.
 * download() runs a one-shot socket server on a free local port, starts the task and returns which
 * listener callback fired, as "file", "body" or "failed" plus the error code. An error status must
 * give code 2 and a cut-off chunked answer code 1.
 */
package com.zenbevia.holamobile.utils;

import static org.junit.Assert.assertEquals;

import com.zenbevia.holamobile.AppTestCase;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A download to a file, from a server that answers once with the given bytes and hangs up.
 */
public class DYSOAPTaskTest extends AppTestCase {
	
	private static String download(final String answer) throws Exception {
		// Port 0 lets the system choose a free port, and the backlog of 1 suits the single
		// accepted connection; binding to loopback keeps it local.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket socket = server.accept()) {
				// The request is read once, up to 8192 bytes, only to consume it before answering;
				// its content is not checked, and any exception in this thread is swallowed.
				socket.getInputStream().read(new byte[8192]);
				OutputStream out = socket.getOutputStream();
				// ISO-8859-1 maps each character of the answer to exactly one byte, so the raw
				// HTTP text goes out unchanged.
				out.write(answer.getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			} catch (Exception e) {
			}
		}).start();
		final String[] result = new String[1];
		File file = Files.createTempFile("download", ".dime").toFile();
		new DYSOAPTask("http://127.0.0.1:" + server.getLocalPort() + "/", null, "<x/>", false, file, new DYSOAPTask.Listener() {
			public void onFailed(DYSOAPTask task, int error) {
				result[0] = "failed " + error;
			}
			public void onFinishWithBody(DYSOAPTask task, String body) {
				result[0] = "body";
			}
			public void onFinishWithFile(DYSOAPTask task, File outputFile) {
				result[0] = "file";
			}
		}, "download").execute();
		waitUntil(() -> result[0] != null);
		// The socket is closed only after the task has reported, and each call opens a new one, so
		// the two downloads never share a port.
		server.close();
		return result[0];
	}
	
	@Test
	public void anErrorStatusOrACutAnswerIsNoFile() throws Exception {
		// Even a complete five-byte body under a 500 status must give failure code 2, not a body
		// or a file.
		assertEquals("failed 2", download("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 5\r\nConnection: close\r\n\r\noops!"));
		// The connection drops within the first chunk, of 0x100 bytes.
		assertEquals("failed 1", download("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n100\r\nDIME"));
	}
}

/*
 * Runs a minimal HTTP/1.1 server on a daemon thread that takes one connection at a time, answers
 * it and closes it. answer reads the request line and headers, logs "path range" and picks a reply
 * from the fields the tests set: a nonzero status gives an empty reply, a Range header gives 206
 * from its start offset, and otherwise 200 with the whole body. requests, acceptRanges and status
 * are shared between the test thread and the server thread, hence the synchronized list and the
 * volatile fields.
 */
package com.zl.zxing.client.android.download;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An HTTP server on 127.0.0.1 for the download tests. It serves body at every path, honours
 * "Range: bytes=N-" and writes header names in their usual case.
 */
public class TestServer implements Closeable {
	/** "path range" of each request, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	public final byte[] body;
	public volatile boolean acceptRanges = true;
	/** When set, every answer is this status with an empty body. */
	public volatile int status;
	private final ServerSocket socket;

	public TestServer(byte[] body) throws IOException {
		this.body = body;
		// Port 0 lets the system pick a free port; the socket is bound to loopback only, with a
		// backlog of 50.
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(() -> {
			// close() makes accept throw; the empty catch swallows that, and the loop ends because
			// the socket is now closed.
			while (!socket.isClosed()) {
				try (Socket s = socket.accept()) {
					answer(s);
				} catch (IOException e) {
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	public static byte[] bytes(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			// For example i = 1 gives 7, and i = 300 gives 2101, which is 53 as a byte; the i /
			// 256 term shifts each 256-byte block, so a copy from the wrong offset fails the
			// comparison.
			b[i] = (byte) (i * 7 + i / 256);
		}
		return b;
	}

	public String url(String path) {
		return "http://127.0.0.1:" + socket.getLocalPort() + path;
	}

	private void answer(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
		String line = in.readLine();
		// From "GET /a.bin HTTP/1.1" this takes "/a.bin"; the method is ignored.
		String path = line.split(" ")[1];
		String range = null;
		while ((line = in.readLine()) != null && !line.isEmpty()) {
			if (line.toLowerCase().startsWith("range:")) {
				// substring(6) drops "range:" whatever its case; with no Range header, range stays
				// null and is logged as "null".
				range = line.substring(6).trim();
			}
		}
		requests.add(path + " " + range);
		OutputStream out = s.getOutputStream();
		StringBuilder head = new StringBuilder();
		int start = 0;
		// A nonzero status takes precedence over any Range header.
		if (status != 0) {
			head.append("HTTP/1.1 ").append(status).append(" Refused\r\nContent-Length: 0\r\n");
		} else if (range != null) {
			// "bytes=4000-" gives start 4000; with 10000 bytes the reply carries "bytes
			// 4000-9999/10000" and Content-Length 6000.
			start = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
			head.append("HTTP/1.1 206 Partial Content\r\nContent-Range: bytes ").append(start).append('-')
					.append(body.length - 1).append('/').append(body.length).append("\r\n");
		} else {
			head.append("HTTP/1.1 200 OK\r\n");
		}
		if (status == 0) {
			if (acceptRanges) {
				head.append("Accept-Ranges: bytes\r\n");
			}
			head.append("ETag: \"v1\"\r\nContent-Length: ").append(body.length - start).append("\r\n");
		}
		// Connection: close fits the one-request-per-socket loop, since the socket is closed after
		// each answer.
		out.write(head.append("Connection: close\r\n\r\n").toString().getBytes("ISO-8859-1"));
		if (status == 0) {
			out.write(body, start, body.length - start);
		}
		out.flush();
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}

// Stand-in for the game's avatar upload server, which can't be had here: an HTTP server on
// 127.0.0.1 at a free port, which start() names in ShadowJniCom's UPLOAD_URL setting. It answers
// 403 when Api-Signature is not ShadowJniCom's signature of Bundle-Identifier and Device-Token;
// else it keeps the bytes of the profile_image part and answers 200 with their length and SHA-256.
package com.landerex.mj.jni;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class UploadServer {

	private HttpServer server;
	public volatile byte[] received;

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/avatar", this::handle);
		server.start();
		System.setProperty(ShadowJniCom.UPLOAD_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/avatar");
	}

	public void stop() {
		System.clearProperty(ShadowJniCom.UPLOAD_URL);
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String signature = ShadowJniCom.getNetDecodeSignature(
				exchange.getRequestHeaders().getFirst("Bundle-Identifier"),
				exchange.getRequestHeaders().getFirst("Device-Token"));
		int status = 403;
		String reply = "signature refused";
		if (signature.equals(exchange.getRequestHeaders().getFirst("Api-Signature"))) {
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			received = part(body, "--" + contentType.substring(contentType.indexOf("boundary=") + 9), "profile_image");
			status = received == null ? 400 : 200;
			reply = received == null ? "no profile_image" : received.length + " " + ShadowJniCom.sha256(received);
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	/**
	 * The bytes of the named part of a multipart body, or null when it has none.
	 */
	private static byte[] part(byte[] body, String boundary, String name) {
		// ISO-8859-1 maps each byte to one char, so string indexes are byte offsets.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int header = text.indexOf("name=\"" + name + "\"");
		if (header < 0) {
			return null;
		}
		int start = text.indexOf("\r\n\r\n", header) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		if (start < 4 || end < 0) {
			return null;
		}
		return Arrays.copyOfRange(body, start, end);
	}
}

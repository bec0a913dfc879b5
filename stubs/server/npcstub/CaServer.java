// Stand-in for the CA sign-in service that CAAsyncTask posts to (/ssoworker): cmd=getrand hands out
// a random number, cmd=certlogin checks cert, rand and signed data and hands out a token. The signed
// data it accepts is base64(SHA-256(certificate bytes followed by the rand's bytes)), what the
// LNCAReq stand-in computes. Plain JDK code on 127.0.0.1 and a free port.
package npcstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class CaServer {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Set<String> rands = new HashSet<String>();
	private static HttpServer server;
	private static String url;

	private CaServer() {
	}

	/** Starts the server once per class loader and returns its URL, e.g. http://127.0.0.1:PORT/ssoworker. */
	public static synchronized String start() {
		if (server != null)
			return url;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 10);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		server.createContext("/ssoworker", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String reply = answer(new String(NpcServer.readAll(ex.getRequestBody()), "ISO-8859-1"));
				System.out.println("[npcstub] CA " + ex.getRequestMethod() + " /ssoworker -> " + reply);
				byte[] data = reply.getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				ex.sendResponseHeaders(200, data.length);
				ex.getResponseBody().write(data);
				ex.close();
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ssoworker";
		System.out.println("[npcstub] CaServer listening on " + url);
		return url;
	}

	/** Forgets every rand handed out. */
	public static void reset() {
		synchronized (rands) {
			rands.clear();
		}
	}

	private static String answer(String body) {
		Map<String, String> p = new HashMap<String, String>();
		try {
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		} catch (Exception e) {
			return "{\"error\": \"bad request\"}";
		}
		synchronized (rands) {
			if ("getrand".equals(p.get("cmd"))) {
				StringBuilder rand = new StringBuilder();
				for (int i = 0; i < 16; i++)
					rand.append(RANDOM.nextInt(10));
				rands.add(rand.toString());
				return "{\"rand\": \"" + rand + "\"}";
			}
			if ("certlogin".equals(p.get("cmd"))) {
				String rand = p.get("rand"), cert = p.get("cert"), signed = p.get("signed");
				boolean ok = false;
				if (rand != null && cert != null && signed != null && rands.remove(rand)) {
					try {
						MessageDigest md = MessageDigest.getInstance("SHA-256");
						md.update(Base64.getDecoder().decode(cert));
						md.update(rand.getBytes("UTF-8"));
						ok = Base64.getEncoder().encodeToString(md.digest()).equals(signed);
					} catch (Exception e) {
						ok = false;
					}
				}
				return "{\"token\": \"" + (ok ? UUID.randomUUID().toString().replace("-", "") : "") + "\"}";
			}
		}
		return "{\"error\": \"unknown cmd\"}";
	}
}

// Stand-in for the dictionary's web server (https://dictionary.example/site/dicts/...), which can't
// be had here: a small HTTPS server on 127.0.0.1:443 with a self-signed certificate for
// dictionary.example (stubs/server/server.p12; the JVM trusts it through truststore.p12 and finds
// the host through stubs/hosts). It keeps a store of entries, first read from stubs/server/store.csv:
//   GET  /site/dicts/xml_api.php?did=N  the entries of dictionary N as <item> elements
//   POST /site/dicts/form.php           multipart/form-data: adds an entry from the fields did,
//                                       source_word, meaning, details and is_verb, stamped now, and
//                                       keeps the uploaded files
// Run alone from the project folder: java -cp target/test-classes stubserver.DictionaryServer
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DictionaryServer {

	private static final char[] PASSWORD = "changeit".toCharArray();
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** did, source_word, meaning, details, is_verb, modified_dt */
	private static final List<String[]> store = new ArrayList<String[]>();
	private static final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private static HttpsServer server;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Dictionary server stand-in on https://127.0.0.1:443 (dictionary.example)");
	}

	/**
	 * Starts the server once per JVM; when the port is taken, the server that holds it (started
	 * alone, or by another class loader's copy of this class) answers instead.
	 */
	public static synchronized void ensureStarted() throws Exception {
		if (server != null)
			return;
		try {
			start();
		} catch (BindException e) {
			server = null;
		}
	}

	private static void start() throws Exception {
		for (String line : Files.readAllLines(Paths.get("stubs/server/store.csv"), StandardCharsets.UTF_8))
			if (!line.startsWith("#") && !line.isEmpty())
				store.add(line.split("\\|", -1));
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/server/server.p12")) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/site/dicts/xml_api.php", DictionaryServer::entries);
		server.createContext("/site/dicts/form.php", DictionaryServer::form);
		server.start();
	}

	private static void entries(HttpExchange exchange) throws IOException {
		Matcher query = Pattern.compile("(?:^|&)did=([^&]*)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
		String did = query.find() ? query.group(1) : "";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>\n");
		synchronized (store) {
			for (String[] e : store)
				if (e[0].equals(did))
					xml.append("<item is_verb=\"").append(escape(e[4])).append("\"><source_word>").append(escape(e[1]))
							.append("</source_word><meaning>").append(escape(e[2])).append("</meaning><details>")
							.append(escape(e[3])).append("</details><modified_dt>").append(e[5]).append("</modified_dt></item>\n");
		}
		answer(exchange, 200, "text/xml; charset=UTF-8", xml.append("</items>\n").toString());
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Parses the body as servers do: parts are separated by CRLF--boundary, the first one opens with
	 * --boundary and the last closes with CRLF--boundary--; a body without that close is refused.
	 */
	private static void form(HttpExchange exchange) throws IOException {
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		String delimiter = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		int end = body.indexOf("\r\n" + delimiter + "--");
		if (!"POST".equals(exchange.getRequestMethod()) || !body.startsWith(delimiter + "\r\n") || end < 0) {
			answer(exchange, 400, "text/plain", "Malformed multipart/form-data\n");
			return;
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		StringBuilder reply = new StringBuilder();
		for (String part : body.substring(delimiter.length() + 2, end).split(Pattern.quote("\r\n" + delimiter + "\r\n"), -1)) {
			int headersEnd = part.indexOf("\r\n\r\n");
			String headers = part.substring(0, headersEnd);
			byte[] content = part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
			Matcher name = NAME.matcher(headers), fileName = FILE_NAME.matcher(headers);
			if (fileName.find()) {
				synchronized (files) {
					files.put(fileName.group(1), content);
				}
				reply.append("file ").append(fileName.group(1)).append(": ").append(content.length).append(" bytes\n");
			} else if (name.find()) {
				fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
		}
		String[] entry = { fields.getOrDefault("did", ""), fields.getOrDefault("source_word", ""), fields.getOrDefault("meaning", ""),
				fields.getOrDefault("details", ""), fields.getOrDefault("is_verb", "0"), String.valueOf(System.currentTimeMillis() / 1000) };
		synchronized (store) {
			store.add(entry);
		}
		answer(exchange, 200, "text/plain; charset=UTF-8", "entry added to dictionary " + entry[0] + "\n" + reply);
	}

	private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

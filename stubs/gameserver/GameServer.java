/*
 * Stand-in for the game's server, which can't be had here. A small HTTP server on this machine that
 * answers the app's requests from its data: a questions file (the XML that HelperXMLParser reads)
 * and a folder of mp3 files. Registration ids are kept in memory.
 *
 * Run: java -cp target/classes gameserver.GameServer PORT QUESTIONS_FILE MP3_FOLDER
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class GameServer {

	private final HttpServer server;
	private final File questions_file;
	private final File mp3_folder;
	private final Set<String> reg_ids = Collections.synchronizedSet(new HashSet<String>());

	public GameServer(int port, File questions_file, File mp3_folder) throws IOException {
		this.questions_file = questions_file;
		this.mp3_folder = mp3_folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					reply(exchange, 500, new byte[0]);
				}
			}
		});
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = readForm(exchange);
		if (path.equals("/last_update.php")) {
			// The day the questions file last changed
			reply(exchange, 200, text(new SimpleDateFormat("dd/MM/yyyy").format(new Date(questions_file.lastModified()))));
		} else if (path.equals("/update_question.php")) {
			reply(exchange, 200, questionsAbove(parseInt(form.get("quid"))));
		} else if (path.equals("/register.php")) {
			String reg_id = form.get("reg_id");
			boolean ok = reg_id != null && reg_id.length() > 0;
			if (ok)
				reg_ids.add(reg_id);
			reply(exchange, 200, text(ok ? "success" : "failure"));
		} else if (path.equals("/update_register.php")) {
			String new_reg_id = form.get("new_reg_id");
			boolean ok = new_reg_id != null && new_reg_id.length() > 0 && reg_ids.remove(form.get("reg_id"));
			if (ok)
				reg_ids.add(new_reg_id);
			reply(exchange, 200, text(ok ? "success" : "failure"));
		} else if (path.startsWith("/mp3/")) {
			File file = new File(mp3_folder, path.substring("/mp3/".length()));
			boolean inside = file.getCanonicalPath().startsWith(mp3_folder.getCanonicalPath() + File.separator);
			if (inside && file.isFile())
				reply(exchange, 200, Files.readAllBytes(file.toPath()));
			else
				reply(exchange, 404, new byte[0]);
		} else {
			reply(exchange, 404, new byte[0]);
		}
	}

	// The questions of the file whose quid is above the given one, in the same XML form
	private byte[] questionsAbove(int quid) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(questions_file);
		NodeList questions = doc.getElementsByTagName("question");
		for (int i = questions.getLength() - 1; i >= 0; i--) {
			Element question = (Element) questions.item(i);
			String id = question.getElementsByTagName("quid").item(0).getTextContent();
			if (parseInt(id) <= quid)
				question.getParentNode().removeChild(question);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	private static int parseInt(String value) {
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static byte[] text(String value) {
		return value.getBytes(StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		server.start();
		System.out.println("Game server on http://localhost:" + server.getPort() + "/");
	}
}
